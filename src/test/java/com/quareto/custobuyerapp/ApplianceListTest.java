/*
 * Checks the warranty list screen against data stored on the device and fetched by the home sync.
 * Each test signs a number up, stores warranties through the base class, syncs, and then builds
 * WarrantyTabsActivity with openList to read rows from the adapter. The first test checks each
 * row's fields. The second checks a row view reused through getView. The third checks where a tap
 * on a row's arrow leads, which depends on the varify_mobile setting stored in tDb just before the
 * tap.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric. The setup helpers it calls, such as signUp, warranty, homeSync and tDb,
 * come from WarrantyTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplianceListTest extends WarrantyTestBase {

	/**
	 * Holds the current date in the ISO form that LocalDate.toString gives, so a warranty stored
	 * with it starts today. It is computed once, when the class loads.
	 */
	static final String TODAY = LocalDate.now().toString();

	/**
	 * Keeps the last activity built, so a test can click its + button and read the screens it
	 * starts.
	 */
	WarrantyTabsActivity list;

	/**
	 * Builds a new activity on each call; setup takes it through create, start and resume. It
	 * returns the adapter of the myProduct11 list, whose getView calls stand in for scrolling.
	 */
	ListAdapter openList() {
		list = Robolectric.buildActivity(WarrantyTabsActivity.class, new Intent(app, WarrantyTabsActivity.class))
				.setup().get();
		return ((ListView) list.findViewById(R.id.myProduct11)).getAdapter();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void listShowsEachStoredWarranty() throws Exception {
		signUp("9000070001");
		tDb.putString("varify_mobile", "1");
		warranty("", "9", "Old Car", LocalDate.now().minusYears(3).toString(), "12", "1");
		warranty("13", "3", "Washer", TODAY, "12", "2");
		homeSync(); // the companies and deals, and the phone's warranty of the sign-up

		ListAdapter rows = openList();
		assertEquals(3, rows.getCount());
		// Passing null as the reused view makes the adapter inflate a fresh row for each position.
		View self = rows.getView(0, null, null), company = rows.getView(1, null, null);
		assertEquals("Old Car", text(self, R.id.proName));
		assertEquals("{Car}", text(self, R.id.catName));
		assertEquals("Self Created", text(self, R.id.type));
		// This row is dated three years ago, and the list must report it as expired.
		assertEquals("Warranty Expired", text(self, R.id.warrantyDays));
		assertEquals("Acme", text(self, R.id.companyName));
		assertEquals(View.GONE, shown(self, R.id.companyLogo));
		assertEquals(View.GONE, shown(self, R.id.dealLogo));
		// The logo's background must be built from drawable cat_9, the same 9 given to warranty
		// for this row.
		assertEquals(R.drawable.cat_9, shadowOf(self.findViewById(R.id.logo).getBackground()).getCreatedFromResId());

		assertEquals("Washer", text(company, R.id.proName));
		assertEquals("{Washing Machine}", text(company, R.id.catName));
		assertEquals("Company Created", text(company, R.id.type));
		// The expected number is the day count to the same date a year ahead, minus one. For a
		// year of 365 days the row reads "Warranty Days Left - 364"; across a leap day it reads
		// 365.
		assertEquals("Warranty Days Left - " + (LocalDate.now().plusMonths(12).toEpochDay() - LocalDate.now().toEpochDay() - 1),
				text(company, R.id.warrantyDays));
		assertEquals(View.VISIBLE, shown(company, R.id.companyLogo));
		// The drawable is not yet set when getView returns, so the test polls for it instead of
		// asserting at once.
		waitUntil(() -> ((ImageView) company.findViewById(R.id.companyLogo)).getDrawable() != null); // at the test's density, 1.0
		assertEquals(View.VISIBLE, shown(company, R.id.dealLogo));

		// the interstitial stand-in shows nothing; + opens the form
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the home screen's, closed
		list.findViewById(R.id.fab).performClick();
		open(CreateWarranty.class);
	}

	@Test
	public void expiredRowShowsItsTextInARecycledView() throws Exception {
		signUp("9000070002");
		warranty("0", "5", "No Warranty TV", TODAY, "0", "1");
		warranty("0", "2", "Old Fridge", "2015-01-10", "24", "1");
		sync();

		ListAdapter rows = openList();
		View row = rows.getView(0, null, null);
		assertEquals(View.GONE, shown(row, R.id.warrantyDays));
		// The hidden first row is passed back as the reused view. The adapter must make
		// warrantyDays visible again and not keep the GONE state left by the earlier position.
		row = rows.getView(1, row, null);
		assertEquals(View.VISIBLE, shown(row, R.id.warrantyDays));
		assertEquals("Warranty Expired", text(row, R.id.warrantyDays));
	}

	@Test
	public void rowTapOpensTheScreenTheCompanyRowSaysOrStartsVerification() throws Exception {
		signUp("9000070003");
		warranty("12", "4", "Office AC", TODAY, "12", "1");
		warranty("14", "5", "Nova X2", TODAY, "12", "2");
		homeSync();
		ListAdapter rows = openList();

		rows.getView(0, null, null).findViewById(R.id.arrowRl).performClick();
		Intent tieup = shadowOf(list).getNextStartedActivity();
		assertEquals(AppienceTieupActivity.class.getName(), tieup.getComponent().getClassName());
		assertEquals("product_fragment", tieup.getStringExtra("page"));
		// The first row's intent carries position 1. The default of 0 would make a missing extra
		// fail this check.
		assertEquals(1, tieup.getIntExtra("position", 0));

		// a company-created row: verified opens its screen, unverified starts the verification
		tDb.putString("varify_mobile", "2");
		rows.getView(1, null, null).findViewById(R.id.arrowRl).performClick();
		Intent nonTieup = shadowOf(list).getNextStartedActivity();
		assertEquals(AppienceNonTieupActivity.class.getName(), nonTieup.getComponent().getClassName());
		assertEquals(2, nonTieup.getIntExtra("position", 0));

		tDb.putString("varify_mobile", "0");
		rows.getView(1, null, null).findViewById(R.id.arrowRl).performClick();
		// With varify_mobile set to "0", no screen starts; a dialog asks the user to verify.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("Verify Now", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
	}
}
