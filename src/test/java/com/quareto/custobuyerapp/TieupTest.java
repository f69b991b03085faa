package com.quareto.custobuyerapp;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.quareto.custobuyerapp.database.DatabaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TieupTest extends WarrantyTestBase {

	/**
	 * An ISO yyyy-MM-dd string, the same form warranty() sends as date_of_purchase. Purchases
	 * dated today are far from the end of a 12-month warranty, so the extend offer stays out of
	 * the way.
	 */
	static final String TODAY = LocalDate.now().toString();

	/**
	 * Kept in a field so a test can build more rows from the same list after the tie-up screen is
	 * open, as the company 11 test does.
	 */
	WarrantyTabsActivity list;

	/** Opens the list and taps the first row, as the user reaches the warranty's screen. */
	AppienceTieupActivity openFirstRow() {
		list = Robolectric.buildActivity(WarrantyTabsActivity.class, new Intent(app, WarrantyTabsActivity.class))
				.setup().get();
		ListView rows = list.findViewById(R.id.myProduct11);
		// getView with a null convert view builds a fresh view for position 0, outside any layout,
		// so its click still starts the next screen. This needs the sync to have put at least one
		// warranty in the shared list.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.arrowRl).performClick();
		// open() builds the activity from the intent the click recorded and fails if any other
		// screen was started.
		return open(AppienceTieupActivity.class);
	}

	static ViewPager pager(AppienceTieupActivity a) {
		return a.findViewById(R.id.pager);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what this click
	 * started. It returns null when the tap only shows a popup, as when offline or when there are
	 * no deals.
	 */
	Intent next(AppienceTieupActivity a, String button) {
		click(a, button);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tieupScreenShowsTheClubGalleryAndExtendsTheWarranty() throws Exception {
		signUp("9000072001");
		// Worked numbers: a 12-month warranty bought 12 months minus 10 days ago ends 10 days from
		// now.
		LocalDate bought = LocalDate.now().minusMonths(12).plusDays(10); // the extend strip shows in the last 30 days
		warranty("13", "3", "Washer", bought.toString(), "12", "1");
		homeSync();
		AppienceTieupActivity screen = openFirstRow();
		assertEquals("Sunbeam Appliances", screen.getSupportActionBar().getTitle());
		waitUntil(() -> pager(screen).getAdapter() != null);
		assertEquals(2, pager(screen).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.indicator)).getChildCount());

		click(screen, "Extend");
		// The end date is the purchase date plus 24 months: the original 12 plus the 12 that are
		// offered.
		String until = bought.plusMonths(24).toString();
		// OK on the confirm popup sends the request, and a second popup with the recorded-request
		// text follows.
		waitForPopup("Extend the warranty of Washer (Sunbeam Appliances) by 12 months, until " + until
				+ ", for Rs 299. Press OK to confirm.").findViewById(R.id.ok).performClick();
		waitForPopup("Your request to extend the warranty of Washer (Sunbeam Appliances) until " + until
				+ " for Rs 299 is recorded. We will contact you shortly.");

		// no complaint page: Register Complaint opens the form; the synced card and coupon are its deals
		assertEquals(UserCompalinPage.class.getName(), next(screen, "Register Complaint").getComponent().getClassName());
		assertEquals(NotificationActivity.class.getName(), next(screen, "Deals & Offers").getComponent().getClassName());
		// Each company page is opened from its url extra and must begin with the company's name.
		for (String page : new String[]{"Manual", "FAQ", "Contact Us", "Products"}) // every tie-up company serves these
			assertTrue(page, SignupTest.page(next(screen, page).getStringExtra("url")).contains("Sunbeam Appliances: "));
	}

	@Test
	public void openedWithoutAPositionTheScreenCloses() {
		// Built with no extras, the screen has no list position to show, so it finishes during
		// setup.
		assertTrue(Robolectric.buildActivity(AppienceTieupActivity.class).setup().get().isFinishing());
	}

	@Test
	public void transferAndReviewSendTheWarrantysOwnId() throws Exception {
		signUp("9000072002");
		// Registers the second mobile number on the server so the transfer below has a user to go
		// to.
		http("sd_webapi/capi.php?name=Friend&mobile=9000072003", null);
		// The id comes from the server's reply and is checked against what the review and the
		// transfer store.
		int id = warranty("13", "3", "Washer", TODAY, "12", "1");
		homeSync();
		AppienceTieupActivity screen = openFirstRow();

		click(screen, "Rate & Review");
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
		rate.findViewById(R.id.ok).performClick();
		waitUntil(() -> "Thanks!! Review submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The review is read straight from SQLite. It is stored against the warranty's server id,
		// and the rating is stored as text from the float rating, so 3 reads back as "3.0".
		Cursor stored = DatabaseAdapter.dh.getReadableDatabase().rawQuery(
				"SELECT warranty_id, rating FROM company_rating_table WHERE companyId=13", null);
		assertTrue(stored.moveToFirst());
		assertEquals("" + id, stored.getString(0));
		assertEquals("3.0", stored.getString(1));

		transfer(screen, "9000072003");
		waitForPopup("Warranty Trancfer successfully");
		// Once the transfer succeeds, the local lookup for the moved warranty's id yields 0.
		assertEquals(0, MainActivity.dQuery.warrantyId("" + id));
	}

	@Test
	public void noGalleryAndTheCompanysPages() throws Exception {
		signUp("9000072004");
		warranty("15", "5", "Vistara TV", TODAY, "12", "1");
		homeSync();
		AppienceTieupActivity screen = openFirstRow();
		// With no gallery the adapter is still set but is empty. The offline test below shows the
		// other case, where no adapter is set at all.
		waitUntil(() -> "No Gallery Found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pager(screen).getAdapter().getCount());

		// Each row gives the button's text, its path under companypage/15/ and the expected "page"
		// extra. Service Centers has no userid, and for this company Register Complaint opens a
		// web page rather than the form.
		String[][] pages = {{"Manual", "manual?userid=" + userId, "Manual"}, {"FAQ", "faq?userid=" + userId, "FAQ"},
				{"Contact Us", "contactus?userid=" + userId, "Contact Us"},
				{"Products", "product?userid=" + userId, "Products"},
				{"Service Centers", "service", "service_center"},
				{"Register Complaint", "complaint?userid=" + userId, "Create Service Request"}};
		for (String[] p : pages) { // the company's pages of the home sync, served by the stand-in
			Intent page = next(screen, p[0]);
			assertEquals(TermConditionWebview.class.getName(), page.getComponent().getClassName());
			assertEquals("http://" + System.getProperty("custo.domain") + "companypage/15/" + p[1], page.getStringExtra("url"));
			assertEquals(p[2], page.getStringExtra("page"));
			assertTrue(http("companypage/15/" + p[1], null).contains("Vistara Electronics"));
		}

		// With no notifications stored, Deals & Offers starts nothing and shows a popup instead.
		// Once a notification for company 15 is saved locally, the same button opens the
		// notification list for that company.
		assertNull(next(screen, "Deals & Offers"));
		assertEquals("There is no notification", message(ShadowDialog.getLatestDialog()));
		MainActivity.dQuery.saveIntoLocalNotificationTableForUsha("1", "1", "broadcast", "Sale", "Big sale", "", "",
				"1", "15", "Vistara Electronics", TODAY);
		Intent deals = next(screen, "Deals & Offers");
		assertEquals(NotificationActivity.class.getName(), deals.getComponent().getClassName());
		assertEquals("Vistara Electronics", deals.getStringExtra("page"));
		assertEquals("15", deals.getStringExtra("compId"));
	}

	@Test
	public void offlineEachActionShowsTheInternetPopup() throws Exception {
		signUp("9000072005");
		warranty("15", "5", "Vistara TV", TODAY, "12", "1");
		homeSync();
		// The network goes down before the screen opens, so the gallery load is refused and the
		// pager keeps a null adapter.
		goOffline();
		AppienceTieupActivity screen = openFirstRow();
		String internet = app.getString(R.string.internet_message);
		assertEquals(internet, message(ShadowDialog.getLatestDialog()));
		assertNull(pager(screen).getAdapter());
		for (String action : new String[]{"Manual", "FAQ", "Contact Us", "Products", "Service Centers", "Rate & Review"}) {
			// The previous popup is dismissed first, so isShowing below proves that this tap
			// raised a new one and not that the old one was still up.
			ShadowDialog.getLatestDialog().dismiss();
			assertNull(next(screen, action));
			assertTrue(action, ShadowDialog.getLatestDialog().isShowing());
			assertEquals(action, internet, message(ShadowDialog.getLatestDialog()));
		}
	}

	@Test
	public void company11ComplaintOpensTheComplaintFormForCompany11() throws Exception {
		signUp("9000072006");
		warranty("11", "4", "CMI AC", TODAY, "12", "1");
		homeSync();
		AppienceTieupActivity screen = openFirstRow();
		Intent form = next(screen, "Register Complaint");
		assertEquals(UserCompalinPage.class.getName(), form.getComponent().getClassName());
		// Company 11 gets the native complaint form, with page 1 and the company's id, name and
		// logo url as extras.
		assertEquals(1, form.getIntExtra("page", 0));
		assertEquals("11", form.getStringExtra("company_id"));
		assertEquals("CMI", form.getStringExtra("company_name"));
		assertEquals("http://" + System.getProperty("custo.domain") + "images/logo.png", form.getStringExtra("company_logo"));
		// Building the form from that intent checks that it starts with these extras without
		// throwing.
		Robolectric.buildActivity(UserCompalinPage.class, form).setup();

		// the list row's service request button opens the same form
		ListView rows = list.findViewById(R.id.myProduct11);
		// The list row built here comes from the activity that openFirstRow kept in the field.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.serviceRequest).performClick();
		Intent fromList = shadowOf(list).getNextStartedActivity();
		assertEquals(UserCompalinPage.class.getName(), fromList.getComponent().getClassName());
		assertEquals("11", fromList.getStringExtra("company_id"));
		assertEquals("CMI", fromList.getStringExtra("company_name"));
	}
}
