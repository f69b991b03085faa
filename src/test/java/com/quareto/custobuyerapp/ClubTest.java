/*
 * Follows club notifications from the home sync against the server. The first test signs a number
 * up, files a service request, and checks a booking notification that links to its web page. It
 * then checks a club event notification that opens ClubActivity, whose buttons open member, bill
 * and booking pages, and whose buttons and notifications open nothing but a popup once offline.
 * The second test stores a club notification with no details and checks that it shows only its
 * type and opens nothing. freshDatabase runs both before and after each test, so rows from one
 * test never reach another.
 */
package com.quareto.custobuyerapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareto.custobuyerapp.database.DatabaseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club screen, reached from a club notification of the home sync. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest extends ServerTest {

	@Before
	@After // the database helper is static: leave none of this test's rows to the next
	public void freshDatabase() {
		NotificationFixtures.freshDatabase();
	}

	/**
	 * Finds a button by its label among the siblings of the clubName view, and clicks only the
	 * first match. It throws AssertionError if no button has that text, so a renamed label fails
	 * loudly.
	 */
	private static void press(ClubActivity club, String label) {
		ViewGroup buttons = (ViewGroup) club.findViewById(R.id.clubName).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Presses the button and answers the page it opened: the web screen's URL, fetched. */
	private static String openPage(ClubActivity club, int label, String page) throws Exception {
		// The label comes from the string resource, so the test follows the text the screen shows.
		press(club, club.getString(label));
		Intent opened = shadowOf(club).getNextStartedActivity();
		// Every club button must start TermConditionWebview and pass the page key the caller
		// names.
		assertEquals(TermConditionWebview.class.getName(), opened.getComponent().getClassName());
		assertEquals(page, opened.getStringExtra("page"));
		return SignupTest.page(opened.getStringExtra("url"));
	}

	@Test
	public void aClubNotificationOpensItsLinkOrTheClubScreen() throws Exception {
		// a number the stand-in's club lines name, with a Sunbeam bill and a Lexcomply service request
		String userId = NotificationFixtures.signUpAndSync("9100000005", "13");
		homeSync(); // a second sync stores each club notification once
		// Files a service request on the server for company 12. The reply is used as the request
		// number that the bookings page must list.
		String request = SignupTest.server("servicecenter/api/insert_complainapi.php",
				"user_id=" + userId + "&query=Drum noise&company_id=12");
		NotificationActivity lexcomply = NotificationListTest.open("Lexcomply", "12");
		ListView rows = lexcomply.findViewById(R.id.notificationList);
		// Company 12's list holds only the booking notification.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("booking", ((TextView) rows.getChildAt(0).findViewById(R.id.notificationType)).getText().toString());
		Intent booking = NotificationListTest.tap(lexcomply, "Club booking confirmed"); // the booking links to its page
		assertEquals(TermConditionWebview.class.getName(), booking.getComponent().getClassName());
		// The link is built from the custo.domain system property, company 12 and the signed-up
		// user id.
		assertEquals("http://" + System.getProperty("custo.domain") + "companyadmin/bookinghistory/index/12/" + userId,
				booking.getStringExtra("url"));
		assertEquals("my_booking", booking.getStringExtra("page"));
		String bookings = SignupTest.page(booking.getStringExtra("url"));
		assertTrue(bookings, bookings.contains("Lexcomply club: bookings for Tester")
				&& bookings.contains("Request " + request + ": Drum noise - Open"));

		NotificationActivity list = NotificationListTest.open("Sunbeam Appliances", "13");
		List<String> shown = NotificationListTest.rows(list.findViewById(R.id.notificationList));
		assertTrue(shown.toString(), // the event's title after its hyphen
				shown.stream().anyMatch(row -> row.startsWith("Sunbeam owners' meet / event / ")));
		Intent opened = NotificationListTest.tap(list, "Club event-Sunbeam owners' meet"); // no link: the club screen
		assertEquals(ClubActivity.class.getName(), opened.getComponent().getClassName());
		// The company id travels as a string extra, "13", and the club screen loads that company.
		assertEquals("13", opened.getStringExtra("company_id"));

		// Builds the club screen from the intent the notification tap produced, so it gets the
		// same extras.
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class, opened).setup().get();
		assertEquals("Sunbeam Appliances", ((TextView) club.findViewById(R.id.clubName)).getText().toString());
		NotificationFixtures.waitFor(() -> ((ImageView) club.findViewById(R.id.clubLogo)).getDrawable() != null);
		String members = openPage(club, R.string.club_browse_members, "brousemember");
		assertTrue(members, members.contains("Sunbeam Appliances club: members") && members.contains("<p>Tester</p>"));
		String bills = openPage(club, R.string.club_my_bills, "my_bill");
		assertTrue(bills, bills.contains("Sunbeam Appliances club: bills for Tester")
				&& bills.contains("Invoice B1: Front Load, Rs 15000, bought 2024-05-01"));
		// The bookings page of company 13 is checked only for its heading.
		assertTrue(openPage(club, R.string.club_my_bookings, "my_booking").contains("Sunbeam Appliances club: bookings for Tester"));

		NotificationFixtures.offline();
		// Offline, the bills button must start nothing; the popup's tv2 view shows the internet
		// message.
		press(club, club.getString(R.string.club_my_bills));
		assertNull(shadowOf(club).getNextStartedActivity());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(club.getString(R.string.internet_message), ((TextView) popup.findViewById(R.id.tv2)).getText().toString());
		assertNull(NotificationListTest.tap(list, "Club event-Sunbeam owners' meet"));
		// Tapping the notification again while offline opens nothing and shows a new dialog, not
		// the one already open.
		assertNotSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aClubNotificationWithoutItsDetailsShowsItsTypeAndOpensNothing() {
		// Stores a row straight into the local table, with most fields empty, so the list has no
		// details to open.
		new DatabaseAdapter(NotificationFixtures.app()).saveIntoLocalNotificationTableForUsha("90", "90", "event",
				"Club event-Lost meet", "No details kept", "", "", "club", "90", "Sunbeam Appliances", "");
		// An empty company id is passed, so nothing here relies on a stored company.
		NotificationActivity list = NotificationListTest.open("Sunbeam Appliances", "");
		// The row's title is the part after the hyphen, "Lost meet", followed by its type.
		assertTrue(NotificationListTest.rows(list.findViewById(R.id.notificationList)).get(0).startsWith("Lost meet / event / "));
		assertNull(NotificationListTest.tap(list, "Club event-Lost meet"));
	}
}
