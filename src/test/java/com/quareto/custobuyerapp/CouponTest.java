/*
 * Checks the coupon screen, CoupenCard, for coupons that the home sync stores. A number is signed
 * up and synced with companies 13 and 11. Coupon 1 must then show its title, message, code,
 * validity and status, load both its images, and open its terms page through ACTION_VIEW. Coupon 3
 * must show as used.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coupon of the home sync, as its notification row opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi") // density 1.0, which the logo's sizes don't name: it takes the last size
public class CouponTest extends ServerTest {

	@Before
	@After // the database helper is static: leave none of this test's rows to the next
	public void freshDatabase() {
		NotificationFixtures.freshDatabase();
	}

	/**
	 * Opens a coupon by its id, given as a string extra, the way a notification row opens it.
	 */
	private static CoupenCard open(String coupenId) {
		Intent i = new Intent(NotificationFixtures.app(), CoupenCard.class).putExtra("coupen_id", coupenId);
		return Robolectric.buildActivity(CoupenCard.class, i).setup().get();
	}

	private static String text(CoupenCard c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	@Test
	public void couponShowsItsDetailsAndOpensItsTerms() throws Exception {
		// The companies whose coupons are synced are passed as string ids.
		String userId = NotificationFixtures.signUpAndSync("9100000021", "13", "11");
		CoupenCard c = open("1");
		assertEquals("Rs 200 off on service", text(c, R.id.titel));
		assertEquals("Show this code at any Sunbeam service centre", text(c, R.id.message));
		// The code shown joins a prefix, the user id and the coupon id, for example
		// SUNB-<userId>-1.
		assertEquals("Coupon Id - SUNB-" + userId + "-1", text(c, R.id.couponId));
		assertEquals("Valid Till - 31-Dec-2030", text(c, R.id.validTill));
		assertEquals("Status - Valid", text(c, R.id.status));
		NotificationFixtures.waitFor(() -> ((ImageView) c.findViewById(R.id.compLogo)).getDrawable() != null
				&& ((ImageView) c.findViewById(R.id.imageView1)).getDrawable() != null);

		c.findViewById(R.id.termCond).performClick();
		Intent terms = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		// The terms URL carries the coupon id and the company id as query parameters, on the
		// custo.domain host.
		assertEquals("http://" + System.getProperty("custo.domain") + "survey/coupon_tnc.php?couponid=1&companyid=13",
				terms.getDataString());
		String page = SignupTest.page(terms.getDataString());
		assertTrue(page, page.contains("Rs 200 off on service: terms and conditions")
				&& page.contains("A coupon of Sunbeam Appliances, valid from 2024-01-01 to 2030-12-31"));

		// CMI's coupon ran out in 2023
		assertEquals("Status - Used", text(open("3"), R.id.status));
	}
}
