/*
 * Covers sign-up through Signup_Custo. A valid name and number store the user in TinyDB and in the
 * app database and open home. A number the server already knows takes its profile from the reply.
 * Wrong fields and offline are refused, an unreadable reply stores nothing, and the terms link
 * opens the bundled page. The file also holds static helpers: await polls the main looper, server
 * and page make direct HTTP calls, awaitTasks waits for the AsyncTask serial executor, and rows
 * reads wartydb on its own connection. ScratchCardTest uses page.
 */
package com.quareto.custobuyerapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends ServerTest {

	/** Idles the main looper until the condition holds (background work has ended), at most 60 s. */
	static void await(BooleanSupplier done) {
		// The deadline is 60 s. The method throws AssertionError itself and wraps an interrupt in
		// RuntimeException, so callers need no throws clause.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the server stand-in directly (test fixtures); a form makes it a POST. */
	static String server(String pathAndQuery, String form) throws Exception {
		// Only spaces are encoded, as %20. Every other character in the path and query is sent as
		// written.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("custo.domain")
				+ pathAndQuery.replace(" ", "%20")).openConnection();
		if (form != null) {
			// setDoOutput makes HttpURLConnection send a POST with the form as a UTF-8 body. With
			// a null form the call stays a GET.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws IOException on an error status, so a refused fixture call fails
		// the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Fetches a page the app opens: its body, or "HTTP <code>" when not 200. */
	static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The response code is read twice, but the connection caches it, so only one request is
		// made.
		return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
				: "HTTP " + c.getResponseCode();
	}

	/** Waits until the AsyncTasks queued so far have run their background part. */
	static void awaitTasks() {
		AtomicBoolean done = new AtomicBoolean();
		// The marker task queues behind the tasks already on the serial executor, which runs them
		// one at a time in order. So done is set only after their background parts have finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		await(done::get);
	}

	/** Rows of a query on the app's database (on a connection of its own), as "a|b|..." lines. */
	static String rows(String sql, String... args) {
		StringBuilder b = new StringBuilder();
		// The app's wartydb file in its database directory.
		String file = RuntimeEnvironment.getApplication().getDatabasePath("wartydb").getPath();
		// Opened read-only on a separate connection. Try-with-resources closes both the cursor and
		// the database.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				// Columns are joined with | and each row ends in a newline, so title and company
				// give "Welcome to Custo|Custo\n". A null column is appended as "null".
				for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
				b.append('\n');
			}
		}
		return b.toString();
	}

	@Before
	public void freshDatabase() {
		// Cleared before each test because the field is static and would otherwise carry over from
		// the previous test.
		DatabaseAdapter.dh = null;
	}

	private Signup_Custo proceed(String name, String mobile) {
		// Each call builds a fresh sign-up screen, so the error checks in one test do not affect
		// each other.
		Signup_Custo s = Robolectric.buildActivity(Signup_Custo.class).setup().get();
		((EditText) s.findViewById(R.id.edName)).setText(name);
		EditText m = (EditText) s.findViewById(R.id.editText1);
		m.setText(mobile);
		m.requestFocus();
		shadowOf(s).setCurrentFocus(m); // the field being typed in, as the device reports it
		s.findViewById(R.id.ProceedButton).performClick();
		return s;
	}

	@Test
	public void signUpStoresTheUserAndOpensHome() {
		Signup_Custo s = proceed("Asha Rao", "9800000101");
		// Proceeding ends in a started activity once the reply has been handled. Home must be that
		// activity, and sign-up must be finishing.
		await(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		TinyDB db = new TinyDB(s);
		// The stored user id must be all digits.
		assertTrue(db.getString("user_id").matches("[0-9]+"));
		assertEquals("9800000101", db.getString("mobile_no"));
		String card = db.getString("firsttime_scratch_id");
		// The welcome scratch card is stored twice: in scratch_card and as a scratch row in
		// local_notification_usha, both with the same id.
		assertEquals("Welcome to Custo|Custo\n", rows("select title, company_name from scratch_card where scratch_card_id=?", card));
		assertEquals("Scratch Card|Welcome to Custo\n",
				rows("select type, title from local_notification_usha where comp_id=? and root_type='scratch'", card));
		// Sign-up also leaves a single warranty row: robolectric with 12 months.
		assertEquals("robolectric|12\n", rows("select UserFilledProductName, warranty_months from warranty"));

		Robolectric.buildActivity(SplshScreen.class).setup();
		// Advances the looper clock 3 s so the splash screen's delayed start of home runs.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// the name from the reply shows in the home screen's drawer header (offline: no sync) and on the profile
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View header = ((NavigationView) Robolectric.buildActivity(MainActivity.class, home).setup().get()
				.findViewById(R.id.nvView)).getHeaderView(0);
		assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.userName)).getText().toString());
		// Tapping the drawer header opens the profile screen, which shows the same name.
		header.performClick();
		ProfilePage profile = Robolectric.buildActivity(ProfilePage.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals("Asha Rao", ((EditText) profile.findViewById(R.id.nameEditText)).getText().toString());
	}

	@Test
	public void aKnownNumberGetsItsProfileFromTheReply() throws Exception {
		// Registers the number first, with the full name Ravi Kumar and a different device id, so
		// the sign-up meets a known user.
		server("sd_webapi/capi.php?mobile=9800000102&name=Ravi Kumar&deviceid=old", null);
		Signup_Custo s = proceed("Ravi", "9800000102");
		await(() -> shadowOf(s).peekNextStartedActivity() != null);
		// The stored profile holds the server's full name, not the typed "Ravi".
		assertEquals("Ravi Kumar@@", new DatabaseAdapter(s).getProfileInfo("2"));
		assertEquals("9800000102", new TinyDB(s).getString("mobile_no"));
	}

	@Test
	public void wrongEntriesAndOfflineAreRefused() {
		// Each wrong entry puts an error on its field: an empty name, an empty mobile, and then
		// 7-digit and 11-digit numbers.
		Signup_Custo s = proceed("", "9800000103");
		assertEquals("Enter Name", ((EditText) s.findViewById(R.id.edName)).getError().toString());
		EditText mobile = (EditText) proceed("Asha", "").findViewById(R.id.editText1);
		assertEquals("Enter Mobile no", mobile.getError().toString());
		for (String wrong : new String[]{"9800103", "98000001031"}) {
			mobile = (EditText) proceed("Asha", wrong).findViewById(R.id.editText1);
			assertEquals("Please provide correct Mobile Number", mobile.getError().toString());
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, proceeding shows the offline toast. After a second of looper
		// time no activity has started and no user_id is stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		proceed("Asha", "9800000103");
		assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", new TinyDB(RuntimeEnvironment.getApplication()).getString("user_id"));
	}

	@Test
	public void anUnreadableReplyStoresNoUserAndStaysOnSignUp() throws Exception {
		// a server that answers 200 with a page that is not the sign-up reply (e.g. a proxy's page)
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with an HTML page instead of the JSON sign-up reply.
		other.createContext("/", ex -> {
			byte[] page = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		other.start();
		String path = AppConfigSettings.webServicersPath;
		// Points the app's web service path at this server. The finally block restores it and
		// stops the server so later tests reach the StubServer again.
		AppConfigSettings.webServicersPath = "127.0.0.1:" + other.getAddress().getPort() + "/sd_webapi/";
		try {
			Signup_Custo s = proceed("Asha", "9800000104");
			// A reply that cannot be read ends in the try-later toast. No activity starts and no
			// user id is stored.
			await(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
			ShadowLooper.idleMainLooper();
			assertNull(shadowOf(s).getNextStartedActivity());
			assertEquals("", new TinyDB(s).getString("user_id"));
		} finally {
			AppConfigSettings.webServicersPath = path;
			other.stop(0);
		}
	}

	@Test
	public void theTermsLinkOpensTheBundledTerms() {
		Signup_Custo s = Robolectric.buildActivity(Signup_Custo.class).setup().get();
		// The terms link opens TermConditionWebview, which loads the custo_terms.html asset from
		// the app.
		s.findViewById(R.id.msgterm2).performClick();
		Intent terms = shadowOf(s).getNextStartedActivity();
		assertEquals(TermConditionWebview.class.getName(), terms.getComponent().getClassName());
		TermConditionWebview page = Robolectric.buildActivity(TermConditionWebview.class, terms).setup().get();
		assertEquals("file:///android_asset/custo_terms.html",
				shadowOf(page.web).getLastLoadedUrl());
	}
}
