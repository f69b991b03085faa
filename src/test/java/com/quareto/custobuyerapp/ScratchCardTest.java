/*
 * Checks the ScratchCards screen from start to finish. A user is signed up and synced through
 * NotificationFixtures, and a card id is taken from the stored notification rows or from TinyDB.
 * The screen is then opened with that id, the way a notification tap would open it. A claim is a
 * click on the claim button followed by NotificationFixtures.settle. After it the test checks the
 * toast, whether the button is enabled, the wallet total in TinyDB and the card's row in the
 * Wallet table. The database is reset both before and after each test.
 */
package com.quareto.custobuyerapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.scratch.WScratchView;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scratch card: its face from the server under the scratch layer, and its claim. */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest extends ServerTest {

	/**
	 * Rebuilt in setUp on the fixture application. It reads the wallet total, trans_id and the ids
	 * set at sign-up.
	 */
	private TinyDB tDb;

	@After // the database helper is static: leave none of this test's rows to the next
	public void freshDatabase() {
		NotificationFixtures.freshDatabase();
	}

	@Before
	public void setUp() {
		// Reset before each test as well as after, so rows left by any earlier test do not reach
		// this one.
		NotificationFixtures.freshDatabase();
		tDb = new TinyDB(NotificationFixtures.app());
	}

	/** Opened as a tap on its notification row opens it. */
	private static ScratchCards open(String scrId) {
		// The url extra is empty, and the card id goes in scr_id.
		Intent i = new Intent(NotificationFixtures.app(), ScratchCards.class).putExtra("url", "").putExtra("scr_id", scrId);
		ScratchCards s = Robolectric.buildActivity(ScratchCards.class, i).setup().get();
		// Runs the work posted during setup so the caller sees the views in their settled state.
		ShadowLooper.idleMainLooper();
		return s;
	}

	/** The id of the company's scratch card, as its notification row holds it. */
	private static String cardOf(String company) {
		// Returns the compId of the first notification row of that company whose root type is
		// scratch. If the sync stored no such row, it fails with AssertionError.
		for (NotifictionBean b : new DatabaseAdapter(NotificationFixtures.app()).getUshaLocalNotificationData(company)) {
			if (b.rootType.equals("scratch")) return b.compId;
		}
		throw new AssertionError("no card of " + company);
	}

	private static void claim(ScratchCards s) throws Exception {
		s.findViewById(R.id.claim).performClick();
		NotificationFixtures.settle();
	}

	/** The wallet entry stored for the card: amount and description. */
	private static String transaction(String scrId) {
		// Looks up the Wallet row whose scratch_coupen column holds the card id.
		Cursor c = DatabaseAdapter.dh.getReadableDatabase().rawQuery(
				"select amount, description from Wallet where scratch_coupen=?", new String[]{scrId});
		// Joins amount and description with a space, so "+20" and "You got custo reward" give "+20
		// You got custo reward". The result is empty when there is no row.
		String row = c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : "";
		c.close();
		return row;
	}

	@Test
	public void scratchingAndClaimingACardCreditsItsPoints() throws Exception {
		NotificationFixtures.signUpAndSync("9100000011", "13");
		String id = cardOf("Sunbeam Appliances");
		ScratchCards s = open(id);
		// The title carries the card id.
		assertEquals("Scratch Card Id - " + id, ((TextView) s.findViewById(R.id.title)).getText().toString());
		s.findViewById(R.id.textView1).performClick(); // Terms & Conditions, in the browser
		// Fetches the URL carried by the browser Intent, using a direct HTTP call.
		String terms = SignupTest.page(shadowOf(s).getNextStartedActivity().getDataString());
		// The terms page must name the company and today's date as the issue date.
		assertTrue(terms, terms.contains("Sunbeam thanks you: terms and conditions")
				&& terms.contains("A scratch card of Sunbeam Appliances, issued on " + LocalDate.now()));
		// The card face image and the company logo load in the background. The test waits until
		// both image views have drawables.
		NotificationFixtures.waitFor(() -> ((ImageView) s.findViewById(R.id.imageView1)).getDrawable() != null
				&& ((ImageView) s.findViewById(R.id.compLogo)).getDrawable() != null);

		// Under Robolectric's graphics a stroke clears the whole sampled cover, so the share is 100.
		WScratchView layer = s.findViewById(R.id.scratch_view);
		// A down at (10,10) and an up at (200,150), 50 ms later, make a single stroke across the
		// layer.
		long t = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
		// Read by reflection. True means the view has switched to revealing the whole cover.
		assertTrue("the rest is revealed", (Boolean) ReflectionHelpers.getField(layer, "mScratchAll"));

		// A successful claim disables the button and credits 20 points, both to the wallet total
		// and as a Wallet row.
		claim(s);
		assertEquals("Congrats your request successful", ShadowToast.getTextOfLatestToast());
		assertFalse(s.findViewById(R.id.claim).isEnabled());
		assertEquals(20, tDb.getInt("wallet", 0));
		assertEquals("+20 You got custo reward", transaction(id));

		// Opening the same card again shows it as claimed: the button is disabled and the scratch
		// layer is gone.
		ScratchCards again = open(id);
		assertFalse(again.findViewById(R.id.claim).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.scratch_view).getVisibility());
	}

	@Test
	public void theWelcomeCardIsClaimedWithItsTransactionId() throws Exception {
		NotificationFixtures.signUpAndSync("9100000012");
		// The welcome card made at sign-up stores its id and transaction id in TinyDB, not in a
		// notification row.
		String id = tDb.getString("firsttime_scratch_id"), transId = tDb.getString("trans_id");
		ScratchCards s = open(id);

		// With the wrong transaction id TR0 the server refuses the claim. The error toast shows
		// and the button stays enabled for a retry.
		tDb.putString("trans_id", "TR0");
		claim(s);
		assertEquals("Server error please try later", ShadowToast.getTextOfLatestToast());
		assertTrue(s.findViewById(R.id.claim).isEnabled());

		// The current network is kept so it can be restored after the offline step.
		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// While offline, the click shows the internet popup instead of calling the server.
		NotificationFixtures.offline();
		s.findViewById(R.id.claim).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(s.getString(R.string.internet_message), ((TextView) popup.findViewById(R.id.tv2)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);

		// With the real transaction id restored, the claim succeeds and credits 30 points.
		tDb.putString("trans_id", transId);
		claim(s);
		assertEquals("Congrats your request successful", ShadowToast.getTextOfLatestToast());
		assertEquals(30, tDb.getInt("wallet", 0));
		assertEquals("+30 Custo Rewarded you for new registration.", transaction(id));
		// After the claim, scratch_scratched is "1" and the card's local claim status is "0".
		assertEquals("1", tDb.getString("scratch_scratched"));
		assertEquals("0", new DatabaseAdapter(s).getClaimStatus(id));
	}

	@Test
	public void aCardTheServerHoldsAsClaimedTurnsTheButtonOff() throws Exception {
		String userId = NotificationFixtures.signUpAndSync("9100000013", "14");
		String id = cardOf("Nova Mobiles");
		// claimed before, e.g. from another phone: the server holds the claim, this phone does not
		KeeperServerInterface.claim(AppConfigSettings.HttpPrefix + AppConfigSettings.scratchCardNew + "scardid=" + id
				+ "&userid=" + userId + "&jobid=902&giftid=3");
		// The claim is held only on the server, so the phone starts with the button enabled.
		ScratchCards s = open(id);
		assertTrue(s.findViewById(R.id.claim).isEnabled());

		// The server answers that the card was already scratched. The button is turned off and the
		// local status is set to "0", while the wallet stays at 0 points.
		claim(s);
		assertEquals("You Scrached already.", ShadowToast.getTextOfLatestToast());
		assertFalse(s.findViewById(R.id.claim).isEnabled());
		assertEquals("0", new DatabaseAdapter(s).getClaimStatus(id));
		assertEquals(0, tDb.getInt("wallet", 0));
	}
}
