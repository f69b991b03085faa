package com.quareto.custobuyerapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quareto.custobuyerapp.bean.Product;
import com.quareto.custobuyerapp.bean.Warranty;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adds one warranty, or edits one when started with page "product_fragment" and the 1-based
 * "position" into MainActivity.warrantyManager.myWarrantyList. Save sends the form to the server
 * and stores the id the server returns as a self-created warranty.
 */
public class CreateWarranty extends AppCompatActivity {

	Spinner categorySpinner, subCategorySpinner;
	EditText productName, companyName, modelName, serialNumber, billNumber, dopEditText,
			warrantyMonths, price, boughtFrom;
	DatabaseAdapter dQuery;
	Dialog mdialog;
	/**
	 * The warranty being edited; null when a new one is added.
	 */
	Warranty warranty;
	/**
	 * Index in productCategoryList whose subcategories fill subCategorySpinner, -1 before the first
	 * fill.
	 */
	int filledCategory = -1;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_warranty);
		dQuery = new DatabaseAdapter(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		subCategorySpinner = (Spinner) findViewById(R.id.subCategorySpinner);
		productName = (EditText) findViewById(R.id.productName);
		companyName = (EditText) findViewById(R.id.companyName);
		modelName = (EditText) findViewById(R.id.modelName);
		serialNumber = (EditText) findViewById(R.id.serialNumber);
		billNumber = (EditText) findViewById(R.id.billNumber);
		dopEditText = (EditText) findViewById(R.id.dopEditText);
		warrantyMonths = (EditText) findViewById(R.id.warrantyMonths);
		price = (EditText) findViewById(R.id.price);
		boughtFrom = (EditText) findViewById(R.id.boughtFrom);
		Button save = (Button) findViewById(R.id.save);

		ArrayAdapter<ProductCategory> catAdapter = new ArrayAdapter<ProductCategory>(this,
				android.R.layout.simple_spinner_item, MainActivity.productCategoryList);
		catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(catAdapter);

		int catPosition = 0;
		String subCatId = null;
		String page = getIntent().getStringExtra("page");
		if (page != null) {
			// position is 1-based, as AppienceTieupActivity and AppienceNonTieupActivity pass it.
			warranty = MainActivity.warrantyManager.myWarrantyList.get(getIntent().getIntExtra("position", 0) - 1);
			getSupportActionBar().setTitle("Edit Warranty");
			for (int i = 0; i < MainActivity.productCategoryList.size(); i++) {
				if (MainActivity.productCategoryList.get(i).dbid.equals(warranty.categoryId)) {
					catPosition = i;
					break;
				}
			}
			subCatId = warranty.subCatId;
			productName.setText(text(warranty.UserFilledProductName));
			companyName.setText(text(warranty.UserFilledCompanyName));
			modelName.setText(text(warranty.modalName));
			serialNumber.setText(text(warranty.productSerialNumber));
			billNumber.setText(text(warranty.billInvoiceNumber));
			dopEditText.setText(text(warranty.dateOfPurchase));
			warrantyMonths.setText(text(warranty.warrantyMonths));
			price.setText(text(warranty.price));
			boughtFrom.setText(text(warranty.boughtFrom));
		} else {
			getSupportActionBar().setTitle("Add Warranty");
		}

		if (MainActivity.productCategoryList.size() > 0) {
			categorySpinner.setSelection(catPosition);
			fillSubCategories(catPosition, subCatId);
		}

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first callback repeats the selection made above; refilling then would drop
				// the edited warranty's subcategory.
				if (position != filledCategory) {
					fillSubCategories(position, null);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		dopEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				try {
					cal.setTime(sdf.parse(dopEditText.getText().toString()));
				} catch (Exception e) {
					// no date yet, or another format: the picker starts at today
				}
				DatePickerDialog dialog = new DatePickerDialog(CreateWarranty.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						picked.set(year, month, day);
						dopEditText.setText(sdf.format(picked.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Fills the subcategory spinner with the products of the category at position, selecting
	 * subCatId when it is one of them.
	 */
	void fillSubCategories(int position, String subCatId) {
		filledCategory = position;
		ArrayList<String> names = new ArrayList<String>();
		int selected = 0;
		ArrayList<Product> products = MainActivity.productCategoryList.get(position).productList;
		for (int i = 0; i < products.size(); i++) {
			names.add(products.get(i).productName);
			if (products.get(i).dbId.equals(subCatId)) {
				selected = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subCategorySpinner.setAdapter(adapter);
		if (names.size() > 0) {
			subCategorySpinner.setSelection(selected);
		}
	}

	/**
	 * Stored values may be null or the text "null"; both show as an empty field.
	 */
	String text(String value) {
		return (value == null || value.equals("null")) ? "" : value;
	}

	void save() {
		ProductCategory category = (ProductCategory) categorySpinner.getSelectedItem();
		String pName = productName.getText().toString().trim();
		String cName = companyName.getText().toString().trim();
		String dop = dopEditText.getText().toString().trim();
		String months = warrantyMonths.getText().toString().trim();

		if (category == null) {
			Toast.makeText(this, "Please select category", Toast.LENGTH_LONG).show();
		} else if (pName.equals("")) {
			Toast.makeText(this, "Please enter product name", Toast.LENGTH_LONG).show();
		} else if (cName.equals("")) {
			Toast.makeText(this, "Please enter company name", Toast.LENGTH_LONG).show();
		} else if (dop.equals("")) {
			Toast.makeText(this, "Please select date of purchase", Toast.LENGTH_LONG).show();
		} else if (months.equals("")) {
			Toast.makeText(this, "Please enter warranty months", Toast.LENGTH_LONG).show();
		} else if (!ConnectionDetector.isConnectingToInternet(this)) {
			CustomPopup popup = new CustomPopup(this);
			popup.internetPopup(getResources().getString(R.string.internet_message));
		} else {
			// A category with no subcategories sends "0", the default id of an unset one.
			String subCatId = "0", subCatName = "";
			int sub = subCategorySpinner.getSelectedItemPosition();
			if (sub >= 0 && sub < category.productList.size()) {
				subCatId = category.productList.get(sub).dbId;
				subCatName = category.productList.get(sub).productName;
			}
			// Argument order is fixed: doInBackground reads them by index 0 to 11.
			new CreateWarrantyTask().execute(category.dbid, subCatId, subCatName, pName, cName,
					modelName.getText().toString().trim(), serialNumber.getText().toString().trim(),
					billNumber.getText().toString().trim(), dop, months, price.getText().toString().trim(),
					boughtFrom.getText().toString().trim());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the form with warranty id "0" for a new warranty or the edited warranty's own id. An
	 * edit keeps the warranty's company, product, photos and image; a new one has none (company "",
	 * as Signup_Custo stores its own, product "0", the rest "").
	 */
	private class CreateWarrantyTask extends AsyncTask<String, Void, String> {
		String[] values;
		String companyId, productId, photo1, file1, imageUrl;

		@Override
		protected void onPreExecute() {
			mdialog = CommonFunctions.showDialog(CreateWarranty.this);
			mdialog.show();
			mdialog.setCanceledOnTouchOutside(false);
			companyId = warranty == null ? "" : text(warranty.companyId);
			productId = warranty == null ? "0" : text(warranty.productId);
			photo1 = warranty == null ? "" : text(warranty.photoPath1);
			file1 = warranty == null ? "" : text(warranty.filePath1);
			imageUrl = warranty == null ? "" : text(warranty.imageUrl);
		}

		@Override
		protected String doInBackground(String... params) {
			values = params;
			String warrantyId = warranty == null ? "0" : String.valueOf(warranty.WarrantyServerId);
			return KeeperServerInterface.createPurchaseOnServer(warrantyId, companyId, params[0], params[1],
					productId, params[5], params[6], params[7], params[8], params[9], params[10], photo1, file1,
					"", "", "", params[11], params[3], params[4], imageUrl, "");
		}

		@Override
		protected void onPostExecute(String result) {
			mdialog.dismiss();
			// The server replies with the saved warranty's id; anything else is a failure.
			int serverId = 0;
			try {
				serverId = Integer.parseInt(result.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serverId <= 0) {
				Toast.makeText(CreateWarranty.this, "Try again later", Toast.LENGTH_LONG).show();
				return;
			}
			String createdOn = warranty == null ? sdf.format(new Date()) : text(warranty.createdOn);
			// createdBy "1": self created ("2" marks a company-created warranty).
			dQuery.AddNewPurchaseInSqllite(serverId, companyId, values[0], values[1], values[2], productId,
					values[3], values[3], values[4], values[5], values[5], values[6], "", values[7], values[11],
					values[8], values[9], values[10], warranty == null ? "" : text(warranty.sku), photo1, file1,
					warranty == null ? "" : text(warranty.voiceNote), createdOn, "1", imageUrl,
					warranty == null ? "" : text(warranty.productService));
			// WarrantyTabsActivity reloads the shared list from SQLite when it resumes.
			WarrantyTabsActivity.refreshList = 1;
			CustomPopup popup = new CustomPopup(CreateWarranty.this);
			popup.messagePopUp(warranty == null ? "Warranty added successfully" : "Warranty updated successfully", "create_warranty");
		}
	}
}
