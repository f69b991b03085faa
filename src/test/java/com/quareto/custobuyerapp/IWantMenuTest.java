/*
 * Tests the IWant screen's menu. The purchase messages item reads the SMS inbox, and the claim and
 * terms items open a web page screen. Inbox is a ContentProvider registered under the sms
 * authority. It serves the rows in its static messages list and records every cursor it returns,
 * so a test can count the reads and check that each cursor was closed. iWantWithInbox must run
 * before any read, since it resets both lists and registers the provider.
 */
package com.quareto.custobuyerapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.quareto.custobuyerapp.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IWant menu's purchase messages, claim and terms. */
@RunWith(RobolectricTestRunner.class)
public class IWantMenuTest extends ServerTest {

	/** The device's SMS inbox: _id, address, body, read, date, type. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static, so the test and the provider instance Robolectric creates share the same rows,
		 * each matching the six columns below.
		 */
		static final List<Object[]> messages = new ArrayList<>();
		/**
		 * Every cursor returned, kept so the tests can check that the screen closes each one.
		 */
		static final List<Cursor> given = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are ignored, so every query returns all
			// stored messages.
			MatrixCursor c = new MatrixCursor(new String[]{"_id", "address", "body", "read", "date", "type"});
			for (Object[] m : messages) c.addRow(m);
			given.add(c);
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Every fake message carries this time in epoch milliseconds, so the order date shown in the
	 * list is fixed.
	 */
	private static final long MARCH_15_2024_NOON_UTC = 1710504000000L;

	private IWant iWantWithInbox(Object[]... messages) {
		Inbox.messages.clear();
		Inbox.given.clear();
		for (Object[] m : messages) Inbox.messages.add(m);
		Robolectric.setupContentProvider(Inbox.class, "sms");
		return Robolectric.buildActivity(IWant.class,
				new Intent(RuntimeEnvironment.getApplication(), IWant.class)).setup().get();
	}

	private static Object[] sms(int id, String from, String body) {
		// Every message is marked with read and type both 1 and shares the fixed timestamp.
		return new Object[]{id, from, body, "1", MARCH_15_2024_NOON_UTC, "1"};
	}

	@Test
	public void purchaseMessagesListTheShopsOrderMessages() {
		IWant screen = iWantWithInbox(
				sms(1, "DM-AMAZON", "Your order for Nova X2 Smartphone is successfully placed and confirmed."),
				sms(2, "VM-BANK", "Your order for a loan is successfully confirmed"),
				sms(3, "DM-AMAZON", "Your order for a cap is successfully placed and shipped."),
				sms(4, "FLIPKART", "Order received: Vistara Slim 14 Laptop with order id 42"));
		shadowOf(screen).clickMenuItem(R.id.purchaseMessage);
		Intent next = shadowOf(screen).getNextStartedActivity();
		SmsActivity messages = Robolectric.buildActivity(SmsActivity.class, next).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listViewSmsId);
		// Only two of the four messages become rows: the bank's message and the third message are
		// left out.
		assertEquals(2, list.getAdapter().getCount());
		View amazon = list.getAdapter().getView(0, null, list);
		// Product names are shown upper-cased, and the test trims the padding around them.
		assertEquals("NOVA X2 SMARTPHONE", text(amazon, R.id.textViewGenSetNameId).trim());
		assertEquals("Order  Date  :  15/03/2024", text(amazon, R.id.textViewFromDateId));
		assertEquals("VISTARA SLIM 14 LAPTOP", text(list.getAdapter().getView(1, null, list),
				R.id.textViewGenSetNameId).trim());
		assertEquals(2, Inbox.given.size()); // read by the menu, then by the list
		// Each cursor handed out must have been closed.
		for (Cursor c : Inbox.given) assertTrue(c.isClosed());
	}

	@Test
	public void noOrderMessageSaysSo() {
		IWant screen = iWantWithInbox(sms(1, "VM-BANK", "Order received for your cheque book"));
		shadowOf(screen).clickMenuItem(R.id.purchaseMessage);
		assertEquals("No Message Found  !", ShadowToast.getTextOfLatestToast());
		// With no matching message, the screen only shows a toast and starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void claimAndTermsOpenTheirPages() {
		// The claim URL is built from this static user id.
		MainActivity.userId = "77";
		IWant screen = iWantWithInbox();
		shadowOf(screen).clickMenuItem(R.id.claim);
		TermConditionWebview claim = Robolectric.buildActivity(TermConditionWebview.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Claim", ((TextView) claim.findViewById(R.id.textView1)).getText().toString());
		// The claim page is the configured prefix and domain with the user id appended.
		assertEquals(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain
						+ "companyadmin/claim_form/index.php?userid=77",
				shadowOf((WebView) claim.findViewById(R.id.notificationWebView)).getLastLoadedUrl());

		shadowOf(screen).clickMenuItem(R.id.tc);
		TermConditionWebview terms = Robolectric.buildActivity(TermConditionWebview.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.textView1)).getText().toString());
		// Terms load a bundled asset file and not a server page.
		assertEquals("file:///android_asset/custo_terms.html",
				shadowOf((WebView) terms.findViewById(R.id.notificationWebView)).getLastLoadedUrl());
	}
}
