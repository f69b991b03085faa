/*
 * Opens the app's two web-page activities with chosen extras and drives them through Robolectric's
 * ShadowWebView, so nothing is fetched. Each test builds a page, reads its title and last loaded
 * URL, and calls the WebViewClient's callbacks directly as the WebView would. The tests cover
 * titles per page key, back navigation through the history, the try-again page after a load error,
 * links that close a page and change the wallet, and which links the notification page refuses.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quareto.custobuyerapp.internal.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends ServerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final String claimUrl = "http://" + System.getProperty("custo.domain") + "companyadmin/claim_form/index.php?userid=31";

	/**
	 * The "page" extra chooses the title and the "url" extra is the link that gets loaded.
	 */
	private TermConditionWebview page(String page, String url) {
		Intent i = new Intent(app, TermConditionWebview.class).putExtra("page", page).putExtra("url", url);
		return Robolectric.buildActivity(TermConditionWebview.class, i).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
	}

	/** The page's WebViewClient, told what the WebView would tell it. */
	private static WebViewClient client(WebView web) {
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void aPageOpensItsLinkUnderItsTitleAndBackWalksItsHistory() {
		TermConditionWebview claim = page("claim", claimUrl);
		assertEquals("Claim", title(claim));
		assertEquals(claimUrl, shadowOf(claim.web).getLastLoadedUrl());
		// With two history entries, the first back press moves the WebView back to the form. Only
		// the second press, with no history left, finishes the activity.
		shadowOf(claim.web).pushEntryToHistory(claimUrl); // the WebView's history: the form, then a page it links to
		shadowOf(claim.web).pushEntryToHistory(claimUrl + "&step=2");
		claim.onBackPressed();
		assertEquals(claimUrl, claim.web.getUrl());
		assertFalse(claim.isFinishing());
		claim.onBackPressed();
		assertTrue(claim.isFinishing());

		assertEquals("My Bookings", title(page("my_booking", claimUrl)));
		assertEquals("Event", title(page("Event", claimUrl)));
		// Built with no extras, the page falls back to the Terms & Conditions title, and back
		// finishes it at once.
		TermConditionWebview terms = Robolectric.buildActivity(TermConditionWebview.class).setup().get();
		assertEquals("Terms & Conditions", title(terms));
		terms.onBackPressed();
		assertTrue(terms.isFinishing());
	}

	@Test
	public void aLoadErrorShowsTryAgainWhoseLinkReloadsThePage() {
		TermConditionWebview claim = page("claim", claimUrl);
		// A host lookup error swaps in the bundled try-again page, with the fragment shown.
		client(claim.web).onReceivedError(claim.web, WebViewClient.ERROR_HOST_LOOKUP, "offline", claimUrl);
		assertEquals("file:///android_asset/tryagain.html#dashbaord_page", shadowOf(claim.web).getLastLoadedUrl());
		assertTrue(client(claim.web).shouldOverrideUrlLoading(claim.web, "file:///android_asset/reload")); // the tapped link itself is not loaded
		// The page's own URL is loaded again, and the activity stays open.
		assertEquals(claimUrl, shadowOf(claim.web).getLastLoadedUrl());
		assertFalse(claim.isFinishing());
	}

	@Test
	public void surveyAndBookingLinksCloseThePage() {
		// Worked numbers: the wallet starts at 30 and reads 5 after the survey-done link, a drop
		// of 25.
		new TinyDB(app).putInt("wallet", 30);
		TermConditionWebview survey = page("Survey", claimUrl);
		client(survey.web).shouldOverrideUrlLoading(survey.web, claimUrl + "&surveydone=1");
		assertTrue(survey.isFinishing());
		assertEquals(5, new TinyDB(app).getInt("wallet", 0));

		TermConditionWebview booking = page("book_now", claimUrl);
		assertEquals("Book Now", title(booking));
		// The booking-success link closes the page with result code 2 and the MESSAGE extra
		// "success".
		client(booking.web).shouldOverrideUrlLoading(booking.web, "http://127.0.0.1/bookingsuccess");
		assertTrue(booking.isFinishing());
		assertEquals(2, shadowOf(booking).getResultCode());
		assertEquals("success", shadowOf(booking).getResultIntent().getStringExtra("MESSAGE"));
	}

	private NotificationWebview notificationPage(String link) {
		Intent i = new Intent(app, NotificationWebview.class).putExtra("web_link", link);
		return Robolectric.buildActivity(NotificationWebview.class, i).setup().get();
	}

	@Test
	public void theNotificationPageOpensWebLinksOnlyAndClosesOnSurveyDone() {
		String deal = "http://" + System.getProperty("custo.domain") + "offer/deal/1";
		NotificationWebview page = notificationPage(deal);
		WebView web = (WebView) page.findViewById(R.id.notificationWebView);
		assertEquals(deal, shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		for (String other : new String[]{"", "scratch", "file:///android_asset/custo_terms.html", "http://"}) {
			assertTrue(other, notificationPage(other).isFinishing());
		}

		new TinyDB(app).putInt("wallet", 30);
		// On the notification page, the survey-done marker closes the page and changes the wallet
		// from 30 to 5, just as on the Survey page.
		client(web).shouldOverrideUrlLoading(web, deal + "?surveydone");
		assertTrue(page.isFinishing());
		assertEquals(5, new TinyDB(app).getInt("wallet", 0));
	}
}
