/*
 * Checks each item in the home screen's navigation drawer. Tapping an item must close the drawer
 * and start the expected screen or link, or, for feedback, open a dialog. The setup clears the
 * static database handle, stores a user id and removes the network, so the home screen makes no
 * sync call. Tests first register a user on the server and set MainActivity.userId, which the
 * claim, share and feedback actions read. Pages reached through links are fetched to check what
 * the server renders for that user.
 */
package com.quareto.custobuyerapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.quareto.custobuyerapp.HomeTest.settle;
import static com.quareto.custobuyerapp.SignupTest.await;
import static com.quareto.custobuyerapp.SignupTest.page;
import static com.quareto.custobuyerapp.SignupTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends ServerTest {

	private MainActivity home;
	private DrawerLayout drawer;
	private NavigationView nav;

	@Before
	public void openHome() {
		// Clears the static database handle left behind by an earlier test.
		DatabaseAdapter.dh = null;
		Context app = RuntimeEnvironment.getApplication();
		new TinyDB(app).putString("user_id", "0");
		// the drawer's jobs need no sync: offline, the home screen makes no call
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		nav = (NavigationView) home.findViewById(R.id.nvView);
	}

	/** Opens the drawer, taps the item and returns what it started; the drawer must have closed. */
	private Intent tapItem(int id) {
		// Opening without animation shows the drawer at once. The close after the tap still
		// slides, so settle must run before the check.
		drawer.openDrawer(GravityCompat.START, false);
		// performIdentifierAction runs the same handler as a tap on the menu item.
		nav.getMenu().performIdentifierAction(id, 0);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Returns null when the item started no activity, as happens for feedback.
		return shadowOf(home).getNextStartedActivity();
	}

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void drawerItemsOpenTheirScreensAndLinks() throws Exception {
		JSONObject reply = new JSONObject(server("sd_webapi/capi.php?mobile=9800000302&name=Leela Menon", null));
		// The signup reply's userdid becomes both the local id and MainActivity.userId.
		String id = MainActivity.userId = reply.getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		// The fourth @@-separated field of the reply's first entry is used as the scratch card id
		// to claim.
		server("companyadmin/api/scard_claim_new.php?scardid=" + reply.getString("first").split("@@")[3] + "&userid=" + id
				+ "&jobid=900&giftid=1", null); // the welcome card's 30 points
		Intent claim = tapItem(R.id.claimReward);
		assertEquals(TermConditionWebview.class.getName(), screen(claim));
		assertEquals("claim", claim.getStringExtra("page"));
		assertEquals("http://" + System.getProperty("custo.domain") + "companyadmin/claim_form/index.php?userid=" + id,
				claim.getStringExtra("url"));
		String form = page(claim.getStringExtra("url"));
		// The form must show the user and the claimed points, which proves the URL carries the
		// right user id.
		assertTrue(form, form.contains("Leela Menon") && form.contains("Wallet points: 30"));
		assertEquals(WarrantyTabsActivity.class.getName(), screen(tapItem(R.id.manageAppliences)));
		Intent terms = tapItem(R.id.term);
		assertEquals(TermConditionWebview.class.getName(), screen(terms));
		// Unlike claim, terms passes no extras at all.
		assertNull(terms.getExtras());
		assertEquals(BuyItemFavList.class.getName(), screen(tapItem(R.id.favList)));
		assertEquals(PriceAlertList.class.getName(), screen(tapItem(R.id.priceAlert)));
		assertEquals("https://play.google.com/store/apps/details?id=com.quareto.custobuyerapp",
				tapItem(R.id.rateApp).getDataString());
		assertEquals("http://www.shopdeals.example", tapItem(R.id.web).getDataString());

		// Share wraps a plain-text intent in a chooser, and the inner intent is read from
		// EXTRA_INTENT.
		Intent chooser = tapItem(R.id.nav_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		String refer = "http://" + System.getProperty("custo.domain") + "companyadmin/api/refer.php?id=" + id;
		// The share text must end with a space followed by the user's refer link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + refer));
		assertTrue(page(refer).contains("Leela Menon invites you to Custo"));

		MainActivity.userId = "999999"; // no such user
		// An unknown id still builds the claim URL, but the server answers 404 for it.
		assertEquals("HTTP 404", page(tapItem(R.id.claimReward).getStringExtra("url")));
	}

	private AlertDialog feedbackDialog() {
		// Feedback starts no activity. It opens an AlertDialog, which is then the latest dialog.
		assertNull(tapItem(R.id.nav_send));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String send(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for a new AlertDialog that is not the feedback dialog. ProgressDialog extends
		// AlertDialog, so the progress dialog has to be excluded explicitly.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		MainActivity.userId = new JSONObject(server("sd_webapi/capi.php?mobile=9800000301&name=Uma", null))
				.getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		AlertDialog dialog = feedbackDialog();
		assertEquals("Enter Feedback", shadowOf(dialog).getTitle().toString());
		assertEquals("Thanks. We value your feedback! We will get back shortly.", send(dialog, "Great deals & offers"));
		// A successful send dismisses the feedback dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void blankOrFailedFeedbackIsSaidSo() {
		AlertDialog dialog = feedbackDialog();
		((EditText) shadowOf(dialog).getView()).setText("   ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Please enter your feedback...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The blank-input warning appears over the feedback dialog and leaves it open for another
		// try.
		assertTrue(dialog.isShowing());

		MainActivity.userId = "999999"; // the server stores no feedback of an unknown user
		assertEquals("Sorry! Please try again after sometime", send(dialog, "Nice app"));
	}
}
