/*
 * Robolectric tests of NotificationActivity opened for one company. They cover the screen before
 * and after a sign-up and sync, pushed broadcasts, the spinner's all-companies choice, and what
 * tapping each row type starts. rows reads the list's laid-out children, while tap searches the
 * adapter's items by title. The database helper is static, so freshDatabase runs both before and
 * after each test, and every test starts on an empty database and leaves nothing behind. Tests
 * that need data sign up and sync through NotificationFixtures before opening the screen, because
 * the activity reads its rows when it is created.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.custobuyerapp.adapter.NotificationAdapter;
import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.gcmquickstart.GCMIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The notification list: rows of the home sync and of pushes, the company filter, and the taps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest extends ServerTest {

	@Before
	@After // the database helper is static: leave none of this test's rows to the next
	public void freshDatabase() {
		// Closes and clears the static helper, so the next DatabaseAdapter opens a new database.
		NotificationFixtures.freshDatabase();
	}

	/** Opened as a tie-up warranty's deals item opens it: the company's name and id. */
	static NotificationActivity open(String company, String companyId) {
		// "page" carries the company name and "compId" the id whose rows the screen shows first.
		Intent i = new Intent(NotificationFixtures.app(), NotificationActivity.class).putExtra("page", company)
				.putExtra("compId", companyId);
		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, i).setup().get();
		// Runs what setup posted to the main thread, so the list is filled before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
		return a;
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Only laid-out children are counted, so rows the list has not laid out are not included.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row becomes "text / type / date", the format the assertions compare against.
			rows.add(((TextView) row.findViewById(R.id.notificationText)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.notificationType)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.notificationDate)).getText());
		}
		return rows;
	}

	/** Taps the row with this title and returns what it started (null for nothing). */
	static Intent tap(NotificationActivity a, String title) {
		ListView list = a.findViewById(R.id.notificationList);
		// Walks the adapter's items rather than the children, so a row that is not laid out can
		// still be found. The match is on the exact title, and the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((NotifictionBean) list.getAdapter().getItem(i)).title.equals(title)) {
				// Calls the list's item click listener for position i.
				shadowOf(list).performItemClick(i);
				// Answers null when the click started nothing.
				return shadowOf(a).getNextStartedActivity();
			}
		}
		// No item has this title, so the test fails here.
		throw new AssertionError("no row " + title);
	}

	@Test
	public void listsTheSyncedCardsAndCouponsOfTheCompany() throws Exception {
		NotificationActivity before = open("Sunbeam Appliances", "13");
		// With no data the empty-state image is shown and the list is hidden.
		assertEquals(View.VISIBLE, before.findViewById(R.id.notificationIV).getVisibility());
		assertEquals(View.GONE, before.findViewById(R.id.notificationList).getVisibility());

		// Company 13 is given one warranty, and the sync brings in its card and coupon.
		NotificationFixtures.signUpAndSync("9100000001", "13");
		NotificationActivity a = open("Sunbeam Appliances", "13");
		ListView list = a.findViewById(R.id.notificationList);
		// Dates use the day and the English short month, for example "01-May". The synced items
		// carry today's date.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM", Locale.ENGLISH));
		assertEquals(View.GONE, a.findViewById(R.id.notificationIV).getVisibility());
		assertEquals(Arrays.asList("Rs 200 off on service / Discount Coupon / " + today,
				"Sunbeam thanks you / Scratch Card / " + today), rows(list));
		// The row image loads on loader threads. waitFor advances the paused clock until the
		// drawable is set.
		NotificationFixtures.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.notificationImage11)).getDrawable() != null);

		Spinner spinner = a.findViewById(R.id.selectNotification);
		assertEquals("All Notifications", spinner.getItemAtPosition(0).toString());
		// The spinner's listener runs through the main looper, so the looper is idled before the
		// rows are read.
		spinner.setSelection(0);
		ShadowLooper.idleMainLooper();
		// Choosing "All Notifications" widens the list from the company's 2 rows to 3, adding the
		// sign-up reward row at the end.
		assertEquals(3, rows(list).size());
		assertEquals("Welcome to Custo / Reward Points / " + today, rows(list).get(2));
	}

	@Test
	public void aTapOpensTheRowByItsType() throws Exception {
		NotificationFixtures.signUpAndSync("9100000002", "13");
		String link = "http://" + System.getProperty("custo.domain") + "offer/deal/1";
		// The two pushes differ in that only this one ends with a link field.
		push("broadcast=77@@1@@Offer@@Service camp@@Free check-up on Sunday@@@@13@@@@Sunbeam Appliances@@" + link);
		push("broadcast=78@@1@@News@@Plain news@@No link here@@@@13@@@@Sunbeam Appliances");
		NotificationActivity a = open("Sunbeam Appliances", "13");

		Intent card = tap(a, "Sunbeam thanks you");
		assertEquals(ScratchCards.class.getName(), card.getComponent().getClassName());
		assertEquals("Sunbeam thanks you",
				new DatabaseAdapter(a).getScratchCardDetail(card.getStringExtra("scr_id")).get(0).title);
		Intent coupon = tap(a, "Rs 200 off on service");
		assertEquals(CoupenCard.class.getName(), coupon.getComponent().getClassName());
		// The coupon opens CoupenCard with the synced coupon's id.
		assertEquals("1", coupon.getStringExtra("coupen_id"));
		Intent broadcast = tap(a, "Service camp");
		assertEquals(NotificationWebview.class.getName(), broadcast.getComponent().getClassName());
		// A broadcast with a link opens NotificationWebview on exactly that link.
		assertEquals(link, broadcast.getStringExtra("web_link"));
		// A broadcast without a link starts nothing when tapped.
		assertNull(tap(a, "Plain news"));
	}

	@Test
	public void aRecycledRowShowsTheClaimLabelOnlyForADealWithTerms() {
		NotificationActivity a = open("Sunbeam Appliances", "13");
		// The adapter is built directly from two beans, bypassing the database. Only the deal bean
		// has a link in its fourth argument.
		NotificationAdapter adapter = new NotificationAdapter(a, new ArrayList<>(Arrays.asList(
				new NotifictionBean("Free check-up", "01-May", "", "", "survey", "13", "Sunbeam Appliances", "Survey", "Check-up"),
				new NotifictionBean("Flat 15% off", "01-May", "", "http://x/deal_tnc.php?id=1", "deal", "13",
						"Sunbeam Appliances", "Deal", "Service deal"))));
		View row = adapter.getView(0, null, null); // the adapter reverses the list: the deal first
		assertEquals(View.VISIBLE, row.findViewById(R.id.claim).getVisibility());
		// The deal's row view is reused for the survey and must hide the claim label again. The
		// adapter therefore has to reset the label on recycled views as well as new ones.
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.claim).getVisibility());
	}

	/** A push as the GCM stand-in delivers it: a start of the listener service with the data. */
	private static void push(String taskType) {
		// Puts the push data in the "taskType" extra next to a "from" sender.
		Intent data = new Intent(NotificationFixtures.app(), GCMIntentService.class).putExtra("from", "1234")
				.putExtra("taskType", taskType);
		// create() followed by startCommand with start id 1 runs the service's handling of this
		// single push.
		Robolectric.buildService(GCMIntentService.class, data).create().startCommand(0, 1);
	}
}
