package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Fixtures of the warranty tests: a user and warranties on the server stand-in, stored locally as
 * the home screen's sync stores them.
 */
public abstract class WarrantyTestBase extends ServerTest {

	Application app;
	TinyDB tDb;
	String userId;

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		DatabaseAdapter.dh = null;
		tDb = new TinyDB(app);
		MainActivity.tDb = tDb;
		MainActivity.dQuery = new DatabaseAdapter(app);
		MainActivity.warrantyManager = new WarrantyManager();
		MainActivity.productCategoryList.clear();
		MainActivity.parseSyncDataXml(app);
		WarrantyTabsActivity.refreshList = 0;
	}

	static String http(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("custo.domain") + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** A user signed up on the server with this mobile number, stored as the app's user. */
	void signUp(String mobile) throws Exception {
		JSONObject reply = new JSONObject(http("sd_webapi/capi.php?name=Tester&mobile=" + mobile, null));
		userId = reply.getJSONArray("userinfo").getJSONObject(0).getString("userdid");
		MainActivity.userId = userId;
		tDb.putString("user_id", userId);
		tDb.putString("mobile_no", mobile);
	}

	/** A warranty saved on the server and stored locally as the sync stores it; returns its id. */
	int warranty(String companyId, String catId, String name, String dop, String months, String createdBy) throws Exception {
		String form = "warranty_id=0&customer_id=" + userId + "&Manufacturer_id=" + companyId + "&category_id=" + catId
				+ "&date_of_purchase=" + dop + "&Warranty_Months=" + months + "&type=" + createdBy
				+ "&product_sub_cat_nameother=" + URLEncoder.encode(name, "UTF-8") + "&company_others=Acme&Price=1000";
		int id = Integer.parseInt(http("sd_webapi/warranty1.php", form));
		MainActivity.dQuery.AddNewPurchaseInSqllite(id, companyId, catId, "", "", "", name, name, "Acme", "", "", "",
				"", "", "", dop, months, "1000", "", "", "", "", dop, createdBy, "", "");
		return id;
	}

	/** What the home screen's sync does after storing: the shared list read from SQLite. */
	void sync() {
		MainActivity.dQuery.readWarrantyFromSqliteAndManipulateLocally(tDb);
	}

	void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits until a popup shows this message (tv2), and returns it. */
	static Dialog waitForPopup(String text) throws InterruptedException {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv2) != null && text.equals(message(ShadowDialog.getLatestDialog())));
		return ShadowDialog.getLatestDialog();
	}

	/** Transfer Warranty, this number typed and OK pressed; returns the number field. */
	static EditText transfer(Activity screen, String number) {
		click(screen, "Transfer Warranty");
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText field = ask.findViewById(R.id.numberTextView);
		field.setText(number);
		ask.findViewById(R.id.ok).performClick();
		return field;
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv2)).getText().toString();
	}

	/** Clicks the view showing this text. */
	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null || !v.isShown()) throw new AssertionError("no view shows " + text);
		v.performClick();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Starts the activity that was last started from the app, as Android would. */
	static <T extends Activity> T open(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + next);
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
