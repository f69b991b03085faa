/*
 * Runs a product search screen: the typed text goes to a remote affiliate endpoint, and the JSON
 * reply holds offers in three store arrays. Those offers are flattened into one list of AmazonBean
 * rows shown through AmazonListAdapter. Replies are cached in MainActivity.buySearchList under the
 * raw query, so the tap handler and the launch path can reuse them, while the keyboard search
 * action always fetches again. When launched with page "1", the screen first reports a job hit
 * through UrlCounterHitApi and then searches the job's product name. The options menu opens
 * related screens, one of which is reached only after scanning the SMS inbox for order
 * confirmations, and GetCategory turns a remote XML catalog into a CompanyCategory tree.
 */
package com.quareto.custobuyerapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quareto.custobuyerapp.adapter.AmazonListAdapter;
import com.quareto.custobuyerapp.bean.AmazonBean;
import com.quareto.custobuyerapp.bean.CategoryInfo;
import com.quareto.custobuyerapp.bean.CompanyBean;
import com.quareto.custobuyerapp.bean.CompanyCategory;
import com.quareto.custobuyerapp.bean.ModalInfo;
import com.quareto.custobuyerapp.bean.ProductInfo;
import com.quareto.custobuyerapp.bean.SubCategoryInfo;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.internal.XMLParser;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps per-search state in plain fields that every search path resets before fetching; the inner
 * AsyncTask classes read several of them, such as userId, imei, brand and jobId, when building
 * their URLs.
 */
public class IWant extends AppCompatActivity {
    /**
     * Shows the merged offer rows; it is hidden and replaced by the sticky image whenever a search
     * yields nothing usable.
     */
    ListView listComprasion;
    CompanyCategory companyCategoryList;
    TextView termText;
    ArrayList<CompanyBean> compList;
    String product;
    /**
     * Static, so each creation of this screen replaces the adapter seen through IWant.db; dabase
     * below is replaced the same way.
     */
    public static DatabaseAdapter db;
    String productJson;
    static public DatabaseAdapter dabase;
    /**
     * The selection fields from companyId down to companyUrl are all reset to empty before every
     * search and again after a job hit report.
     */
    private String companyId = "";
    private String companyName = "";
    private String companyLogo = "";
    private String companyUrl = "";
    private String catId = "";
    private String catName = "";
    private String subCatId = "";
    private String subCatName = "";
    private String productId = "";
    private String productName = "";
    private String modalId = "";
    private String modalName = "";
    private EditText autoCompleteTextView;
    /**
     * Holds the text submitted by the last tap or keyboard search and is handed to
     * IWantAsyn.execute.
     */
    String other = "";
    /**
     * brand and selectCat go into the search request as the brand and category parameters; brand
     * has its spaces turned into %20 first.
     */
    String brand = "";
    String selectCat = "";
    /**
     * Placeholder image shown in place of the list whenever a search fails or returns no offers.
     */
    ImageView sticky;
    private TinyDB tDb;
    String userId = "";
    /**
     * Intent extra; the value "1" means the screen was opened for a job and triggers the hit
     * report at the end of onCreate.
     */
    String page = "";
    /**
     * Filled only on the job path, and sent as the jobid parameter with every search request.
     */
    String jobId = "";
    String proName = "";
    /**
     * Device id sent with both requests; it keeps its previous value if both lookups in onCreate
     * throw.
     */
    String imei = "";
    ArrayList<ModalInfo> modalInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_want);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("I Want to buy");
        db = new DatabaseAdapter(IWant.this);
        // A push opens this screen without home having run, so the search cache may not exist yet.
        if (MainActivity.buySearchList == null) MainActivity.buySearchList = new HashMap<String, String>();
        try {
            // Either extra may be absent; a null or empty product skips the automatic search
            // below.
            product = getIntent().getStringExtra("value");
            productJson = getIntent().getStringExtra("product_json");
        } catch (Exception ex) {
        }
        page = getIntent().getStringExtra("page");
        // Keeps the keyboard closed on entry even though the screen opens on the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inlizeVar();
        autoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (product != null && !product.equals("")) {
            autoCompleteTextView.setText(product);
            companyId = "";
            companyName = "";
            catId = "";
            catName = "";
            subCatId = "";
            subCatName = "";
            productId = "";
            productName = "";
            modalId = "";
            modalName = "";
            companyLogo = "";
            companyUrl = "";
            try {
                // The connectivity check comes before the cache lookup, so an offline launch shows
                // the popup even when the query is already cached.
                if (ConnectionDetector.isConnectingToInternet(IWant.this)) {
                    String data = MainActivity.buySearchList.get(product);
                    if (data != null && !data.equals("null") && !data.equals("")) {
                        parseJson(data);
                    } else
                        new IWantAsyn().execute(catId, catName, subCatId, subCatName, companyId, companyName, productId, modalId, other);
                } else

                    new CustomPopup(IWant.this).internetPopup(getResources().getString(R.string.internet_message));
            } catch (Exception ex) {

            }

        }


        dabase = new DatabaseAdapter(IWant.this);
        tDb = new TinyDB(IWant.this);
        userId = tDb.getString("user_id");
        // The ad is always requested, but its visibility is set from connectivity only once, here.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (ConnectionDetector.isConnectingToInternet(IWant.this))
            mAdView.setVisibility(View.VISIBLE);
        else
            mAdView.setVisibility(View.GONE);


        try {
            // The shared helper is tried first; the TelephonyManager lookup runs only when that
            // gives null or empty, and an exception from either leaves imei unchanged.
            imei = CommonFunctions.getDeviceIMEI(IWant.this);
        } catch (Exception e) {

        }

        try {
            if (imei == null || imei.length() == 0 || imei.equals("")) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {

        }

        // On the job path the field is set to pro_name before the hit report, so the search that
        // UrlCounterHitApi starts afterwards queries that name. A pro_name that is null or the
        // text "null" leaves the field as it was, and offline neither the report nor the search
        // runs.
        if (page != null && page.equals("1")) {
            jobId = getIntent().getStringExtra("job_id");
            proName = getIntent().getStringExtra("pro_name");
            // comp_id is stored here but cleared again when UrlCounterHitApi finishes.
            companyId = getIntent().getStringExtra("comp_id");

            if (ConnectionDetector.isConnectingToInternet(IWant.this)) {
                if (proName != null && !proName.equals("null"))
                    autoCompleteTextView.setText(proName);

                new UrlCounterHitApi().execute(jobId);
            }
        }

    }

    /**
     * Binds the views and wires the two search triggers: tapping the iwant layout looks in the
     * cache first, while the keyboard search action goes through performSearch, which always
     * fetches.
     */
    public void inlizeVar() {
        listComprasion = (ListView) findViewById(R.id.trans_list);
        autoCompleteTextView = (EditText) findViewById(R.id.autoCompleteTextView1);
        RelativeLayout iWant = (RelativeLayout) findViewById(R.id.iwant);
        sticky = (ImageView) findViewById(R.id.sticky);


        iWant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(IWant.this.getCurrentFocus()
                        .getWindowToken(), 0);
                if (ConnectionDetector.isConnectingToInternet(IWant.this)) {
                    other = autoCompleteTextView.getText().toString();
                    // Empty text is rejected with a toast before any state is reset, so the
                    // previous results stay on screen.
                    if (other.equals("")) {
                        Toast.makeText(IWant.this, "Please enter product ", Toast.LENGTH_LONG).show();
                    } else {
                        companyId = "";
                        companyName = "";
                        catId = "";
                        catName = "";
                        subCatId = "";
                        subCatName = "";
                        productId = "";
                        productName = "";
                        modalId = "";
                        modalName = "";
                        companyLogo = "";
                        companyUrl = "";
                        // A trailing space makes a different key: after "tv" is cached, "tv "
                        // misses the cache and fetches again.
                        String data = MainActivity.buySearchList.get(other);
                        if (data != null && !data.equals("null") && !data.equals("")) {
                            parseJson(data);
                        } else
                            new IWantAsyn().execute(catId, catName, subCatId, subCatName, companyId, companyName, productId, modalId, other);
                    }


                } else {
                    new CustomPopup(IWant.this).internetPopup(getResources().getString(R.string.internet_message));
                }
            }
        });

        this.autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; returning false for other actions lets the
                // field handle them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Applies the same empty and connectivity checks as the tap handler but skips the cache
     * lookup, so pressing search on the keyboard always sends a new request and overwrites the
     * cached reply for that text.
     */
    public void performSearch() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(IWant.this.getCurrentFocus()
                .getWindowToken(), 0);
        if (ConnectionDetector.isConnectingToInternet(IWant.this)) {
            other = autoCompleteTextView.getText().toString();
            if (other.equals("")) {
                Toast.makeText(IWant.this, "Please enter product ", Toast.LENGTH_LONG).show();
            } else {
                companyId = "";
                companyName = "";
                catId = "";
                catName = "";
                subCatId = "";
                subCatName = "";
                productId = "";
                productName = "";
                modalId = "";
                modalName = "";
                companyLogo = "";
                companyUrl = "";
                new IWantAsyn().execute(catId, catName, subCatId, subCatName, companyId, companyName, productId, modalId, other);


            }
        } else {
            new CustomPopup(IWant.this).internetPopup(getResources().getString(R.string.internet_message));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offer_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();

            return true;
        }
        if (id == R.id.claim) {
            Intent claimIntent = new Intent(IWant.this, TermConditionWebview.class);
            // The claim page URL ends with the user id held by MainActivity, not the userId read
            // from TinyDB in onCreate.
            String url = AppConfigSettings.HttpPrefix + AppConfigSettings.claim + MainActivity.userId;
            claimIntent.putExtra("page", "claim");
            claimIntent.putExtra("url", url);
            startActivity(claimIntent);


        } else if (id == R.id.tc) {
            Intent i = new Intent(IWant.this, TermConditionWebview.class);
            i.putExtra("url", getResources().getString(R.string.term_cond_url));
            startActivity(i);
        } else if (id == R.id.favList) {
            Intent favList = new Intent(IWant.this, BuyItemFavList.class);
            startActivity(favList);
        } else if (id == R.id.priceAlert) {
            Intent priceAlertIntent = new Intent(IWant.this, PriceAlertList.class);
            startActivity(priceAlertIntent);
        } else if (id == R.id.purchaseMessage) {

            SmsActivity();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans the whole SMS inbox through the content provider and keeps messages from two fixed
     * groups of senders whose lowercased body holds a confirmation phrase. Each kept message
     * becomes an SmsBean with a dd/MM/yyyy date and a product name cut from the body by a regex.
     * The intent that follows carries no extras, so the collected list only decides between
     * opening the message screen and showing a toast.
     */
    public void SmsActivity() {
        ArrayList<SmsBean> arrayListSMS = new ArrayList<>();

        Uri uriSMSURI = Uri.parse("content://sms/inbox");
        Cursor cur = getContentResolver().query(uriSMSURI, null, null, null, null);
        // The loop runs getCount() times and calls moveToNext at the end, visiting each row once;
        // when moveToFirst fails the inbox is empty and the loop is skipped.
        int totalSMS = cur.getCount();

        if (cur.moveToFirst()) {
            for (int i = 0; i < totalSMS; i++) {
                String address = cur.getString(cur.getColumnIndexOrThrow("address"));
                // Senders are compared in lower case, so mixed-case sender ids still match the
                // lowercase constants.
                address = address.toLowerCase();
                if (address.equals("51466") || address.equals("dm-amazon")) {
                    String body = cur.getString(cur.getColumnIndexOrThrow("body"));
                    body = body.toLowerCase();
                    if (body.contains("confirmed")) {
                        SmsBean objSms = new SmsBean();
                        objSms.address = address;
                        objSms.smsId = cur.getString(cur.getColumnIndexOrThrow("_id"));
                        // The stored body is read again from the cursor, so it keeps its original
                        // case; only the matching uses the lowercased copy.
                        objSms.body = cur.getString(cur.getColumnIndexOrThrow("body"));
                        objSms.read = cur.getString(cur.getColumnIndex("read"));
                        // The date column holds epoch milliseconds; for example, 86400000 formats
                        // as 02/01/1970 when the default zone is UTC.
                        long milliSeconds = Long.parseLong(cur.getString(cur.getColumnIndexOrThrow("date")));
                        String dateString = "";

                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(milliSeconds);
                        dateString = formatter.format(calendar.getTime());

                        objSms.date = dateString;
                        objSms.type = cur.getString(cur.getColumnIndexOrThrow("type"));

                        // Matched against the lowercased body: for "your order for red shoes is
                        // successfully placed", group 1 is " red shoes ", which becomes " RED
                        // SHOES " with its spaces kept. The while loop keeps the last match, and
                        // no match leaves the name empty.
                        String reg = "for" + "(.*?)" + "is successfully";
                        String result = "";
                        Matcher m = Pattern.compile(reg).matcher(body);
                        while (m.find()) {
                            result = m.group(1);  // whatever is grouped in the regex
                        }

                        objSms.productName = result.toUpperCase();
                        arrayListSMS.add(objSms);


                    }

                } else if (address.equals("flipkart") || address.equals("am-ekartl") || address.equals("+918512086222") || address.equals("dm-flpktm")) {
                    String body = cur.getString(cur.getColumnIndexOrThrow("body"));
                    body = body.toLowerCase();
                    // This group accepts more phrases, and "received" on its own already covers
                    // "order received".
                    if (body.contains("confirmed") || body.contains("order received") || body.contains("received")) {
                        SmsBean objSms = new SmsBean();
                        objSms.address = address;
                        objSms.smsId = cur.getString(cur.getColumnIndexOrThrow("_id"));
                        objSms.body = cur.getString(cur.getColumnIndexOrThrow("body"));
                        objSms.read = cur.getString(cur.getColumnIndex("read"));
                        long milliSeconds = Long.parseLong(cur.getString(cur.getColumnIndexOrThrow("date")));
                        String dateString = "";

                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(milliSeconds);
                        dateString = formatter.format(calendar.getTime());

                        objSms.date = dateString;
                        objSms.type = cur.getString(cur.getColumnIndexOrThrow("type"));

                        String result = "";

                        String reg = "";
                        // One sender in this group puts the product after a colon, so its pattern
                        // starts at ":" instead of "for"; both patterns stop at "with".
                        if (address.equals("flipkart"))
                            reg = ":" + "(.*?)" + "with";
                        else
                            reg = "for" + "(.*?)" + "with";


                        Matcher m = Pattern.compile(reg).matcher(body);
                        while (m.find()) {
                            result = m.group(1);  // whatever is grouped in the regex
                        }


                        objSms.productName = result.toUpperCase();

                        arrayListSMS.add(objSms);


                    }


                }

                cur.moveToNext();
            }

        }
        cur.close();


        if (arrayListSMS.size() > 0) {
            Intent favList = new Intent(IWant.this, SmsActivity.class);
            startActivity(favList);
        } else
            Toast.makeText(IWant.this, "No Message Found  !", Toast.LENGTH_SHORT).show();

    }

    /**
     * Fetches the catalog XML for company number val through XMLParser and builds a
     * CompanyCategory tree from cat, sub_info, product_info and model_info elements, using their
     * id, name and img attributes. The tree is kept in companyCategoryList as well as returned.
     * getElementsByTagName searches all descendants, so matching tags are collected at any depth
     * under each parent, not only direct children, and a missing attribute comes back as an empty
     * string.
     */
    public CompanyCategory GetCategory(int val) {
        companyCategoryList = new CompanyCategory();
        XMLParser parser = new XMLParser();
        // For example, val 7 requests companyadmin/api/companyxmldata/7_xml.xml under WartyDomain.
        String url = AppConfigSettings.WartyDomain + "companyadmin/api/companyxmldata/" + val + "_xml.xml";
        String xml = parser.getXmlFromUrl(url); // getting XML from URL
        org.w3c.dom.Document doc = parser.getDomElement(xml); // getting DOM element


        // When doc is null the loops are skipped and an empty CompanyCategory is returned.
        if (doc != null && !doc.equals("null") && !doc.equals("")) {
            NodeList cat = doc.getElementsByTagName("cat");
            for (int i = 0; i < cat.getLength(); i++) {

                Element e = (Element) cat.item(i);
                String name = e.getAttribute("name");
                String id = e.getAttribute("id");

                CategoryInfo catInfoList = new CategoryInfo(id, name);
                companyCategoryList.category.add(catInfoList);

                NodeList cat1 = e.getElementsByTagName("subcat");
                int length = cat1.getLength();

                NodeList subInfoNodes = e.getElementsByTagName("sub_info");
                int length11 = subInfoNodes.getLength();


                for (int k = 0; k < subInfoNodes.getLength(); k++) {

                    Element subCatElement = (Element) subInfoNodes.item(k);
                    String subCatName = subCatElement.getAttribute("name");
                    String subCatId = subCatElement.getAttribute("id");
                    String subCatImg = subCatElement.getAttribute("img");
                    SubCategoryInfo subCatInfoList = new SubCategoryInfo(subCatId, subCatName, subCatImg);
                    catInfoList.subCategory.add(subCatInfoList);
                    NodeList proList = subCatElement.getElementsByTagName("products");

                    int prolist = proList.getLength();
                    // Only the first products element of a sub-category is read; any later ones
                    // are ignored.
                    if (proList.getLength() > 0) {
                        Element productsElement = (Element) proList.item(0);

                        NodeList proInfoList = productsElement.getElementsByTagName("product_info");

                        int productInfoCount = proInfoList.getLength();
                        for (int t = 0; t < productInfoCount; t++) {
                            Element productInfoElement = (Element) proInfoList.item(t);
                            String productName = productInfoElement.getAttribute("name");
                            String productId = productInfoElement.getAttribute("id");
                            ProductInfo productInfo = new ProductInfo(productId, productName);
                            subCatInfoList.product.add(productInfo);
                            NodeList modalList = productInfoElement.getElementsByTagName("model");

                            // Likewise, only the first model element under a product supplies
                            // model_info entries.
                            if (modalList.getLength() > 0) {
                                Element modelElement = (Element) modalList.item(0);
                                NodeList modalListInfo = modelElement.getElementsByTagName("model_info");
                                for (int l = 0; l < modalListInfo.getLength(); l++) {
                                    Element modelInfoElement = (Element) modalListInfo.item(l);
                                    String modalInfoId = modelInfoElement.getAttribute("id");
                                    String modalInfoName = modelInfoElement.getAttribute("name");
                                    String modalImage = modelInfoElement.getAttribute("img");
                                    ModalInfo mi = new ModalInfo(modalInfoId, modalInfoName, modalImage);
                                    productInfo.modalInfo.add(mi);
                                    Log.e("", "");
                                }
                            }
                        }
                    }
                }
            }

        }

        return companyCategoryList;
    }

    /**
     * Flattens the reply's productInfoList into one AmazonBean list and always installs a new
     * adapter at the end, so each call replaces the earlier results. Rows are appended in a fixed
     * order: items tagged "2" first, then "1", then "3". A reply that is not JSON, or lacks
     * productInfoList, goes straight to the outer catch and leaves an empty list visible.
     */
    public void parseJson(String parse) {
        listComprasion.setVisibility(View.VISIBLE);
        sticky.setVisibility(View.GONE);

        ArrayList<AmazonBean> amazonBean = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(parse);

            Log.e("full_json", responseJson.toString());

            JSONArray flipcartArray = new JSONArray();
            JSONArray amazonArray = new JSONArray();
            JSONArray snapdeal = new JSONArray();

            // getJSONObject throws when productInfoList is missing, which skips every array and
            // lands in the outer catch.
            JSONObject rootObj = responseJson.getJSONObject("productInfoList");
            try {
                flipcartArray = rootObj.getJSONArray("flipkart");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                amazonArray = rootObj.getJSONArray("amazon");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                snapdeal = rootObj.getJSONArray("snapdeal");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("flipcart", "");

            try {
                // A missing array stays empty, so only a reply without any item hides the list.
                if (flipcartArray.length() == 0 && amazonArray.length() == 0 && snapdeal.length() == 0) {
                    listComprasion.setVisibility(View.GONE);
                    sticky.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listComprasion.setVisibility(View.GONE);
                sticky.setVisibility(View.VISIBLE);

            }


            // In this array each field is an object holding its value under "0" or "amount"; for
            // example, title {"0":"Phone"} gives "Phone". getJSONObject throws for a missing key,
            // so an item without ASIN or any of the nested objects is dropped by the per-item
            // catch, while missing text values default to empty.
            if (amazonArray != null && !amazonArray.equals("null") && !amazonArray.equals("") && amazonArray.length() > 0) {
                for (int i = 0; i < amazonArray.length(); i++) {
                    try {
                        JSONObject item = amazonArray.getJSONObject(i);
                        if (item != null) {
                            JSONObject baseInfo = item.getJSONObject("productBaseInfo");

                            if (baseInfo != null) {
                                JSONObject attributes = baseInfo.getJSONObject("productAttributes");

                                if (attributes != null) {
                                    JSONObject titleObject = attributes.getJSONObject("title");
                                    if (titleObject != null) {
                                        String title = "";

                                        try {
                                            title = titleObject.getString("0");
                                        } catch (Exception e) {
                                        }

                                        JSONObject asinObject = attributes.getJSONObject("ASIN");
                                        String productId = asinObject.getString("0");

                                        JSONObject imageUrls = attributes.getJSONObject("imageUrls");
                                        if (imageUrls != null) {
                                            JSONObject imageObjObject = imageUrls.getJSONObject("image");
                                            if (imageObjObject != null) {
                                                String image = "";

                                                try {
                                                    image = imageObjObject.getString("0");
                                                } catch (Exception e) {
                                                }

                                                JSONObject mrpObject = attributes.getJSONObject("maximumRetailPrice");
                                                if (mrpObject != null) {
                                                    String mrp = "";
                                                    try {
                                                        mrp = mrpObject.getString("amount");
                                                    } catch (Exception e) {
                                                    }


                                                    JSONObject sellingPriceObject = attributes.getJSONObject("sellingPrice");
                                                    if (sellingPriceObject != null) {
                                                        String sellingPrice = "";
                                                        try {
                                                            sellingPrice = sellingPriceObject.getString("amount");
                                                        } catch (Exception e) {
                                                        }


                                                        JSONObject productObj = attributes.getJSONObject("productUrl");
                                                        if (productObj != null) {
                                                            String productUrl = "";
                                                            try {
                                                                productUrl = productObj.getString("0");
                                                            } catch (Exception e) {
                                                            }
                                                            String custoPrice = "";
                                                            try {
                                                                custoPrice = attributes.getString("custoPrice");
                                                            } catch (Exception e) {
                                                            }

                                                            String logo = "";
                                                            try {
                                                                logo = attributes.getString("logo");
                                                            } catch (Exception e) {
                                                            }
                                                            // The tag "2" marks rows from this array; the other
                                                            // two arrays put "1" and "3" in the same position.
                                                            amazonBean.add(new AmazonBean(productId, title, "", "", image, logo, "", mrp, sellingPrice, custoPrice, productUrl, "2", ""));

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }


            // In this array the fields are plain values rather than objects, read directly as
            // strings. Every field is required: the first missing one throws, and the catch skips
            // that item while the loop goes on.
            if (flipcartArray != null && !flipcartArray.equals("null") && !flipcartArray.equals("") && flipcartArray.length() > 0) {
                for (int i = 0; i < flipcartArray.length(); i++) {
                    try {
                        JSONObject item = flipcartArray.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }

                        JSONObject baseInfo = item.getJSONObject("productBaseInfo");
                        if (baseInfo == null) {
                            continue;
                        }

                        JSONObject attributes = baseInfo.getJSONObject("productAttributes");
                        if (attributes == null) {
                            continue;
                        }

                        String title = attributes.getString("title");

                        String productId = attributes.getString("ASIN");

                        JSONObject imageUrls = attributes.getJSONObject("imageUrls");
                        if (imageUrls == null) {
                            continue;
                        }

                        String imageUrl = imageUrls.getString("image");

                        JSONObject mrpObject = attributes.getJSONObject("maximumRetailPrice");
                        if (mrpObject == null) {
                            continue;
                        }

                        String mrp = mrpObject.getString("amount");

                        JSONObject sellingPriceObject = attributes.getJSONObject("sellingPrice");
                        if (sellingPriceObject == null) {
                            continue;
                        }

                        String sellingPrice = sellingPriceObject.getString("amount");

                        String productUrl = attributes.getString("productUrl");

                        String custoPrice = attributes.getString("custoPrice");

                        String logo = attributes.getString("logo");
                        amazonBean.add(new AmazonBean(productId, title, "", "", imageUrl, logo, "", mrp, sellingPrice, custoPrice, productUrl, "1", ""));


                    } catch (Exception e) {
                    }
                }
            }


            // Items here carry no ASIN, so their product id is passed as empty, and every other
            // field is required just as in the previous array.
            if (snapdeal != null && !snapdeal.equals("null") && !snapdeal.equals("") && snapdeal.length() > 0) {
                for (int i = 0; i < snapdeal.length(); i++) {
                    try {
                        JSONObject item = snapdeal.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }

                        JSONObject baseInfo = item.getJSONObject("productBaseInfo");
                        if (baseInfo == null) {
                            continue;
                        }

                        JSONObject attributes = baseInfo.getJSONObject("productAttributes");
                        if (attributes == null) {
                            continue;
                        }

                        String title = attributes.getString("title");


                        JSONObject imageUrls = attributes.getJSONObject("imageUrls");
                        if (imageUrls == null) {
                            continue;
                        }

                        String image = imageUrls.getString("image");

                        JSONObject mrpObject = attributes.getJSONObject("maximumRetailPrice");
                        String mrp = mrpObject.getString("amount");

                        JSONObject sellingPriceObject = attributes.getJSONObject("sellingPrice");
                        String sellingPrice = sellingPriceObject.getString("amount");
                        String productUrl = attributes.getString("productUrl");

                        String custoPrice = attributes.getString("custoPrice");

                        String logo = attributes.getString("logo");

                        amazonBean.add(new AmazonBean("", title, "", "", image, logo, "", mrp, sellingPrice, custoPrice, productUrl, "3", ""));


                    } catch (Exception e) {
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reached even after a parse error, so the screen always ends up with a fresh adapter,
        // possibly an empty one.
        AmazonListAdapter listAdapter = new AmazonListAdapter(IWant.this, amazonBean, 1);
        listComprasion.setAdapter(listAdapter);
    }

    /**
     * Runs the search request off the main thread behind a spinner the user cannot cancel, then on
     * success parses the reply and caches it under the raw query text. A result that is null,
     * empty, the text "null" or "fail" counts as a failure: it shows a toast, hides the list,
     * shows the placeholder and caches nothing.
     */
    private class IWantAsyn extends AsyncTask<String, Void, String> {

        String responce;
        TinyDB tDb = new TinyDB(IWant.this);
        String dateOfInterest = "";
        /**
         * Created with the task, so each search shows its own dialog, which only onPostExecute
         * closes.
         */
        ProgressDialog Dialog = new ProgressDialog(IWant.this, ProgressDialog.THEME_HOLO_LIGHT);
        String keyword;


        @Override
        protected void onPreExecute() {
            Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
            Dialog.setMessage("Please wait...");
            Dialog.setCancelable(false);
            Dialog.show();


        }

        @Override
        protected void onPostExecute(String result) {
            if (Dialog.isShowing())
                Dialog.dismiss();
            // Parsing comes before caching and the raw string is stored, so a reply with zero
            // items is still cached and replayed from the cache next time.
            if (result != null && !result.equals("null") && !result.equals("") && !result.equals("fail")) {
                parseJson(result);
                MainActivity.buySearchList.put(keyword, result);

            } else {
                Toast.makeText(IWant.this, "Try Again", Toast.LENGTH_LONG).show();
                listComprasion.setVisibility(View.GONE);
                sticky.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            dateOfInterest = df.format(c.getTime());
            String productValue = autoCompleteTextView.getText().toString();
            // The key is captured before the encoding below, so the cache key in
            // buySearchList is the raw text as typed. That is what the lookups in onCreate and the
            // iwant click handler compare against.
            keyword = productValue;
            // Uri.encode percent-encodes the query, so "red shoes & socks" becomes
            // "red%20shoes%20%26%20socks" and its ampersand cannot split into another parameter.
            productValue = Uri.encode(productValue);
            brand = brand.replace(" ", "%20");
            // The final replace turns any remaining spaces, such as those in selectCat, userId,
            // imei or jobId, into %20; the query and brand were already converted above.
            return KeeperServerInterface.IwantForAmazon((AppConfigSettings.HttpPrefix + AppConfigSettings.ushaWebServicersPath + "affiliates/affiliate.php?keyword=" + productValue + "&brand=" + brand + "&category=" + selectCat + "&userid=" + userId + "&imei=" + imei + "&jobid=" + jobId).replace(" ", "%20"));
        }
    }

    /**
     * Reports a job hit to the counter endpoint with imei, job id and user id. Whatever the reply,
     * it then resets the selection fields and starts IWantAsyn, so the search runs only after the
     * report finishes, using the text set from pro_name.
     */
    private class UrlCounterHitApi extends AsyncTask<String, Void, String> {

        String responce;
        TinyDB tDb = new TinyDB(IWant.this);
        ProgressDialog Dialog = new ProgressDialog(IWant.this, ProgressDialog.THEME_HOLO_LIGHT);


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(String unused) {


            companyId = "";
            companyName = "";
            catId = "";
            catName = "";
            subCatId = "";
            subCatName = "";
            productId = "";
            productName = "";
            modalId = "";
            modalName = "";
            companyLogo = "";
            companyUrl = "";
            new IWantAsyn().execute(catId, catName, subCatId, subCatName, companyId, companyName, productId, modalId, other);

        }

        @Override
        protected String doInBackground(String... params) {
            // This local jobId shadows the field; onCreate passes the field's value, so the two
            // match here.
            String jobId = params[0];
            return KeeperServerInterface.IwantForAmazon((AppConfigSettings.HttpPrefix + AppConfigSettings.urlHitCounerApi + "imei=" + imei + "&jobId=" + jobId + "&userId=" + userId).replace(" ", "%20"));
        }
    }

    /**
     * Plain holder for one matched SMS: address is lowercased, date is dd/MM/yyyy, productName is
     * the upper-cased regex capture, and the other fields are raw cursor columns.
     */
    public class SmsBean {

        public String address;
        public String type;
        public String date;
        public String body;
        public String read;
        public String smsId;
        public String productName;

    }

}
