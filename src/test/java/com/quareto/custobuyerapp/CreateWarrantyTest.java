/*
 * Drives the warranty form end to end. It opens the warranty list, starts the form from the list's
 * button or a row's edit action, fills the fields and saves. It then checks both the list row and
 * the record the server holds. The list's ActivityController is kept in a field, so rowName works
 * only after openList has run in the same test. serverWarranty reads the user's data back over
 * HTTP and finds a warranty by its server id. The last test walks the save button's checks in
 * order: each blank field, a refusal from the server, then no connection.
 */
package com.quareto.custobuyerapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateWarrantyTest extends WarrantyTestBase {

	/**
	 * Set by openList and reused by rowName, which pauses and resumes this same controller.
	 */
	ActivityController<WarrantyTabsActivity> list;

	ListView openList() {
		// setup() runs create, start and resume, so the list's views exist before the id lookup.
		list = Robolectric.buildActivity(WarrantyTabsActivity.class, new Intent(app, WarrantyTabsActivity.class)).setup();
		return list.get().findViewById(R.id.myProduct11);
	}

	static void type(CreateWarranty form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	static String field(CreateWarranty form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	/** The shown row's product name after the list comes back. */
	String rowName(int row) {
		// The test relies on this pause and resume cycle to make the list screen reload its rows
		// after the form has closed.
		list.pause().resume();
		ListView rows = list.get().findViewById(R.id.myProduct11);
		// Builds a fresh row with no convert view, so the text comes from the adapter's current
		// data and not from a recycled view.
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.proName)).getText().toString();
	}

	/** The warranty as the server stand-in holds it. */
	JSONObject serverWarranty(int id) throws Exception {
		// The reply holds all of the user's data. Only the warrantydetail array is searched, by a
		// linear scan that compares the integer id.
		JSONArray all = new JSONObject(http("companyadmin/api/myappdata1.php", "userid=" + userId)).getJSONArray("warrantydetail");
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
		// A missing id fails the test here instead of handing null to the caller.
		throw new AssertionError("no warranty " + id + " on the server");
	}

	/**
	 * Each save must show a popup with the given message. Pressing its OK button must then finish
	 * the form, which isFinishing confirms.
	 */
	void saveAndConfirm(CreateWarranty form, String message) throws InterruptedException {
		form.findViewById(R.id.save).performClick();
		waitForPopup(message).findViewById(R.id.ok).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void addedWarrantyIsStoredAndShowsInTheList() throws Exception {
		// Each test signs up its own mobile number, so server records from different tests do not
		// mix.
		signUp("9000073001");
		// a category-only mobile deal, stored as the sync stores one (no company: 0)
		MainActivity.dQuery.insertDeal("4", "", "1", "Mobile", "", "", "", "", "", "", "", "", "31-12-2099", "01-01-2024",
				"01-01-2024", "1", "1", "Screen protection plan at half price", "category", "offer/deal/4", "0", "Mobile");
		openList();
		list.get().findViewById(R.id.fab).performClick();
		CreateWarranty form = open(CreateWarranty.class);

		((Spinner) form.findViewById(R.id.categorySpinner)).setSelection(6); // Laptop
		// Idling the main looper lets the category spinner's selection listener run and refill the
		// subcategory spinner before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Notebook", ((Spinner) form.findViewById(R.id.subCategorySpinner)).getSelectedItem());
		type(form, R.id.productName, "Work Laptop");
		type(form, R.id.companyName, "Frosty");
		form.findViewById(R.id.dopEditText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 is the fifth month and appears as 05 in the
		// yyyy-MM-dd text checked below.
		picker.updateDate(2024, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback, which writes the chosen date into the field.
		ShadowLooper.idleMainLooper();
		assertEquals("2024-05-01", field(form, R.id.dopEditText));
		type(form, R.id.warrantyMonths, "24");
		type(form, R.id.price, "20000");
		saveAndConfirm(form, "Warranty added successfully");

		assertEquals("Work Laptop", rowName(0));
		ListView rows = list.get().findViewById(R.id.myProduct11);
		// The deal inserted above is for the Mobile category, so the new Laptop row must show no
		// deal logo.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.dealLogo).getVisibility());
		// The list's first warranty carries the id the server assigned, and that id is used to
		// fetch the stored record.
		JSONObject saved = serverWarranty(MainActivity.warrantyManager.myWarrantyList.get(0).WarrantyServerId);
		assertEquals("Work Laptop", saved.getString("productname"));
		assertEquals("16", saved.getString("category_id"));
		assertEquals("1601", saved.getString("product_subcategory_id"));
		// A company name that is typed in is expected to leave company_id empty on the server.
		assertEquals("", saved.getString("company_id"));
		assertEquals("2024-05-01", saved.getString("date_of_purchase"));
	}

	@Test
	public void editChangesTheStoredWarranty() throws Exception {
		signUp("9000073002");
		// The warranty is created on the server first, and sync brings it to the phone before the
		// list opens.
		int id = warranty("0", "2", "Fridge", "2024-05-01", "24", "1");
		sync();
		ListView rows = openList();
		// The row's arrow opens the detail screen, and its Edit Warranty action opens the form
		// already filled in.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.arrowRl).performClick();
		AppienceNonTieupActivity screen = open(AppienceNonTieupActivity.class);
		click(screen, "Edit Warranty");
		CreateWarranty form = open(CreateWarranty.class);
		assertEquals("Fridge", field(form, R.id.productName));
		assertEquals("Refrigerator", ((Spinner) form.findViewById(R.id.categorySpinner)).getSelectedItem().toString());

		type(form, R.id.productName, "Big Fridge");
		type(form, R.id.warrantyMonths, "36");
		saveAndConfirm(form, "Warranty updated successfully");

		// Exactly one local record must still carry this server id, which shows that editing
		// updates the record in place and adds no copy.
		assertEquals(1, MainActivity.dQuery.warrantyId("" + id));
		assertEquals("Big Fridge", rowName(0));
		assertEquals("36", serverWarranty(id).getString("warranty_months"));
	}

	@Test
	public void aStoredWarrantyKeepsItsOwnBarcode() throws Exception {
		// The local row gets different serial and barcode values, so after sync the warranty must
		// show the barcode and not the serial.
		MainActivity.dQuery.AddNewPurchaseInSqllite(5, "0", "2", "", "", "", "Fridge", "Fridge", "Acme", "", "", "S-1",
				"B-2", "", "", "2024-05-01", "24", "1000", "", "", "", "", "2024-05-01", "1", "", "");
		sync();
		assertEquals("B-2", MainActivity.warrantyManager.myWarrantyList.get(0).barcodevalue);
	}

	@Test
	public void theServerGetsTheSecondPhoto() throws Exception {
		signUp("9000073004");
		// The photo URL is the thirteenth argument, and the server record must return it as
		// photo2.
		String id = KeeperServerInterface.createPurchaseOnServer("0", "", "2", "", "0", "", "", "", "2024-05-01", "24",
				"1000", "", "http://photos/2.png", "", "", "", "", "Fridge", "Acme", "", "");
		// The returned id is trimmed before parsing because it may carry surrounding whitespace.
		assertEquals("http://photos/2.png", serverWarranty(Integer.parseInt(id.trim())).getString("photo2"));
	}

	@Test
	public void saveChecksTheFieldsTheServersAnswerAndTheConnection() throws Exception {
		signUp("9000073003");
		CreateWarranty form = Robolectric.buildActivity(CreateWarranty.class, new Intent(app, CreateWarranty.class))
				.setup().get();
		// messages holds one more entry than values. Each pass clicks save, checks the toast for
		// the first blank field, then fills that field. The fourth pass leaves warranty months
		// blank and ends the loop.
		String[] messages = {"Please enter product name", "Please enter company name", "Please select date of purchase",
				"Please enter warranty months"}, values = {"TV", "Vistara", "2024-01-01"};
		int[] fields = {R.id.productName, R.id.companyName, R.id.dopEditText};
		for (int i = 0; i < messages.length; i++) {
			form.findViewById(R.id.save).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			if (i < values.length) type(form, fields[i], values[i]);
		}
		// No dialog may appear while a field is still blank.
		assertNull(ShadowDialog.getLatestDialog());

		type(form, R.id.warrantyMonths, "-1"); // the server refuses it
		form.findViewById(R.id.save).performClick();
		// The server's answer comes later than the click, so the toast is polled until it shows.
		waitUntil(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
		sync();
		// The refused save left nothing on the server, so a sync finds no warranty.
		assertEquals(0, MainActivity.warrantyManager.myWarrantyList.size());

		// With no connection, the same save must show the internet message dialog.
		goOffline();
		type(form, R.id.warrantyMonths, "12");
		form.findViewById(R.id.save).performClick();
		assertEquals(app.getString(R.string.internet_message), message(ShadowDialog.getLatestDialog()));
	}
}
