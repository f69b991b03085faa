/*
 * Robolectric tests of ProfilePage against the server. They cover loading stored fields, picking a
 * photo through a gallery provider, setting a birth date, and the dialogs and wallet changes that
 * saving produces for each profile status and for unusable replies. Gallery, registered under the
 * "media" authority, answers every query with one row whose DATA column is Gallery.path, so the
 * page resolves any picked item to the file written there. Helpers call the server directly over
 * HTTP (get, signUp) and poll the main looper while background work runs on real threads (waitFor,
 * waitForDialog, alertMessage). setUp installs a TinyDB as MainActivity.tDb before each test.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: stored fields, photo from the gallery, birth date, and saving through completeprofile.php. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {

	/** The device's gallery: every picked item is the picture at this path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be set before the provider is queried, because every row it returns carries this
		 * value.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection, selection and sort order, and always returns one row.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{path});
			return c;
		}
		/**
		 * getType answers "image/png" for any uri. The write methods change nothing and report no
		 * rows.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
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
		// The app reads preferences through this static field, so each test sets it to its own
		// instance.
		MainActivity.tDb = tDb;
	}

	/** A user signed up on the server; answers its id and makes it the app's user. */
	static String signUp(String mobile) throws Exception {
		// The device id is built from the mobile number, so each number gets its own device id.
		JSONObject reply = new JSONObject(get("sd_webapi/capi.php?mobile=" + mobile + "&name=Asha&deviceid=d" + mobile));
		// The user id is "userdid" of the first entry in the reply's userinfo array.
		String id = reply.getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		// Set both as the static MainActivity.userId and in TinyDB, because app code reads the
		// user from either place.
		MainActivity.userId = id;
		TinyDB tDb = new TinyDB(RuntimeEnvironment.getApplication());
		tDb.putString("user_id", id);
		tDb.putString("mobile_no", mobile);
		return id;
	}

	static String get(String path) throws Exception {
		// Uses the same prefix and domain as AppConfigSettings, so the test reaches the server the
		// app talks to.
		HttpURLConnection c = (HttpURLConnection) new URL(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain + path).openConnection();
		// On a status other than 200 the error stream is read instead, so an error body comes back
		// as text. getInputStream would throw for error codes.
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
			// The "\\A" delimiter makes next() return the whole body. An empty body throws
			// NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 60);
	}

	static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// seconds is multiplied by 1000L so the product is computed as a long, not an int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			// The deadline is checked only while the condition is still false, and the test fails
			// with "timed out" once it has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the callbacks that worker threads posted. The short sleep gives those
			// threads time to progress.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/** Waits for a dialog, other than a progress one, showing this view; answers the dialog. */
	static Dialog waitForDialog(int viewId) throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A progress dialog lacks viewId, so the wait continues until the result dialog is the
			// latest one showing.
			return d != null && d.isShowing() && d.findViewById(viewId) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the message box that follows the progress box. */
	static String alertMessage() throws Exception {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// Reads the message of the latest AlertDialog once the latest dialog is no longer a
		// ProgressDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	ProfilePage open() {
		// setup() creates and resumes the page, which fills its fields from the stored profile.
		return Robolectric.buildActivity(ProfilePage.class, new Intent(app, ProfilePage.class)).setup().get();
	}

	@Test
	public void profileShowsStoredDataPicksPhotoAndDateAndSaveCreditsPoints() throws Exception {
		String id = signUp("9810000001");
		get("companyadmin/api/verifymobile1.php?userid=" + id + "&mobile=9810000001");
		// The numbers 3, 2, 5 and 4 come back below as the selected state, gender, qualification
		// and profession.
		new DatabaseAdapter(app).updateMyProfileInfo("Asha Rao", "9810000001", "asha@mail.example", 3, "", 2, 5, 4, "");

		// the drawer header of the home screen shows the stored name and opens the profile
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the home screen's own loading,
		AtomicBoolean synced = new AtomicBoolean(); // then the sync it queues
		// The serial executor runs this marker only after the tasks queued before it, so the flag
		// means the queued sync has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> synced.set(true));
		waitFor(synced::get);
		View header = ((NavigationView) home.findViewById(R.id.nvView)).getHeaderView(0);
		assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.userName)).getText().toString());
		header.performClick();
		// The profile is built from the Intent that the header click started.
		ProfilePage page = Robolectric.buildActivity(ProfilePage.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Set before saving, so the save's 50 points give 10 + 50 = 60.
		tDb.putInt("wallet", 10);
		assertEquals("Asha Rao", ((EditText) page.findViewById(R.id.nameEditText)).getText().toString());
		assertEquals("9810000001", ((EditText) page.findViewById(R.id.mobileEditText)).getText().toString());
		assertEquals("asha@mail.example", ((EditText) page.findViewById(R.id.emailEditText)).getText().toString());
		assertEquals("Assam", ((Spinner) page.findViewById(R.id.stateSpinner)).getSelectedItem());
		assertEquals("Female", ((Spinner) page.findViewById(R.id.genderSpinner)).getSelectedItem());
		assertEquals("Graduate", ((Spinner) page.findViewById(R.id.qualificationSpinner)).getSelectedItem());
		assertEquals("Doctor", ((Spinner) page.findViewById(R.id.professionSpinner)).getSelectedItem());

		// the change-photo button opens the gallery, which hands back a picture
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40x30 PNG, so decoding the picked file yields a drawable.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getAbsolutePath();
		// Registered under "media", the authority of the content URI the pick result carries.
		Robolectric.setupContentProvider(Gallery.class, "media");
		page.findViewById(R.id.changePhoto).performClick();
		// The button starts a pick for result. Capturing its Intent lets the test answer that
		// exact request.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers RESULT_OK with the content URI. The page looks up the URI through
		// Gallery and gets the PNG's path.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertNotNull(((ImageView) page.findViewById(R.id.profilePhoto)).getDrawable());

		page.findViewById(R.id.dobEditText).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 4 is May. The field shows 12/5/1990: the page adds one to the
		// month and pads neither part.
		date.updateDate(1990, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener's work posted to the main looper before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("12/5/1990", ((EditText) page.findViewById(R.id.dobEditText)).getText().toString());

		page.findViewById(R.id.save).performClick();
		Dialog done = waitForDialog(R.id.tv2);
		assertEquals("Congratulations!! you have just earned 50 points. Refer your friends to download Custo and earn more.",
				text(done, R.id.tv2));
		assertEquals(60, tDb.getInt("wallet", 0));
		// The stored profile is joined with "@@" in this order: name, mobile, email, photo path,
		// state, gender, birth date, qualification, profession.
		assertEquals("Asha Rao@@9810000001@@asha@mail.example@@" + picture.getAbsolutePath() + "@@3@@2@@12/5/1990@@5@@4",
				new DatabaseAdapter(app).getProfileInfo("1"));
		// the server got the picture
		String image = new JSONObject(get("sd_webapi/capi.php?mobile=9810000001&deviceid=d9810000001"))
				.getJSONArray("userinfo").getJSONObject(0).getJSONObject("userdetails").getString("imageurl");
		// The server's image URL contains "uploads/" only after the save has sent the picture.
		assertTrue(image, image.contains("uploads/"));

		assertEquals("Refer Now", text(done, R.id.textView3));
		// The "Refer Now" action sits on the cancel view. Tapping it starts a chooser whose inner
		// text ends with this user's referral link.
		done.findViewById(R.id.cancel).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("refer.php?id=" + id));
	}

	@Test
	public void aPickedItemWithoutAFilePathKeepsThePhoto() {
		ProfilePage page = open();
		ImageView photo = page.findViewById(R.id.profilePhoto);
		Drawable before = photo.getDrawable();
		page.findViewById(R.id.changePhoto).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		// No provider serves this authority, so there is no cursor and no path to load.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, // a provider that answers no cursor
				new Intent().setData(Uri.parse("content://elsewhere/images/7")));
		// The photo view keeps the very same drawable object it had before the pick.
		assertSame(before, photo.getDrawable());
	}

	@Test
	public void saveShowsTheMessageAndActionOfEachStatus() throws Exception {
		signUp("9810000002");
		homeSync(); // the reward settings
		DatabaseAdapter db = new DatabaseAdapter(app);
		// The email is left empty, so the first save finds the profile incomplete.
		db.updateMyProfileInfo("Ravi", "9810000002", "", 1, "", 1, 1, 1, "1/1/1990");
		ProfilePage page = open();

		page.findViewById(R.id.save).performClick(); // no email: not complete (status 0)
		Dialog d = waitForDialog(R.id.tv2);
		assertEquals("You can earn 50 points by filling all the information in your profile.", text(d, R.id.tv2));
		// Only the OK button is offered for an incomplete profile.
		assertEquals(View.GONE, d.findViewById(R.id.cancel).getVisibility());
		d.findViewById(R.id.ok).performClick();

		((EditText) page.findViewById(R.id.emailEditText)).setText("ravi@mail.example");
		page.findViewById(R.id.save).performClick(); // complete, number not verified (status 2)
		d = waitForDialog(R.id.tv2);
		assertEquals("Thanks for updating your profile. You can claim 50 reward points if you verify your mobile number now.",
				text(d, R.id.tv2));
		assertEquals("Verify Now", text(d, R.id.textView3));
		assertEquals("Later", text(d, R.id.textView2));
		// Reads the user table through the static helper to check that status "2" was stored
		// locally.
		try (Cursor c = DatabaseAdapter.dh.getReadableDatabase().rawQuery("select profile_status from user", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("2", c.getString(0));
		}
		d.findViewById(R.id.ok).performClick();

		get("companyadmin/api/verifymobile1.php?userid=" + MainActivity.userId + "&mobile=9810000002");
		page.findViewById(R.id.save).performClick(); // points already given (status 3)
		d = waitForDialog(R.id.tv2);
		assertEquals("Your profile updated successfully", text(d, R.id.tv2));
		assertEquals(View.GONE, d.findViewById(R.id.cancel).getVisibility());
		// The wallet was never set in this test, and none of the three saves added points to it.
		assertEquals(0, tDb.getInt("wallet", 0));
	}

	@Test
	public void unreadableOrEmptyReplyShowsTryAgainLater() throws Exception {
		new DatabaseAdapter(app).updateMyProfileInfo("Ravi", "9810000003", "r@mail.example", 1, "", 1, 1, 1, "1/1/1990");
		MainActivity.userId = "987654"; // unknown to the server, which answers "fail"
		ProfilePage page = open();
		page.findViewById(R.id.save).performClick();
		// A "fail" reply leads to this alert after the progress box closes.
		assertEquals("Try again later", alertMessage());

		String path = AppConfigSettings.ushaWebServicersPath;
		// Binds a free port and closes it when the try block ends, so nothing listens there when
		// save runs.
		try (ServerSocket closed = new ServerSocket(0)) {
			AppConfigSettings.ushaWebServicersPath = "127.0.0.1:" + closed.getLocalPort() + "/companyadmin/api/";
		}
		try {
			page.findViewById(R.id.save).performClick(); // nothing listens there: an empty reply
			assertEquals("Try again later", alertMessage());
		} finally {
			// Restores the path so later tests reach the real server path again.
			AppConfigSettings.ushaWebServicersPath = path;
		}
	}
}
