/*
 * Checks the home screen's startup sync against the server. A user is signed up and given server
 * data, the home activity is built, and once its background calls finish, the SQLite tables and
 * MainActivity's static lists are compared with the expected rows. awaitSync waits twice because
 * the first task's result, run on the main looper, starts a second task. Other tests cover a
 * repeated sync, a failing or unreachable server, the drawer header, the search box and the back
 * button. Static state such as the database handle and productCategoryList is reset before each
 * test, since it outlives activities.
 */
package com.quareto.custobuyerapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static com.quareto.custobuyerapp.SignupTest.awaitTasks;
import static com.quareto.custobuyerapp.SignupTest.rows;
import static com.quareto.custobuyerapp.SignupTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the values the tests put in place before home starts, such as user_id and the
	 * first-sync flag.
	 */
	private final TinyDB tDb = new TinyDB(app);

	@Before
	public void freshState() {
		// Both are static, so without this reset an earlier test's database and categories would
		// carry over.
		DatabaseAdapter.dh = null;
		MainActivity.productCategoryList.clear();
	}

	/** A user signed up on the server (as Signup_Custo leaves it on the phone); returns the id. */
	private String signedUp(String mobile, String name) throws Exception {
		// Signing up through capi.php returns the new user in userinfo, and userdid is its id.
		JSONObject reply = new JSONObject(server("sd_webapi/capi.php?mobile=" + mobile + "&name=" + name, null));
		String id = reply.getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		tDb.putString("user_id", id);
		// Setting the flag to 1 marks the first sync as pending, and the sync test checks that it
		// turns to 0.
		tDb.putString("firsttime_server_call", "1");
		tDb.putString("mobile_no", mobile);
		new DatabaseAdapter(app).updateMyProfileInfo(name, mobile, "", 0, "", 0, 0, 0, "");
		return id;
	}

	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
	}

	/** Waits until MyAppData's call, and then the SyncData that it starts, have run. */
	private void awaitSync() {
		awaitTasks();
		// Runs the main-thread callback of the first task, which starts SyncData. The second wait
		// lets that task finish.
		ShadowLooper.idleMainLooper();
		awaitTasks();
	}

	@Test
	public void homeSyncStoresTheServersDataAndRebuildsTheLists() throws Exception {
		String id = signedUp("9800000201", "Meera Iyer");
		// Registers a warranty for company 13 on the server. The reply is its server id, which is
		// later matched against w_id.
		String sunbeam = server("sd_webapi/warranty1.php", "customer_id=" + id + "&Manufacturer_id=13"
				+ "&category_id=3&product_sub_cat_id=301&date_of_purchase=01-02-2025&Warranty_Months=24"
				+ "&product_sub_cat_nameother=Sunbeam%20FrontLoad%207kg");
		String complaint = server("servicecenter/api/insert_complainapi.php", "user_id=" + id + "&query=Noisy drum");
		// Claims the welcome scratch card, whose id is the fourth @@-field of the signup reply's
		// first entry, so the wallet holds 30 points.
		server("companyadmin/api/scard_claim_new.php?scardid=" + new JSONObject(server("sd_webapi/capi.php?mobile=9800000201", null))
				.getString("first").split("@@")[3] + "&userid=" + id + "&jobid=900&giftid=1", null);
		// The complaint is stored locally as Pending under the server's complaint id, and the sync
		// must overwrite its status with the server's Open.
		new DatabaseAdapter(app).insertComplaint("9800000201", "", 0, "", "Noisy drum", complaint, "", "", "",
				"", "", "", "13", "", "", "", "", "Pending");

		home();
		awaitSync();
		// The first-sync flag turns to 0 only after a successful sync.
		assertEquals("0", tDb.getString("firsttime_server_call"));
		assertEquals(30, tDb.getInt("wallet", -1));
		// rows returns pipe-separated columns with one line per row, so each expected string ends
		// in a newline.
		assertEquals(sunbeam + "|13|24|Sunbeam FrontLoad 7kg\n",
				rows("select w_id, comp_id, warranty_months, UserFilledProductName from warranty where comp_id=13"));
		assertEquals("1|101|Smartphone\n", rows("select cat_id, sub_cat_id, sub_cat_name from warranty where comp_id<>13"));
		assertEquals("2\n", rows("select count(*) from warranty"));
		assertEquals("1|3\n4|1\n", rows("select deal_id, category_id from deal_table order by deal_id"));
		assertEquals("Custo|Welcome to Custo\nSunbeam Appliances|Sunbeam thanks you\n",
				rows("select company_name, title from scratch_card order by scratch_card_id"));
		assertEquals("scratch|Welcome to Custo\nscratch|Sunbeam thanks you\ncoupen|Rs 200 off on service\n",
				rows("select root_type, title from local_notification_usha order by _id"));
		// The coupon code joins a company prefix, the user id and a counter. For example, user 42
		// gives SUNB-42-1.
		assertEquals("SUNB-" + id + "-1|1\n", rows("select coupon_code, status from coupen_table"));
		assertEquals("Open\n", rows("select complaint_status from complaint_user_table"));
		assertEquals("11|1|1\n12|1|2\n13|1|1\n14|0|1\n15|1|1\n",
				rows("select comp_id, tieup_state, company_status from company order by comp_id"));
		assertEquals("50|25\n", rows("select complete_profile_amt, refer_amt from redeem_parameter_table"));
		// then SyncData
		assertEquals("Meera Iyer", MainActivity.m_myName);
		// From here on the values come from SyncData, which reloads the static profile, categories
		// and warranties from the database.
		assertEquals("9800000201", MainActivity.m_myMSISDN);
		assertEquals(7, MainActivity.productCategoryList.size());
		assertEquals("Television", MainActivity.productCategoryList.get(0).categoryName);
		assertEquals(2, MainActivity.warrantyManager.myWarrantyList.size());
		assertEquals("6\n", rows("select count(*) from state"));
	}

	@Test
	public void aSecondSyncStoresNothingTwice() throws Exception {
		signedUp("9876543210", "Kiran"); // the stand-in's club lines name this number
		home();
		awaitSync();
		// Starting home a second time repeats the whole sync, and the counts below must still
		// match a single sync.
		home();
		awaitSync();
		assertEquals("1\n", rows("select count(*) from scratch_card"));
		// The notification log holds one scratch entry and two club entries, so nothing was added
		// twice.
		assertEquals("scratch\nclub\nclub\n", rows("select root_type from local_notification_usha order by _id"));
		assertEquals("8101|Lexcomply|booking\n8102|Sunbeam Appliances|event\n",
				rows("select club_notification_id, company_name, notifi_type from club_notofocation order by club_notification_id"));
		assertEquals("5\n", rows("select count(*) from company"));
		assertEquals("1\n", rows("select count(*) from redeem_parameter_table"));
		assertEquals("1\n", rows("select count(*) from warranty"));
		assertEquals(1, MainActivity.warrantyManager.myWarrantyList.size());
		assertEquals(7, MainActivity.productCategoryList.size());
		assertEquals("6\n", rows("select count(*) from state"));
	}

	@Test
	public void aFailedOrEmptyReplySaysTryAgainAndSyncsLocalData() throws Exception {
		tDb.putString("user_id", "999999"); // not known to the server: it answers "fail"
		tDb.putString("firsttime_server_call", "1");
		// This warranty is stored only on the phone and must still reach the list when the server
		// refuses.
		new DatabaseAdapter(app).AddNewPurchaseInSqllite(77, "", "5", "501", "LED TV", "", "", "", "", "", "", "",
				"", "", "", "01-Jan-2025", "12", "", "", "", "", "", "", "1", "", "");
		home();
		awaitSync();
		assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.warrantyManager.myWarrantyList.size());
		assertEquals(7, MainActivity.productCategoryList.size());
		// The flag stays 1 after a failed reply, so a later launch tries the first sync again.
		assertEquals("1", tDb.getString("firsttime_server_call"));

		// Counting toasts before the second run proves that the run adds exactly one.
		int toasts = ShadowToast.shownToastCount();
		MainActivity.productCategoryList.clear();
		String path = AppConfigSettings.ushaWebServicersPath;
		// Binding port 0 gets a free port. Once the socket closes, nothing listens there, so
		// requests to it fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConfigSettings.ushaWebServicersPath = "127.0.0.1:" + closed.getLocalPort() + "/companyadmin/api/";
		}
		try {
			home();
			awaitSync();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
			assertEquals(7, MainActivity.productCategoryList.size());
		} finally {
			// The path is static, so restoring it in finally keeps later tests on the usual server
			// address.
			AppConfigSettings.ushaWebServicersPath = path;
		}
	}

	/** Lets the drawer's slide run its frames (Robolectric draws none itself). */
	static void settle(DrawerLayout drawer) {
		// Sixty 16 ms frames advance about one second, enough for the slide to finish.
		// computeScroll moves the drawer one step each frame.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	@Test
	public void homeShowsTheDrawerHeaderBannerAndSearch() {
		tDb.putString("user_id", "5");
		new DatabaseAdapter(app).updateMyProfileInfo("Anil Das", "9800000203", "", 0, "", 0, 0, 0, "");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, home builds its screens without syncing.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity home = home();
		View header = ((NavigationView) home.findViewById(R.id.nvView)).getHeaderView(0);
		assertEquals("Anil Das", ((TextView) header.findViewById(R.id.userName)).getText().toString());
		assertEquals("V 1.0", ((TextView) header.findViewById(R.id.versionNumber)).getText().toString());
		header.performClick();
		assertEquals(ProfilePage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// The banner pager holds a single page here.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, pager.getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.rl11).getVisibility());

		((EditText) home.findViewById(R.id.editTextView)).setText("washing machine");
		((android.view.ViewGroup) home.findViewById(R.id.editTextView).getParent()).getChildAt(1).performClick();
		// The search button is the second child of the text box's parent, and it passes the typed
		// text to IWant as value.
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(IWant.class.getName(), search.getComponent().getClassName());
		assertEquals("washing machine", search.getStringExtra("value"));

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		// The first back press closes the open drawer and does not finish the activity.
		home.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(home.isFinishing());
		// With the drawer closed, back finishes the activity.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
