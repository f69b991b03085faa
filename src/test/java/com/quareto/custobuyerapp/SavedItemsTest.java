/*
 * Exercises the favourite list, price alerts and reviews on rows of a search result, driving the
 * real activities under Robolectric against the StubServer that ServerTest starts. The @Before
 * method leaves each test with empty favourite and price-alert lists in TinyDB and the price-alert
 * checkbox flag off. Most tests first sign a user up so that server calls carry a stored user id.
 * Assertions check, in turn, the popup or toast shown, the lists kept in TinyDB, and the requests
 * the StubServer recorded, which are matched by received. The row and list helpers come from
 * SearchTest, so rows are bound by the adapter rather than laid out on screen.
 */
package com.quareto.custobuyerapp;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quareto.custobuyerapp.bean.AmazonBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static com.quareto.custobuyerapp.SearchTest.list;
import static com.quareto.custobuyerapp.SearchTest.row;
import static com.quareto.custobuyerapp.SearchTest.searched;
import static com.quareto.custobuyerapp.SearchTest.text;
import static com.quareto.custobuyerapp.SearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, price alerts and reviews of the searched items. */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest extends ServerTest {

	/**
	 * JUnit builds a new instance for each test, so this is the application of the current
	 * Robolectric sandbox.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TinyDB tdb;

	@Before
	public void emptyLists() {
		// Rebuilt in every test. The empty lists stored below make stored() start each test at
		// size zero rather than with items a previous test left.
		tdb = new TinyDB(app);
		tdb.putListObject("fav_list", new ArrayList<>());
		tdb.putListObject("price_alert", new ArrayList<>());
		// Left false so the first price-alert click shows the confirmation dialog. The don't-ask
		// test depends on starting from this state.
		tdb.putBoolean("price_alert_checkbox", false);
	}

	/** Signs a user up on the server and stores its id as the app does. */
	private String signedUp(String mobile) throws Exception {
		// Registers the user by calling capi.php directly rather than through the sign-up screen.
		// Each test passes its own mobile number.
		String reply = new String(new URL(AppConfigSettings.HttpPrefix + AppConfigSettings.webServicersPath
				+ "capi.php?name=Tester&mobile=" + mobile).openStream().readAllBytes());
		// The id is read from userinfo[0].userdid. A reply without that path throws JSONException
		// and fails the test.
		String id = new JSONObject(reply).getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		// Saved where the app reads its user. The price and review tests later require the
		// recorded requests to carry this same id.
		tdb.putString("user_id", id);
		return id;
	}

	private static String popup() {
		// Reads the message view tv2 of the latest dialog. If no dialog has been shown,
		// getLatestDialog is null and this throws.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv2)).getText().toString();
	}

	/**
	 * The pairs are flat key, value, key, value. The method is true when any recorded request of
	 * that kind matches all of them. For example ("userid","7","productId","X") needs
	 * r.get("userid") to equal "7" and r.get("productId") to equal "X".
	 */
	private static boolean received(String kind, String... pairs) {
		for (Map<String, String> r : StubServer.recorded(kind)) {
			boolean all = true;
			// Calling equals on the expected value means a key the request lacks gives null and
			// false, not an exception. An odd count of arguments throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pairs.length; i += 2) all &= pairs[i + 1].equals(r.get(pairs[i]));
			if (all) return true;
		}
		return false;
	}

	private List<Object> stored(String key) {
		// Decodes the list saved under the key back into AmazonBean objects. The caller casts each
		// element.
		return tdb.getListObject(key, AmazonBean.class);
	}

	@Test
	public void heartAddsAFavouriteOnceAndTheListShowsAndDeletesIt() throws Exception {
		IWant screen = searched("sunbeam refrigerator");
		// The first click adds the item. The second click on the same row must not add it again:
		// the message changes and the stored count stays at 1.
		row(screen, 0).findViewById(R.id.favButton).performClick();
		assertEquals("Item added to favourite list", popup());
		row(screen, 0).findViewById(R.id.favButton).performClick();
		assertEquals("Item already added to favourite list", popup());
		assertEquals(1, stored("fav_list").size());

		// The menu click only records an Intent. The favourite screen is then built from that
		// Intent by hand.
		shadowOf(screen).clickMenuItem(R.id.favList);
		BuyItemFavList favs = Robolectric.buildActivity(BuyItemFavList.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(1, list(favs).getAdapter().getCount());
		View fav = row(favs, 0);
		assertEquals("Sunbeam 190 L Single Door Refrigerator", text(fav, R.id.title));
		// Deleting must empty both the adapter and the list kept in TinyDB.
		fav.findViewById(R.id.deleteItem).performClick();
		assertEquals(0, list(favs).getAdapter().getCount());
		assertEquals(0, stored("fav_list").size());
	}

	@Test
	public void priceAlertIsAskedStoredAndSentAndItsListShowsThePushedNewPrice() throws Exception {
		String user = signedUp("9000060001");
		IWant screen = searched("cmi ac");
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.priceAlert).getVisibility()); // a flipkart item
		// The first click opens a confirmation dialog, and ok adds the alert.
		row(screen, 0).findViewById(R.id.priceAlert).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Today in the dd-MM-yyyy form, which the alert's date must match both as stored and as
		// shown.
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
		assertEquals(1, stored("price_alert").size());
		AmazonBean alert = (AmazonBean) stored("price_alert").get(0);
		assertEquals("B0STUB0004", alert.productId);
		assertEquals(today, alert.priceAlertDate);
		// The request is sent in the background. waitFor idles the looper until a priceRequests
		// entry with this user, product and old price 35999 has been recorded.
		waitFor(() -> received("priceRequests", "userid", user, "productId", "B0STUB0004", "pro_price", "35999"));

		// The price push stores the new price as GCMIntentService does.
		new DatabaseAdapter(app).BuyProNewPrice("B0STUB0004", "35999", "33999");
		IWant.dabase = null; // the list opened from the drawer before any search
		// Built from a plain Intent, the way the drawer would open it.
		PriceAlertList alerts = Robolectric.buildActivity(PriceAlertList.class,
				new Intent(app, PriceAlertList.class)).setup().get();
		View shown = row(alerts, 0);
		// newPriceRl shows once a new price is stored for the item. 33999 is the new price passed
		// to BuyProNewPrice above.
		assertEquals(View.VISIBLE, shown.findViewById(R.id.newPriceRl).getVisibility());
		assertEquals("33999", text(shown, R.id.newPriceValue));
		assertEquals("Added on - " + today, text(shown, R.id.priceAlertDate));
		// Deleting clears both the adapter and the stored price_alert list.
		shown.findViewById(R.id.deleteItem).performClick();
		assertEquals(0, list(alerts).getAdapter().getCount());
		assertEquals(0, stored("price_alert").size());
	}

	@Test
	public void dontAskAgainAddsAtOnceAndAnAlertIsNotAddedTwice() throws Exception {
		signedUp("9000060002");
		IWant screen = searched("nova x2");
		row(screen, 0).findViewById(R.id.priceAlert).performClick();
		// Kept in a variable because the checkbox and the cancel button both belong to this one
		// dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.checkbox_cheese)).setChecked(true);
		// Cancelling with the box checked adds nothing now, but the choice is remembered.
		ask.findViewById(R.id.cancel).performClick();
		assertEquals(0, stored("price_alert").size());

		// With the choice remembered, the next click adds the alert at once and shows the added
		// popup without asking.
		row(screen, 0).findViewById(R.id.priceAlert).performClick();
		assertEquals("Item added to price alert list", popup());
		// A second click is refused and the stored count stays at 1.
		row(screen, 0).findViewById(R.id.priceAlert).performClick();
		assertEquals("Item already added to price alert list", popup());
		assertEquals(1, stored("price_alert").size());
	}

	@Test
	public void reviewIsSentAndStoredThenPrefilledAndAnEmptyOneIsRefused() throws Exception {
		String user = signedUp("9000060003");
		String review = "Light & fast, A+ 100% #1 tr\u00e8s bien"; // symbols and accents reach the server whole
		IWant screen = searched("vistara laptop");
		row(screen, 0).findViewById(R.id.review).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The review dialog is titled with the row's item title.
		assertEquals("Vistara Slim 14 Laptop", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		((EditText) dialog.findViewById(R.id.reviewEditText)).setText(review);
		((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
		dialog.findViewById(R.id.ok).performClick();
		// The submission is asynchronous, so the test idles until its success toast appears.
		waitFor(() -> "Review submit successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The local copy is stored as text@rating, with the rating in float form: 4 becomes "4.0".
		assertEquals(review + "@4.0", new DatabaseAdapter(app).getReview("FKSTUB0003"));
		// The recorded request must carry the exact review text, which shows that &, %, # and the
		// accented letter were not lost in encoding.
		assertTrue(received("reviews", "userid", user, "productid", "FKSTUB0003", "feedback", review,
				"affiliate_id", "1", "rating", "4.0"));

		// Reopening the dialog prefills it with the stored review text and rating.
		row(screen, 0).findViewById(R.id.review).performClick();
		dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.reviewEditText);
		assertEquals(review, text.getText().toString());
		assertEquals(4f, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0f);
		// Clearing the text and pressing ok is refused with a toast. The stored review and rating
		// stay as they were.
		text.setText("");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("Please write down review", ShadowToast.getTextOfLatestToast());
		assertEquals(review + "@4.0", new DatabaseAdapter(app).getReview("FKSTUB0003"));
	}

	@Test
	public void reviewFromFavouritesOpenedFromTheDrawerBeforeAnySearchIsStored() throws Exception {
		signedUp("9000060004");
		// Saved straight into fav_list, without any search, because the favourite screen reads its
		// rows from TinyDB.
		ArrayList<AmazonBean> favs = new ArrayList<>();
		favs.add(new AmazonBean("B0STUB0002", "Sunbeam 190 L Single Door Refrigerator", "", "", "", "", "", "16999",
				"Price-14499", "Rs 13999", "", "2", ""));
		tdb.putListObject("fav_list", favs);
		// Cleared so the screen runs as it would before any IWant search in the process.
		IWant.dabase = null;
		BuyItemFavList screen = Robolectric.buildActivity(BuyItemFavList.class,
				new Intent(app, BuyItemFavList.class)).setup().get();
		row(screen, 0).findViewById(R.id.review).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reviewEditText)).setText("Roomy");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "Review submit successfully".equals(ShadowToast.getTextOfLatestToast()));
		// No rating was set, so the stored value ends in @0.0.
		assertEquals("Roomy@0.0", new DatabaseAdapter(app).getReview("B0STUB0002"));
	}
}
