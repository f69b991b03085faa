/*
 * Tests the complaint form, UserCompalinPage, against the server from end to end. Some device
 * services are replaced. DeviceGeocoder answers every address lookup with a list the test sets.
 * DeviceMediaStore gives the camera flow a content uri backed by a file. StreamingContentResolver
 * makes images open as streams. freshDatabase resets the static database helper and these static
 * lists before each test. Each test signs in with signIn, syncs the companies with homeSync, and
 * only then opens the form with open. It then drives the form and checks popups, toasts, posted
 * notifications, and the rows left in complaint_user_table.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.custobuyerapp.bean.Warranty;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * DeviceGeocoder applies to every test. The camera test also registers StreamingContentResolver in
 * its own Config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ComplaintTest.DeviceGeocoder.class)
public class ComplaintTest extends ServerTest {

	/** The device's Geocoder: every lookup answers with the addresses the test put in here. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so a test can set it before the form looks up an address. freshDatabase replaces
		 * it with a new empty list, and an empty list gives every lookup no result.
		 */
		static List<Address> here = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns the same list object each time.
			return here;
		}
	}

	/** The device's media store: MediaStore.scanFile gives a file a content uri (files.get(id - 1)). */
	public static class DeviceMediaStore extends ContentProvider {
		/**
		 * Uri ids are 1-based positions in this list: id n maps to files.get(n - 1). Both call and
		 * insert append first and then use the new size as the id.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			files.add(new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The file name uses the size before the add and the uri uses the size after. The
			// first insert makes "media-0" with id 1, which is files.get(0).
			files.add(new File(getContext().getCacheDir(), "media-" + files.size()));
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining overrides give fixed answers: no cursor, image/jpeg for every uri, and one
		 * row changed for every update or delete.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 1;
		}
	}

	/**
	 * Robolectric's legacy ImageDecoder reads no file descriptor at SDK 35, so the device's image files
	 * open for ImageView as streams, which it does read.
	 */
	@Implements(ContentResolver.class)
	public static class StreamingContentResolver extends ShadowContentResolver {
		@Implementation
		protected AssetFileDescriptor openAssetFileDescriptor(Uri uri, String mode, CancellationSignal signal)
				throws FileNotFoundException {
			throw new FileNotFoundException(uri + " opens as a stream");
		}
	}

	/**
	 * The Robolectric application shared by the database adapter, TinyDB and the system services
	 * used below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() {
		// dh is static, so it is cleared here and rebuilt by the adapter created next; otherwise
		// one test's rows would reach the next.
		DatabaseAdapter.dh = null;
		new DatabaseAdapter(app);
		// Replaced with a new list, not cleared: mapButtonFillsTheAddressFromTheGeocoder assigns a
		// fixed-size Arrays.asList, on which clear would throw.
		DeviceGeocoder.here = new ArrayList<>();
		DeviceMediaStore.files.clear();
	}

	/** Signs a user up on the server as Signup_Custo does, and keeps it as the app's user. */
	private String signIn(String mobile) throws Exception {
		// Calls the server's sign-up and reads the new id from userinfo[0].userdid.
		String reply = KeeperServerInterface.signupApi("mobile=" + mobile + "&name=Asha", app);
		String id = new JSONObject(reply).getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		TinyDB tDb = new TinyDB(app);
		// The id is kept both in TinyDB and in the static MainActivity.userId.
		// submitNeedsAComplaint... changes only the TinyDB copy and lexcomplyFills... changes only
		// the static one.
		tDb.putString("user_id", id);
		tDb.putString("mobile_no", mobile);
		MainActivity.userId = id;
		return id;
	}

	/** Opens the form as a tie-up warranty's complaint item does. */
	private UserCompalinPage open(String id, String name) {
		// page 1 with a company id, name and logo is the tie-up entry. The logo URL is built from
		// the custo.domain system property.
		Intent i = new Intent(app, UserCompalinPage.class);
		i.putExtra("page", 1);
		i.putExtra("company_id", id);
		i.putExtra("company_name", name);
		i.putExtra("company_logo", "http://" + System.getProperty("custo.domain") + "images/logo.png");
		return Robolectric.buildActivity(UserCompalinPage.class, i).setup().get();
	}

	/**
	 * Polls for up to 20 seconds. Each round idles the main looper for 10 ms so that posted
	 * callbacks run, and sleeps 5 ms so that background work can move on. It fails the test on
	 * timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when there is no dialog or it has no tv2 view, so waitFor can poll before the
	 * popup appears without a NullPointerException.
	 */
	private static String popupText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null ? null : (TextView) d.findViewById(R.id.tv2);
		return text == null ? null : text.getText().toString();
	}

	/**
	 * Reads android.R.id.message, the text of a standard AlertDialog, unlike the custom tv2 view
	 * that popupText reads.
	 */
	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * A connected Wi-Fi network means online. A null active network means offline.
	 */
	private void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The complaint rows the app stored for this mobile number. */
	private List<ContentValues> stored(String mobile) {
		List<ContentValues> rows = new ArrayList<>();
		try (Cursor c = DatabaseAdapter.dh.getReadableDatabase()
				.rawQuery("select * from complaint_user_table where mobile = ?", new String[]{mobile})) {
			while (c.moveToNext()) {
				ContentValues v = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, v);
				rows.add(v);
			}
		}
		return rows;
	}

	@Test
	public void addressRowShowsOnlyForCompaniesWithLocationFlag() throws Exception {
		signIn("9811100001");
		homeSync(); // the companies

		UserCompalinPage withAddress = open("13", "Sunbeam Appliances");
		assertEquals(View.VISIBLE, withAddress.findViewById(R.id.addressRl).getVisibility());
		assertEquals(View.GONE, withAddress.findViewById(R.id.compDetail).getVisibility());
		// The mobile field starts with the number given to signIn.
		assertEquals("9811100001", ((EditText) withAddress.findViewById(R.id.mobileVlaue)).getText().toString());

		// Company 14 hides the address row.
		assertEquals(View.GONE, open("14", "Nova Mobiles").findViewById(R.id.addressRl).getVisibility());
	}

	@Test
	public void submitStoresTheComplaintNotifiesClosesAndHomeSyncUpdatesItsStatus() throws Exception {
		signIn("9811100002");
		homeSync(); // the companies
		UserCompalinPage a = open("13", "Sunbeam Appliances");
		// The typed number replaces the signed-in one, so the stored row must carry the typed
		// number.
		type(a, R.id.mobileVlaue, "9822200002");
		type(a, R.id.address, "4 Hill Street, Pune");
		type(a, R.id.complaint, "The fan stopped working");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);

		assertEquals("Your Complaint Submitted Successfully", ShadowToast.getTextOfLatestToast());
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals("Sunbeam Appliances - Support Ticket", posted.get(posted.size() - 1).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(stored("9811100002").isEmpty());
		ContentValues row = stored("9822200002").get(0);
		assertEquals("The fan stopped working", row.getAsString("query"));
		assertEquals("4 Hill Street, Pune", row.getAsString("address"));
		assertEquals("UnResolved", row.getAsString("status"));
		assertEquals("13", row.getAsString("company_id"));
		// Right after submitting, complaint_status is "1". The next homeSync replaces it with the
		// server's "Open".
		assertEquals("1", row.getAsString("complaint_status"));
		// query_id is the id the server gave the complaint, so it must be positive.
		assertTrue(row.getAsInteger("query_id") > 0);

		homeSync();
		assertEquals("Open", stored("9822200002").get(0).getAsString("complaint_status"));
	}

	@Test
	public void normalFlowNamesAnUnnamedProductByItsCategoryAndNeedsNoHiddenAddress() throws Exception {
		signIn("9811100008");
		homeSync(); // the companies and the sign-up warranty
		// the company this flow uses, without a location flag
		new DatabaseAdapter(app).insertCompany("10", "Northwind", "", "", "", "1", "0", "", "", "", "", "", "", "", "",
				"", "", "", "");
		// Takes the first warranty that the sync loaded. Setting its name to null makes the form
		// fall back to the category name.
		Warranty w = MainActivity.warrantyManager.myWarrantyList.get(0);
		w.UserFilledProductName = null;
		// page 0 with "index" passed as a string, not an int, opens the form for that warranty.
		UserCompalinPage a = Robolectric.buildActivity(UserCompalinPage.class,
				new Intent(app, UserCompalinPage.class).putExtra("page", 0).putExtra("index", "0")).setup().get();
		assertEquals(w.categoryName, ((TextView) a.findViewById(R.id.prodName)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.addressRl).getVisibility());
		type(a, R.id.complaint, "No sound");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
	}

	@Test
	public void submitNeedsAComplaintAndReportsOfflineAndServerErrors() throws Exception {
		signIn("9811100003");
		homeSync(); // the companies
		UserCompalinPage a = open("15", "Vistara Electronics");
		// With an empty complaint, the form shows a toast and sets an error on the field, and
		// opens no new dialog.
		a.findViewById(R.id.submit).performClick();
		assertEquals("Please write your complaint", ShadowToast.getTextOfLatestToast());
		assertNotNull(((EditText) a.findViewById(R.id.complaint)).getError());
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the home screen's, closed

		type(a, R.id.complaint, "Screen flickers");
		online(false);
		// Offline, the submit shows the internet popup.
		a.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.internet_message), popupText());
		online(true);

		// An id the server rejects makes the submit show the server-error popup. The activity
		// stays open and nothing is stored.
		new TinyDB(app).putString("user_id", "424242"); // a user the server does not know
		UserCompalinPage rejected = open("15", "Vistara Electronics");
		type(rejected, R.id.complaint, "Screen flickers");
		rejected.findViewById(R.id.submit).performClick();
		waitFor(() -> app.getString(R.string.server_error).equals(popupText()));
		assertFalse(rejected.isFinishing());
		assertTrue(stored("9811100003").isEmpty());
	}

	@Test
	public void lexcomplyFillsCompanyAndRoleSpinnersAndSendsTheChosenRole() throws Exception {
		signIn("9811100004");
		homeSync(); // the companies
		UserCompalinPage a = open("12", "Lexcomply");
		Spinner companies = a.findViewById(R.id.spinnerComapnyType), roles = a.findViewById(R.id.spinnerJobType);
		// The role spinner is filled after the form opens, so the test waits for its two entries
		// before reading any adapter.
		waitFor(() -> roles.getAdapter() != null && roles.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.compDetail).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.userType).getVisibility());
		assertEquals(3, companies.getAdapter().getCount());
		assertEquals("Auditor", roles.getAdapter().getItem(1));

		// Choosing the third company reloads the roles to the single "Tax Advisor", which also
		// lands in the field userRole.
		companies.setSelection(2);
		waitFor(() -> roles.getAdapter().getCount() == 1 && "Tax Advisor".equals(a.userRole));
		type(a, R.id.complaint, "Need a GST filing review");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		ContentValues row = stored("9811100004").get(0);
		assertEquals("Open", row.getAsString("status"));
		assertEquals("service_based", row.getAsString("complaint_type"));
		// The chosen spinner company, 502, is stored next to the complaint, together with its name
		// and the role.
		assertEquals("502", row.getAsString("crm_companyid"));
		assertEquals("Lexcomply Tax Desk", row.getAsString("crm_company_name"));
		assertEquals("Tax Advisor", row.getAsString("user_role"));

		MainActivity.userId = "424242"; // the server has no roles for an unknown user: empty reply
		UserCompalinPage none = open("12", "Lexcomply");
		// Once the empty reply arrives, the company detail row goes from visible to GONE.
		waitFor(() -> none.findViewById(R.id.compDetail).getVisibility() == View.GONE);
		assertEquals(View.GONE, none.findViewById(R.id.userType).getVisibility());
	}

	@Test
	@Config(shadows = {DeviceGeocoder.class, StreamingContentResolver.class})
	public void cameraPhotoIsCroppedSquareShownAndSentWithTheComplaint() throws Exception {
		signIn("9811100005");
		homeSync(); // the companies
		// Registers DeviceMediaStore under the media authority, so the camera's output uri
		// resolves to one of its files.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		UserCompalinPage a = open("13", "Sunbeam Appliances");
		ShadowActivity screen = shadowOf(a);
		a.findViewById(R.id.takePhoto1).performClick();

		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri asked = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
				DeviceMediaStore.files.get((int) ContentUris.parseId(asked) - 1));
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop reads the file at the static imgPath and asks for a 1:1 aspect.
		assertEquals(Uri.fromFile(new File(UserCompalinPage.imgPath)), crop.intent.getData());
		assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 480 by 480 square where the crop was told to write.
		ImageIO.write(new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		assertNotNull(((ImageView) a.findViewById(R.id.photo)).getDrawable());

		type(a, R.id.complaint, "Cracked front panel");
		a.findViewById(R.id.submit).performClick();
		waitFor(a::isFinishing);
		String id = stored("9811100005").get(0).getAsString("query_id");
		BufferedImage sent = ImageIO.read(new URL("http://" + System.getProperty("custo.domain")
				+ "uploads/complaint-" + id + ".png"));
		// The uploaded image, named after the complaint's query_id, must be 200 by 200, although
		// the crop was 480 by 480.
		assertEquals(Arrays.asList(200, 200), Arrays.asList(sent.getWidth(), sent.getHeight()));
	}

	@Test
	public void mapButtonFillsTheAddressFromTheGeocoder() throws Exception {
		signIn("9811100006");
		homeSync(); // the companies
		Address here = new Address(Locale.getDefault());
		here.setAddressLine(0, "12 Lake Road");
		here.setAddressLine(1, "Pune 411001");
		// Fixed-size list with two address lines. The form joins them with ", ".
		DeviceGeocoder.here = Arrays.asList(here);
		UserCompalinPage a = open("13", "Sunbeam Appliances");
		EditText address = a.findViewById(R.id.address);
		a.findViewById(R.id.mapImage).performClick();
		// A progress alert is shown while the lookup runs.
		assertTrue(alertText().startsWith("Fetching address of this place"));
		waitFor(() -> address.getText().toString().equals("12 Lake Road, Pune 411001"));
	}

	@Test
	public void failedAddressLookupKeepsTheTypedAddressAndOfflineSaysSo() throws Exception {
		signIn("9811100007");
		homeSync(); // the companies
		UserCompalinPage a = open("13", "Sunbeam Appliances");
		type(a, R.id.address, "4 Hill Street");
		a.findViewById(R.id.mapImage).performClick();
		// The counter is 1 while the lookup runs and returns to 0 when it ends. The geocoder list
		// is empty, so the lookup finds nothing and the typed text stays.
		assertEquals(1, a.addressFetchInProgress);
		waitFor(() -> a.addressFetchInProgress == 0);
		assertEquals("4 Hill Street", ((EditText) a.findViewById(R.id.address)).getText().toString());

		online(false);
		a.findViewById(R.id.mapImage).performClick();
		// Offline, the map button only shows an alert asking for a typed address.
		assertTrue(alertText().startsWith("No Internet. Please write address"));
		online(true);
	}
}
