/*
 * Drives the mobile number's verification from three places: the profile's verify button, a
 * company-created row in the appliance list, and the profile save that first asks for a missing
 * number. Sending goes through Robolectric's ShadowSmsManager. Inbox answers the app's query of
 * the sms provider with the last sent text, or with nothing when delivers is false. verifyNow
 * confirms the proceed box and waits for the box that ends the flow. assertCodeSentWithReports
 * then checks the number and code format and fires the sent and delivery reports by hand, checking
 * the stored flag and that both receivers are unregistered.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.quareto.custobuyerapp.ProfileTest.signUp;
import static com.quareto.custobuyerapp.ProfileTest.text;
import static com.quareto.custobuyerapp.ProfileTest.waitFor;
import static com.quareto.custobuyerapp.ProfileTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mobile number's verification by a code sent by SMS to the user's own number, and the SMS reports. */
@RunWith(RobolectricTestRunner.class)
public class VerifyMobileTest extends ServerTest {

	/** The device's SMS inbox: the last text sent arrives in it (the code goes to the phone's own number). */
	public static class Inbox extends ContentProvider {
		/**
		 * A static field, because Robolectric creates the provider and the test has no handle on
		 * it. setUp resets it to true before every test.
		 */
		static boolean delivers;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The projection, selection and sort arguments are ignored: every query gets these
			// four columns, and at most one row.
			MatrixCursor c = new MatrixCursor(new String[]{"_id", "thread_id", "address", "body"});
			ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			// The last sent text is cleared in setUp, so a text sent in an earlier test never
			// shows up here.
			if (delivers && sent != null) c.addRow(new Object[]{1, 1, sent.getDestinationAddress(), sent.getText()});
			return c;
		}
		/**
		 * The provider is read-only: writes return null or 0 and change nothing.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	Application app;
	TinyDB tDb;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		tDb = new TinyDB(app);
		// The activity reads the shared static TinyDB, so the test must set the same instance it
		// reads from.
		MainActivity.tDb = tDb;
		Inbox.delivers = true;
		// This clear must come before any sending, or the inbox could hand back the previous
		// test's code.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Registers Inbox under the "sms" authority, so the app's inbox queries reach it.
		Robolectric.setupContentProvider(Inbox.class, "sms");
	}

	static void completeProfileOnServer(String id, String mobile) throws Exception {
		// Posts a form-encoded profile straight to the server (%40 is "@" and %2F is "/"), so the
		// account is complete before the verify button is pressed.
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain
				+ "companyadmin/api/completeprofile.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userid=" + id + "&username=Meera&mobile=" + mobile + "&email=m%40mail.example&stateid=2"
					+ "&dob=1%2F1%2F1990&genderid=2&qualificationid=1&professionid=1&imageurl=").getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the test here, before the app is involved.
		assertEquals(200, c.getResponseCode());
	}

	/** Confirms the proceed box with "Verify Now" and waits for the box that ends the verification. */
	static String verifyNow() throws Exception {
		// The proceed box is the first one to show a tv2 message.
		Dialog proceed = waitForDialog(R.id.tv2);
		assertEquals("Verify Now", text(proceed, R.id.textView2));
		proceed.findViewById(R.id.ok).performClick();
		// The proceed box itself has tv2, so the wait also requires a different dialog. The 90
		// bounds the wait, which leaves room for the inbox polling in the last test.
		waitFor(() -> ShadowDialog.getLatestDialog() != proceed && ShadowDialog.getLatestDialog().findViewById(R.id.tv2) != null, 90);
		return text(ShadowDialog.getLatestDialog(), R.id.tv2);
	}

	/** The code went by SMS to this number, with reports that reach sentReceiver and deliverReceiver. */
	void assertCodeSentWithReports(String mobile) throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(mobile, sms.getDestinationAddress());
		// The code is the fixed prefix followed by exactly four digits.
		assertTrue(sms.getText(), sms.getText().matches("Custo Care otp [0-9]{4}"));

		assertTrue(registered(AppConfigSettings.sentReceiver1) && registered(AppConfigSettings.deliverReceiver1));
		// The reports are sent by hand because the shadow does not deliver them. Idling the main
		// looper runs the receivers before the flag is read.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// The default is false, so only a stored true passes. For the delivery check below the
		// default is true, so only a stored false passes.
		assertTrue(tDb.getBoolean("sms_sucess", false));
		sms.getDeliveryIntent().send(app, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertFalse(tDb.getBoolean("sms_sucess", true));
		// After the delivery report, neither receiver is registered any more.
		assertFalse(registered(AppConfigSettings.sentReceiver1) || registered(AppConfigSettings.deliverReceiver1));
	}

	/**
	 * Compares by identity with the app's static receiver instances, so an equal receiver of the
	 * same class would not count.
	 */
	boolean registered(Object receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.broadcastReceiver == receiver) return true;
		return false;
	}

	ProfilePage openProfile() {
		return Robolectric.buildActivity(ProfilePage.class, new Intent(app, ProfilePage.class)).setup().get();
	}

	/** The row of a company-created warranty in the appliance list, as WarrantyTabsActivity shows it. */
	View companyRow(WarrantyTabsActivity screen, int serverId) {
		ListView list = screen.findViewById(R.id.myProduct11);
		// Finds the row by the warranty's server id in the shared list, assuming the adapter's
		// positions follow that list's order. It fails if the id is absent.
		for (int i = 0; i < MainActivity.warrantyManager.myWarrantyList.size(); i++)
			if (MainActivity.warrantyManager.myWarrantyList.get(i).WarrantyServerId == serverId)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row " + serverId);
	}

	WarrantyTabsActivity applianceList(int serverId) {
		// A fresh manager, so the list is rebuilt only from what SQLite holds after the insert
		// below.
		MainActivity.warrantyManager = new WarrantyManager();
		DatabaseAdapter db = new DatabaseAdapter(app);
		// The "2" in the created-by position makes the row show as Company Created, as the next
		// test checks. The company is "0" and the category is "1".
		db.AddNewPurchaseInSqllite(serverId, "0", "1", "", "", "", "Air Conditioner", "", "", "", "", "", "", "", "",
				"2024-01-10", "12", "", "", "", "", "", "", "2", "", "1");
		db.readWarrantyFromSqliteAndManipulateLocally(tDb);
		return Robolectric.buildActivity(WarrantyTabsActivity.class, new Intent(app, WarrantyTabsActivity.class)).setup().get();
	}

	@Test
	public void profileVerifyButtonVerifiesTheNumberAndCreditsPoints() throws Exception {
		String id = signUp("9820000001");
		completeProfileOnServer(id, "9820000001");
		ProfilePage page = openProfile();
		page.findViewById(R.id.verifyButton).performClick();

		assertEquals("Congrats!! Your mobile number verified successfully.You are rewarded 50 Points for completing your profile.",
				verifyNow());
		// Verifying from the profile credits 50 points to the wallet. The company-row flow below
		// expects a message without the reward.
		assertEquals(50, tDb.getInt("wallet", 0));
		assertEquals("1", tDb.getString("varify_mobile"));
		assertEquals("Verified", ((TextView) page.findViewById(R.id.verifyButton)).getText().toString());
		assertCodeSentWithReports("9820000001");
	}

	@Test
	public void companyCreatedRowWithUnverifiedNumberVerifiesIt() throws Exception {
		signUp("9820000002");
		View row = companyRow(applianceList(880002), 880002);
		assertEquals("Company Created", ((TextView) row.findViewById(R.id.type)).getText().toString());
		row.findViewById(R.id.arrowRl).performClick();

		assertEquals("Congrats!! Your mobile number verified successfully.", verifyNow());
		assertEquals("1", tDb.getString("varify_mobile"));
		assertCodeSentWithReports("9820000002");
	}

	@Test
	public void withNoStoredNumberItIsAskedFirst() throws Exception {
		signUp("9820000003");
		// With the stored number empty, the row's arrow opens the profile instead of starting
		// verification.
		tDb.putString("mobile_no", "");
		WarrantyTabsActivity screen = applianceList(880003);
		companyRow(screen, 880003).findViewById(R.id.arrowRl).performClick();
		assertEquals(ProfilePage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		homeSync(); // the reward settings
		// A local profile with no mobile number, so saving it offers verification and then asks
		// for the number.
		new DatabaseAdapter(app).updateMyProfileInfo("Kiran", "", "k@mail.example", 1, "", 1, 1, 1, "1/1/1990");
		ProfilePage page = openProfile();
		page.findViewById(R.id.save).performClick();
		Dialog offer = waitForDialog(R.id.tv2);
		assertEquals("Verify Now", text(offer, R.id.textView3));
		offer.findViewById(R.id.cancel).performClick();

		Dialog ask = waitForDialog(R.id.numberTextView);
		assertEquals("Please write down your number", text(ask, R.id.textView1));
		assertEquals("OK", text(ask, R.id.textView2));
		EditText number = ask.findViewById(R.id.numberTextView);
		// A 5-digit number is refused with an error on the field and nothing is stored. The
		// 10-digit number is then saved both in TinyDB and in the local profile.
		number.setText("12345");
		ask.findViewById(R.id.ok).performClick();
		assertEquals("Please provide correct Mobile Number", number.getError().toString());
		number.setText("9820000003");
		ask.findViewById(R.id.ok).performClick();
		assertEquals("9820000003", tDb.getString("mobile_no"));
		// The local profile comes back as one "@@"-joined string, with the name first and the
		// number second.
		assertTrue(new DatabaseAdapter(app).getProfileInfo("1").startsWith("Kiran@@9820000003@@"));

		assertEquals("Congrats!! Your mobile number verified successfully.You are rewarded 50 Points for completing your profile.",
				verifyNow());
		assertEquals("9820000003", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void codeThatNeverArrivesShowsTheFailure() throws Exception {
		signUp("9820000004");
		// The inbox stays empty, so the app's polling never finds its code. Twenty looks 3 s apart
		// take 60 s, which is within verifyNow's wait of 90.
		Inbox.delivers = false;
		openProfile().findViewById(R.id.verifyButton).performClick();

		assertEquals("Please try later", verifyNow()); // after 20 looks at the inbox, 3 s apart
		// A failed verification leaves the flag empty.
		assertEquals("", tDb.getString("varify_mobile"));
	}
}
