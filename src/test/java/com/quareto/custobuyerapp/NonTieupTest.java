/*
 * Robolectric tests of the screen a user reaches by tapping a row of the warranty list. They cover
 * its shown fields, handing a warranty to another mobile number, rating and reviewing, and the
 * company details, service centre and refer actions. Each test first signs up a user, registers a
 * warranty through the base class helpers and syncs, and only then calls openRow, because row 0
 * exists only once the list has data. The list's controller is kept in a field so the transfer
 * test can pause and resume that same list afterwards and check that it has reloaded.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quareto.custobuyerapp.bean.RatingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NonTieupTest extends WarrantyTestBase {

	/**
	 * Set by each openRow call. The transfer test pauses and resumes this same list to check that
	 * its adapter reloads without the transferred warranty.
	 */
	ActivityController<WarrantyTabsActivity> list;

	/** Opens the list and taps row `row`, as the user reaches the warranty's screen. */
	AppienceNonTieupActivity openRow(int row) {
		// setup() takes the activity through create, start and resume, so the list's adapter is
		// filled before the row is read.
		list = Robolectric.buildActivity(WarrantyTabsActivity.class, new Intent(app, WarrantyTabsActivity.class)).setup();
		ListView rows = list.get().findViewById(R.id.myProduct11);
		// Builds the row from the adapter with no recycled view, so the test does not depend on
		// the list having laid out its children. Clicking the arrow inside the row is what starts
		// the warranty's screen.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.arrowRl).performClick();
		return open(AppienceNonTieupActivity.class);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * not in the activity's layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void transferSendsTheNumberAndTheListDropsTheWarranty() throws Exception {
		signUp("9000071001");
		http("sd_webapi/capi.php?name=Friend&mobile=9000071002", null);
		int id = warranty("0", "1", "Old Phone", LocalDate.now().toString(), "12", "1");
		sync();
		AppienceNonTieupActivity screen = openRow(0);
		assertEquals("Old Phone", text(screen, R.id.proName));
		assertEquals("{Mobile}", text(screen, R.id.catName));
		assertEquals("Self Created", text(screen, R.id.type));
		assertEquals("Acme", text(screen, R.id.companyName));

		// An eight-digit number is refused before anything is sent, with the error set on the
		// field that transfer returns.
		assertEquals("Please provide correct Mobile Number", transfer(screen, "90000710").getError().toString());
		transfer(screen, "9000071999"); // no Custo user has it
		waitForPopup("Please try later");
		// After the failed transfer the local row is kept, so warrantyId still answers 1 for this
		// id.
		assertEquals(1, MainActivity.dQuery.warrantyId("" + id));

		// The second user's number, registered earlier in this test, is the one the server
		// accepts.
		transfer(screen, "9000071002");
		Dialog done = waitForPopup("Warranty Trancfer successfully");
		// The local warranty is already gone while the success dialog is still showing, before OK
		// is pressed.
		assertEquals(0, MainActivity.dQuery.warrantyId("" + id));
		done.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
		// Pausing and resuming the list makes it reload. Its count drops from 1 to 0 because the
		// only warranty was transferred.
		list.pause().resume();
		assertEquals(0, ((ListView) list.get().findViewById(R.id.myProduct11)).getAdapter().getCount());
	}

	@Test
	public void openedWithoutAPositionTheScreenCloses() {
		// The Intent carries no extras, so there is no position to read, and the screen finishes
		// itself during setup.
		assertTrue(Robolectric.buildActivity(AppienceNonTieupActivity.class).setup().get().isFinishing());
	}

	@Test
	public void reviewSendsTheStarsAndTextAndReopensInEditMode() throws Exception {
		signUp("9000071004");
		int id = warranty("14", "1", "Nova X2", LocalDate.now().toString(), "12", "1");
		homeSync();
		AppienceNonTieupActivity screen = openRow(0);

		click(screen, "Rate & Review");
		Dialog rate = ShadowDialog.getLatestDialog();
		// On the first rating the update controls are hidden, because no review is stored yet.
		assertEquals(View.GONE, rate.findViewById(R.id.updateRootRl).getVisibility());
		rate.findViewById(R.id.ok).performClick();
		// Pressing OK with an empty review only raises this toast.
		assertEquals("Please write review", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) rate.findViewById(R.id.messageTextView)).setText("Good service");
		rate.findViewById(R.id.ok).performClick();
		// The review is sent in the background, so the test polls for the success toast instead of
		// checking straight away.
		waitUntil(() -> "Thanks!! Review submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The stars are stored for company 14 and this warranty, and come back as the string
		// "4.0".
		ArrayList<RatingBean> stored = MainActivity.dQuery.getRatingParameter(14, "" + id);
		assertEquals("4.0", stored.get(0).raing);

		click(screen, "Rate & Review");
		rate = ShadowDialog.getLatestDialog();
		// Once a review is stored, the dialog opens in edit mode: the update controls show, OK is
		// hidden, and the stars and text are filled back in.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.updateRootRl).getVisibility());
		assertEquals(View.GONE, rate.findViewById(R.id.okRl).getVisibility());
		assertEquals("Good service", ((EditText) rate.findViewById(R.id.messageTextView)).getText().toString());
		assertEquals(4f, ((RatingBar) rate.findViewById(R.id.ratingBar)).getRating(), 0);
	}

	@Test
	public void companyDetailsServiceCentreAndRefer() throws Exception {
		signUp("9000071005");
		warranty("14", "1", "Nova X2", LocalDate.now().toString(), "12", "2");
		tDb.putString("varify_mobile", "1");
		homeSync();
		AppienceNonTieupActivity screen = openRow(0);
		assertEquals("Company Created", text(screen, R.id.type));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.companyLogo).getVisibility());
		// The logo loads asynchronously, so the test polls until the image view holds a drawable.
		waitUntil(() -> ((ImageView) screen.findViewById(R.id.companyLogo)).getDrawable() != null); // at density 1.0 too

		screen.findViewById(R.id.companyDetRl).performClick();
		// Tapping the company row opens a dialog that holds the company's name, phone and email.
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Nova Mobiles", ((TextView) details.findViewById(R.id.compNmae)).getText().toString());
		assertEquals("1800111222", ((TextView) details.findViewById(R.id.mobile)).getText().toString());
		assertEquals("care@nova.example", ((TextView) details.findViewById(R.id.email)).getText().toString());

		click(screen, "Service Centers");
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(TermConditionWebview.class.getName(), page.getComponent().getClassName());
		// The page URL is built from the custo.domain system property and company id 14.
		assertEquals("http://" + System.getProperty("custo.domain") + "companypage/14/service", page.getStringExtra("url"));

		click(screen, "Refer a Friend");
		// The refer action starts a chooser. The share Intent travels inside it as EXTRA_INTENT.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message so a failure shows it. It must name the
		// product and company and carry the referral link with the signed-up user's id.
		assertTrue(text, text.contains("Nova X2 of Nova Mobiles")
				&& text.contains("companyadmin/api/refer.php?id=" + userId));
	}
}
