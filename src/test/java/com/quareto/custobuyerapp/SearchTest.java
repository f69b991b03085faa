/*
 * Drives the search screen IWant against the StubServer and holds the static helpers that
 * SavedItemsTest imports. searched opens IWant with the keyword in the value extra and waits until
 * its list has rows. row binds a row through the adapter, and type fills the search field. The
 * tests cover rows from several shops, the MainActivity.buySearchList cache keyed by keyword,
 * empty and blank keywords, the keyboard search key, an ampersand in the keyword, a null cache,
 * and a cached reply that lacks a shop.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

	/** Idles the main looper until the condition holds (background tasks run on real threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15 s from the call. It is checked only while the condition is false, so
		// a condition that already holds returns at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks that background threads have posted to the main looper, then sleeps
			// 20 ms before checking again.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** IWant as home's search button opens it, once its search has shown rows. */
	static IWant searched(String text) throws InterruptedException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IWant.class).putExtra("value", text);
		IWant screen = Robolectric.buildActivity(IWant.class, i).setup().get();
		// Both checks are needed because the adapter stays null until the first reply has been
		// handled.
		waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 0);
		return screen;
	}

	static ListView list(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.trans_list);
	}

	/** The row the list's adapter binds for a position. */
	static View row(android.app.Activity screen, int position) {
		// Passing null as convertView makes the adapter inflate a new row on every call, so the
		// test reads a freshly bound view.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** Types into the search field, which the user's tap has focused. */
	static EditText type(IWant screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.autoCompleteTextView1);
		// Focus is set on the field as a tap would set it. setText then sets the text without the
		// key events that typing would produce.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
		return field;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsTheShopsItemsAndRepeatsFromTheCache() throws Exception {
		IWant screen = searched("nova smartphone");
		// Three rows: two items from the first shop and one from another.
		assertEquals(3, list(screen).getAdapter().getCount());
		View amazon = row(screen, 0);
		assertEquals("Nova X2 Smartphone 64 GB", text(amazon, R.id.title));
		// The label and the value are separate views, joined here for one comparison.
		assertEquals("Price - 13999", text(amazon, R.id.sellingPrice) + text(amazon, R.id.sellingPriceValue));
		assertEquals("Rs 13499", text(amazon, R.id.custoPrice));
		assertEquals("Nova X2 Smartphone 128 GB", text(row(screen, 1), R.id.title));
		View snapdeal = row(screen, 2);
		assertEquals("Nova Lite Smartphone 32 GB", text(snapdeal, R.id.title));
		// The company logo loads in the background.
		waitFor(() -> ((ImageView) snapdeal.findViewById(R.id.companyLogo)).getDrawable() != null);

		// The same text again is answered at once from the cache, with no server round trip.
		assertNotNull(MainActivity.buySearchList.get("nova smartphone"));
		// Kept so the repeated search can be shown to install a new adapter.
		ListAdapter first = list(screen).getAdapter();
		type(screen, "nova smartphone");
		screen.findViewById(R.id.iwant).performClick();
		// A different adapter shows that the list was rebuilt from the cached reply rather than
		// left as it was.
		assertNotSame(first, list(screen).getAdapter());
		assertEquals(3, list(screen).getAdapter().getCount());
	}

	@Test
	public void emptyFieldAsksForAProductAndAFailedReplySaysTryAgain() throws Exception {
		IWant screen = searched("vistara");
		// An empty field is stopped before any request, with a toast whose text ends in a space.
		type(screen, "");
		screen.findViewById(R.id.iwant).performClick();
		assertEquals("Please enter product ", ShadowToast.getTextOfLatestToast());

		type(screen, "   "); // the server answers a blank keyword with an error
		screen.findViewById(R.id.iwant).performClick();
		// After the failure, the list is hidden and the sticky view is shown.
		waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list(screen).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sticky).getVisibility());
	}

	@Test
	public void keyboardSearchKeySearches() throws Exception {
		// Opened with an empty value extra. The keyword is then typed and the IME search action is
		// fired on the field.
		IWant screen = Robolectric.buildActivity(IWant.class,
				new Intent(RuntimeEnvironment.getApplication(), IWant.class).putExtra("value", "")).setup().get();
		type(screen, "vistara tv").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for exactly two rows, the count this keyword returns.
		waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == 2);
		assertEquals("Vistara 43 inch LED TV", text(row(screen, 0), R.id.title));
	}

	@Test
	public void anAmpersandStaysInTheKeyword() throws Exception {
		IWant screen = searched("sunbeam wash & dry");
		// A single row whose title contains the ampersand shows that the keyword reached the
		// server whole.
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("Sunbeam Wash & Dry 8 kg Washer Dryer", text(row(screen, 0), R.id.title));
	}

	@Test
	public void openedByAPushBeforeHomeRanTheSearchWorks() throws Exception {
		MainActivity.buySearchList = null; // home has not run in this process
		// Opened with no value extra, after the cache map has been set to null.
		IWant screen = Robolectric.buildActivity(IWant.class,
				new Intent(RuntimeEnvironment.getApplication(), IWant.class)).setup().get();
		type(screen, "sunbeam washing");
		screen.findViewById(R.id.iwant).performClick();
		// The search still completes with two rows although the cache was null.
		waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == 2);
	}

	@Test
	public void replyWithoutAShopShowsTheOthersAndAPlainPriceReplacesARecycledOne() throws Exception {
		// The first shop's item nests its values under "0", has empty objects for the URLs, and a
		// sellingPrice of Price-900.
		String amazon = "{\"productBaseInfo\":{\"productAttributes\":{\"title\":{\"0\":\"Kettle\"},\"ASIN\":{\"0\":\"K1\"},"
				+ "\"imageUrls\":{\"image\":{}},\"maximumRetailPrice\":{},\"sellingPrice\":{\"amount\":\"Price-900\"},"
				+ "\"productUrl\":{},\"custoPrice\":\"Rs 850\"}}}";
		// The second shop's item uses plain strings, with sellingPrice 1200 and empty image, URL
		// and logo.
		String snapdeal = "{\"productBaseInfo\":{\"productAttributes\":{\"title\":\"Toaster\",\"imageUrls\":{\"image\":\"\"},"
				+ "\"maximumRetailPrice\":{\"amount\":\"\"},\"sellingPrice\":{\"amount\":\"1200\"},\"productUrl\":\"\","
				+ "\"custoPrice\":\"Rs 1150\",\"logo\":\"\"}}}";
		MainActivity.buySearchList = new java.util.HashMap<>(); // the cache as home starts it
		// A reply holding only these two shops under productInfoList. It is stored in the cache so
		// that searched answers from it.
		MainActivity.buySearchList.put("kitchen set", "{\"productInfoList\":{\"amazon\":[" + amazon + "],\"snapdeal\":["
				+ snapdeal + "]}}");
		IWant screen = searched("kitchen set");
		assertEquals(View.VISIBLE, list(screen).getVisibility());
		// Only the two shops in the reply give rows.
		assertEquals(2, list(screen).getAdapter().getCount());

		View recycled = list(screen).getAdapter().getView(0, null, list(screen));
		// Row 0 shows 900: the "Price-" part of Price-900 does not appear in the value view.
		assertEquals("900", text(recycled, R.id.sellingPriceValue));
		// Binds row 1 into the same view. Its plain price 1200 must replace the 900 rather than
		// leave it.
		list(screen).getAdapter().getView(1, recycled, list(screen));
		assertEquals("1200", text(recycled, R.id.sellingPriceValue));
	}
}
