package com.quareto.custobuyerapp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixtures of the notification, scratch card, coupon and club tests: a user signed up, given
 * warranties and synced by the home screen, through the app's own code against the server
 * stand-in.
 */
final class NotificationFixtures {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Drops the app's static database helper, so that the next test opens its own database. */
	static void freshDatabase() {
		if (DatabaseAdapter.dh != null) DatabaseAdapter.dh.close();
		DatabaseAdapter.dh = null;
	}

	/**
	 * Signs up a user (welcome scratch card), registers one warranty with each company (the server
	 * gives cards and coupons for them) and runs the home screen's sync. Returns the user id.
	 */
	static String signUpAndSync(String mobile, String... companies) throws Exception {
		Application app = app();
		Signup_Custo.parseData(KeeperServerInterface.signupApi("mobile=" + mobile + "&name=Tester", app), app);
		String userId = new TinyDB(app).getString("user_id");
		MainActivity.userId = userId;
		for (String company : companies) {
			String[] cat = company.equals("11") ? new String[]{"4", "401"} : new String[]{"3", "301"};
			KeeperServerInterface.createPurchaseOnServer("0", company, cat[0], cat[1], "", "M1", "S1", "B1",
					"2024-05-01", "12", "15000", "", "", "", "", "", "Shop", "", "", "", "");
		}
		ServerTest.homeSync();
		return userId;
	}

	/** Waits for the app's AsyncTasks queued so far, then runs what they posted to the main thread. */
	static void settle() throws Exception {
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(30, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Lets time pass on the main thread until the condition holds: image loaders work on their own
	 * threads and hand results on after a delay of the (paused) clock.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
