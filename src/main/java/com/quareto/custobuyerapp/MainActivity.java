/*
 * Runs the home screen of a buyer app. It sets up the drawer header, search box, banner pager and
 * ad, and when online it fetches the user's app data from the server and copies it into the local
 * SQLite store. MyAppData shows a blocking dialog and calls the server in the background. Its
 * onPostExecute then parses the JSON reply section by section into DatabaseAdapter tables and
 * TinyDB values. Whatever the reply was, it next starts SyncData, which reloads the profile,
 * rebuilds the static productCategoryList from a bundled XML asset, reworks warranties locally and
 * seeds states from a bundled JSON asset. State is shared through public static fields such as
 * dQuery, tDb, mactivity and the category lists, which onCreate assigns and the static methods
 * here read, so onCreate must run before they are used.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quareto.custobuyerapp.adapter.MyCustomPagerAdapter;
import com.quareto.custobuyerapp.bean.CompanyCategory;
import com.quareto.custobuyerapp.bean.Product;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.internal.XMLParser;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on DrawerBaseActvity to set the content view in super.onCreate, because onCreate looks up
 * home_fragment, the drawer and the NavigationView right after it; the activity itself is
 * registered as the navigation item listener.
 */
public class MainActivity extends DrawerBaseActvity {
    /**
     * Replaced by a new instance on every onCreate; being static, a recreated activity swaps the
     * object every reader of this field sees.
     */
    public static WarrantyManager warrantyManager;
    /**
     * Static profile slots; of these, only userId is assigned here, read from the TinyDB key
     * user_id in onCreate.
     */
    public static String m_myName = "", m_myMSISDN = "", m_myCountry = "", m_emailUser = "", userPhoto = "",
            userId;
    public static int userWallet = 0;
    public static int m_stateId;
    public static String mDob = "";
    public static int mGenderId, mQualificationId, mProfessionId;
    /**
     * Shared database handle assigned in onCreate; readStatesFromServerAndSaveInSqlite,
     * parseSyncDataXml's callers and MyAppData all go through it, so using them before onCreate
     * meets a null field.
     */
    public static DatabaseAdapter dQuery;
    /**
     * Filled by parseSyncDataXml on each run of SyncData.
     */
    public static ArrayList<ProductCategory> productCategoryList = new ArrayList<>();
    public static ArrayList<CompanyCategory> companyCategoryList = new ArrayList<>();
    public static TinyDB tDb;
    /**
     * Replaced by an empty map on every onCreate, which drops any entries left by an earlier
     * instance.
     */
    public static HashMap<String, String> buySearchList;
    /**
     * Static reference to the latest MainActivity; used for package info and for the image
     * loader's default configuration.
     */
    public static Activity mactivity;
    /**
     * Sixteen category drawables in order, so index 0 is cat_1 and index 15 is cat_16.
     */
    public static int[] catImageArray = {R.drawable.cat_1, R.drawable.cat_2, R.drawable.cat_3, R.drawable.cat_4,
            R.drawable.cat_5, R.drawable.cat_6, R.drawable.cat_7, R.drawable.cat_8, R.drawable.cat_9,
            R.drawable.cat_10, R.drawable.cat_11, R.drawable.cat_12, R.drawable.cat_13, R.drawable.cat_14,
            R.drawable.cat_15, R.drawable.cat_16};
    /**
     * Instance copy used by MyAppData for its dialog and toasts; it must be set before MyAppData
     * is constructed, since that task builds its ProgressDialog from it at that moment.
     */
    public Activity activity;
    AdView mAdView;
    EditText editTextView;
    String version;
    /**
     * A single banner drawable handed to the pager adapter, so the pager shows one page.
     */
    int[] images = {R.drawable.shop_banner};
    ViewPager viewPager;
    com.quareto.custobuyerapp.internal.RoundedImageView UserImage;
    TextView UserText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: the base class sets the layout that contains home_fragment, which the
        // next lookup needs.
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.home_fragment);


        // Inflates the app bar into home_fragment and attaches it, so views such as editTextView,
        // viewPager and adView can be found afterwards.
        getLayoutInflater().inflate(R.layout.app_bar_main, contentFrameLayout);

        // The static fields are assigned before MyAppData is started further down, since that task
        // and the SyncData it chains to read dQuery, tDb and activity.
        warrantyManager = new WarrantyManager();
        tDb = new TinyDB(MainActivity.this);
        activity = MainActivity.this;
        mactivity = MainActivity.this;
        dQuery = new DatabaseAdapter(MainActivity.this);
        userId = tDb.getString("user_id");
        editTextView = (EditText) findViewById(R.id.editTextView);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nvView);
        navigationView.setNavigationItemSelectedListener(this);


        // Header index 0 holds the user image, name and version views looked up below.
        View header = navigationView.getHeaderView(0);

        this.buySearchList = new HashMap<String, String>();

        UserImage = (com.quareto.custobuyerapp.internal.RoundedImageView) header.findViewById(R.id.userImage);
        UserText = (TextView) header.findViewById(R.id.userName);

        // Tapping anywhere on the drawer header opens ProfilePage.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(MainActivity.this,
                        ProfilePage.class);
                startActivity(i);


            }
        });


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        MyCustomPagerAdapter myCustomPagerAdapter = new MyCustomPagerAdapter(this, images);
        viewPager.setAdapter(myCustomPagerAdapter);
        // If package info cannot be read, version stays null and the label below reads "V null".
        try {
            PackageManager pManager = mactivity.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(mactivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView versionNumber = (TextView) header.findViewById(R.id.versionNumber);

        versionNumber.setText("V " + version);
        // Without a connection neither MyAppData nor the SyncData it starts runs, so
        // productCategoryList and the state table are not refreshed from this screen.
        if (ConnectionDetector.isConnectingToInternet(activity)) {

            new MyAppData().execute();

        }


        // Puts focus on the search box and forces the soft keyboard open as the screen starts.
        editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);


// Needs dQuery, assigned above, to read the stored profile.
setUserImage();
        //   Show  Google AD
        setAd();
    }

    /**
     * Loads a banner ad and hides its container rl11 until the listener's onAdLoaded makes it
     * visible; a failed load leaves the container gone.
     */
    public void setAd() {
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl11);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        rl.setVisibility(View.GONE);
        // AdListener
        mAdView.setAdListener(new AdListener() {
            private void showToast(String message) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded() {
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            ;

            @Override
            public void onAdClosed() {
            }

            ;

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Reads the stored profile text, splits it on "@@", puts part 0 into the header name and uses
     * part 1 to choose the header picture.
     */
    public void setUserImage() {
        String profileInfo = dQuery.getProfileInfo("2");
        String[] accountArray = profileInfo.split("@@");
        // split never returns null and always yields at least one element, so this test always
        // passes; an empty profile string sets an empty name.
        if (accountArray != null && accountArray.length >= 1) {
            UserText.setText(accountArray[0]);
        }


        String photo = "";
        // A profile with no second part throws ArrayIndexOutOfBoundsException here, which is
        // caught and leaves photo empty; for example "Name@@" splits to one element, because
        // trailing empty strings are dropped.
        try {
            photo = accountArray[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The http test comes first, so a remote address that also contains img/profile_icon.png
        // is still loaded from the network with memory and disk caching.
        if (photo.contains("http")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            // init runs on every call to setUserImage with the default configuration for
            // mactivity.
            imageLoader.init(ImageLoaderConfiguration.createDefault(mactivity));
            imageLoader.displayImage(photo, UserImage, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        } else if (photo.equals("")) {

            // No photo stored: the bundled default picture is set as the view's background.
            UserImage.setBackgroundResource(R.drawable.profile_pic);

        } else if (photo.contains("img/profile_icon.png")) {

            // The placeholder icon path is also mapped to the bundled default instead of being
            // loaded.
            UserImage.setBackgroundResource(R.drawable.profile_pic);
        } else {

            // Any other value is treated as a local file or content URI; a parse or load failure
            // is printed and the view is left as it was.
            try {
                UserImage.setImageURI(Uri.parse(photo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /*
    1. if States are not existing in the sqlite database then they are read from the bundled asset and saved into the Sqlite database, and the states are returned from the database.
    2. if they are existing in the sqlite database then this method returns an empty string.
     */
    public static String readStatesFromServerAndSaveInSqlite(Context c) {
        String StateList = "";
        String Response = "";
        // Only a result of exactly 1 skips loading; any other value reloads the asset and inserts
        // every state again.
        if (dQuery.areStatesExistingInDB() == 1) {
            StateList = "";
        } else {
            Response = CommonFunctions.readFromAsset("stateJson.txt", c);

            try {
                // Drops any text before the first "[" so the asset may carry a prefix; with no "["
                // at all, indexOf gives -1 and substring throws StringIndexOutOfBoundsException,
                // which this JSONException catch does not cover.
                int arrayStart = Response.indexOf("[");
                String statesJson = Response.substring(arrayStart);
                JSONArray statesArray = new JSONArray(statesJson);
                for (int i = 0; i < statesArray.length(); i++) {
                    JSONObject json_obj = statesArray.getJSONObject(i);
                    // The id arrives as a string and is parsed, so a non-numeric id throws
                    // NumberFormatException, which also escapes this catch; states saved before
                    // that entry stay saved.
                    int StateId = (Integer.parseInt(json_obj.getString("id")));
                    String StateName = json_obj.getString("name");
                    if (StateList.equals("")) {
                        StateList = StateName;
                    } else {
                        StateList = "@" + StateName;
                    }
                    dQuery.SaveStatesInSqlite(StateId, StateName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The returned list is always re-read from SQLite, replacing whatever the loop built.
            StateList = dQuery.readStateFromSqlite();
        }
        return StateList;
    }

    /**
     * Rebuilds productCategoryList from the bundled mcategory.xml, with one ProductCategory per
     * Category element and one Product per comma-separated sub-category. The list is cleared
     * first, so repeated runs do not pile up duplicates. It is called from SyncData's background
     * thread and writes a public static list that any thread can read.
     */
    public static void parseSyncDataXml(Context c) {

        /****
         * Category fetching from mcategory xml file
         */

        String categoryname, categoryid, compids, comnames;

        // Company ids and names stay empty and are passed into every Product built below.
        compids = "";
        comnames = "";

        XMLParser parser = new XMLParser();
        String xml = CommonFunctions.readFromAsset("mcategory.xml", c);
        Document doc = parser.getDomElement(xml); // getting DOM element
        NodeList cat = doc.getElementsByTagName("Category");
        int cateLen = cat.getLength();
        // Cleared before parsing, so if the parse fails later the list holds only the categories
        // reached before the failure.
        productCategoryList.clear();


        try {

            // One try covers the whole loop, so any exception stops it and keeps the categories
            // already added, including the failing one if it was already in the list.
            for (int i = 0; i < cat.getLength(); i++) {
                Element e = (Element) cat.item(i);
                categoryname = parser.getValue(e, "cname");
                categoryid = parser.getValue(e, "cid");
                String SubCategoryIds = parser.getValue(e, "SubCategoryIds");
                String SubCategoryNames = parser.getValue(e, "SubCategoryNames");

                // The category goes into the list before its products are filled; the list holds
                // the same object, so the products added afterwards still show through it.
                ProductCategory PCObj = new ProductCategory(categoryname, categoryid);

            /*
             * adding To ArrayList based on categories
			 */
                productCategoryList.add(PCObj);

			/*
             * splitting Sub category names and sub category ids acc
			 * corresponding delimiter based on main category
			 */
                String SubCategoryIdsSplit[] = SubCategoryIds.split(",");
                // Names are matched to ids by position: ids "4,7" with names "TV,Fridge" give
                // Products (4, TV) and (7, Fridge). A names list shorter than the ids list throws
                // at the missing index and ends the whole parse through the outer catch.
                String SubCategoryNamesSplit[] = SubCategoryNames.split(",");

			/*
                 * adding all sub categoryIds and Sub category Names based on main category
			 * into Arraylist; an empty SubCategoryIds gives none
			 */
                if (!SubCategoryIds.trim().equals("")) {

                    for (int j = 0; j < SubCategoryIdsSplit.length; j++) {

                        String scname = SubCategoryNamesSplit[j];
                        String scid = SubCategoryIdsSplit[j];

                        Product product = new Product(categoryid, scid, scname, compids, comnames);
                        PCObj.productList.add(product);

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Takes a View, as an onClick handler does; it hides any open keyboard, then opens IWant with
     * the search box text under the extra "value", which may be an empty string.
     */
    public void buy(View v) {


        // getCurrentFocus returns null when no view has focus, so its window token is only used
        // after this check.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        String searchingText = editTextView.getText().toString();

        Intent i = new Intent(MainActivity.this, IWant.class);
        i.putExtra("value", searchingText);
        startActivity(i);


    }

    /**
     * Fetches the user's app data. onPreExecute shows a non-cancelable dialog, doInBackground
     * calls the server off the main thread, and onPostExecute on the main thread stores the reply
     * and, at its end, always starts SyncData.
     */
    private class MyAppData extends AsyncTask<Void, Void, String> {
        /**
         * A separate TinyDB instance that shadows the activity's static tDb inside this task.
         */
        TinyDB tDb;
        /**
         * Built when the task is constructed, so the activity field must already be assigned at
         * that point.
         */
        private ProgressDialog Dialog = new ProgressDialog(activity);
        String responce, companyCount;

        public MyAppData() {
            tDb = new TinyDB(activity);
        }

        @Override
        protected void onPreExecute() {


            Dialog.setMessage("Please wait...");
            // Not cancelable, so back cannot dismiss it and it stays until onPostExecute closes
            // it.
            Dialog.setCancelable(false);
            Dialog.show();
        }

        // This method fetches the user's app data from the server
        @Override
        protected String doInBackground(Void... params) {

            String userId, gcmId, firstTime_server_call;
            userId = tDb.getString("user_id");
            gcmId = tDb.getString("gcm_id");
            // The first-time flag is sent to the server; onPostExecute sets it to "0" once a reply
            // passes the checks.
            firstTime_server_call = tDb.getString("firsttime_server_call");


            // ... call server
            return KeeperServerInterface.myAppData(tDb.getString("user_id"), tDb.getString("gcm_id"),
                    firstTime_server_call);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before any parsing, so the database writes below run with no
            // progress shown.
            if (Dialog.isShowing()) {
                Dialog.dismiss();
            }

            // Everything in this try is followed by starting SyncData, which therefore runs after
            // success, failure and thrown exceptions alike.
            try {
                // A null reply, the text "null", an empty string and "fail" all count as failed
                // calls and only show a retry toast.
                if (result == null) {
                    Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();
                } else if (result.equals("null")) {
                    Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();
                } else if (result.equals("")) {
                    Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();

                } else if (result.equals("fail")) {
                    Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();

                } else {

                    // Parsing goes ahead only while KeeperServerInterface.checkserver is true;
                    // otherwise the same retry toast is shown and nothing is stored.
                    if (KeeperServerInterface.checkserver) {

                        // Written before the JSON is parsed, so even a reply that fails to parse
                        // further down clears the first-time flag.
                        tDb.putString("firsttime_server_call", "" + 0);

                        // Every top-level key read below must exist; a missing one throws
                        // JSONException into the outer catch and skips all sections, while each
                        // section loop further down has its own catch.
                        JSONObject rootObj = new JSONObject(result);
                        String wallet;
                        JSONArray warrantyArray, reedemHitoryList, dealArray, bonusArray, scratchCardArray,
                                coupenlist, complaintlist, companyArray, redeemArray, clubArray;
                        companyCount = rootObj.getString("companywarrantycount");
                        tDb.putString("hide_verify", rootObj.getString("tickertype"));
                        tDb.putString("group_count", rootObj.getString("groupcount"));
                        tDb.putString("company_warranty_count", rootObj.getString("companywarrantycount"));
                        tDb.putString("company_warranty_message", rootObj.getString("ticker"));
                        tDb.putString("banner_ads", rootObj.getString("showbanner"));
                        wallet = rootObj.getString("wallet");

                        // wallet must be an integer string: "150" stores 150, while "150.5" throws
                        // NumberFormatException, which the outer catch turns into a toast before
                        // any section is stored.
                        tDb.putInt("wallet", Integer.parseInt(wallet));

                        warrantyArray = rootObj.getJSONArray("warrantydetail");
                        reedemHitoryList = rootObj.getJSONArray("Reedemhistory");
                        dealArray = rootObj.getJSONArray("dealforme");
                        bonusArray = rootObj.getJSONArray("bonusdetail");
                        scratchCardArray = rootObj.getJSONArray("scratchcard");
                        coupenlist = rootObj.getJSONArray("coupondetails");
                        complaintlist = rootObj.getJSONArray("complaints");
                        companyArray = rootObj.getJSONArray("companies");
                        redeemArray = rootObj.getJSONArray("redeemparameter");
                        clubArray = rootObj.getJSONArray("clubnotification");

                        // Each section runs only when its array has entries and sits in its own
                        // try, so a bad entry stops that section at that point while later
                        // sections still run.
                        if (warrantyArray != null && !warrantyArray.equals("null") && !warrantyArray.equals("") && warrantyArray.length() > 0) {
                            try {
                                for (int i = 0; i < warrantyArray.length(); i++) {


                                    // Every field is read with getString, so any missing key in
                                    // one warranty entry throws and ends this section at that
                                    // entry.
                                    String warantytable_id = warrantyArray.getJSONObject(i).getString("id");
                                    String category_id = warrantyArray.getJSONObject(i).getString("category_id");
                                    String category_name = warrantyArray.getJSONObject(i).getString("categoryname");
                                    String subcategory_id = warrantyArray.getJSONObject(i).getString("product_subcategory_id");
                                    String subcategory_name = warrantyArray.getJSONObject(i).getString("subcatename");
                                    String product_id = warrantyArray.getJSONObject(i).getString("company_product_id");
                                    String productname = warrantyArray.getJSONObject(i).getString("productname");
                                    String productModal = warrantyArray.getJSONObject(i).getString("model");
                                    String date_of_purchase = warrantyArray.getJSONObject(i).getString("date_of_purchase");
                                    String modalName = warrantyArray.getJSONObject(i).getString("productmodelname");
                                    String companyName = warrantyArray.getJSONObject(i).getString("companyname");
                                    String companyId = warrantyArray.getJSONObject(i).getString("company_id");
                                    String no_of_warranty_months = warrantyArray.getJSONObject(i).getString("warranty_months");
                                    String price = warrantyArray.getJSONObject(i).getString("price");
                                    String product_serial_no = warrantyArray.getJSONObject(i).getString("product_serial_no");
                                    String bought_from = warrantyArray.getJSONObject(i).getString("bought_from");
                                    String bill_invoice_no = warrantyArray.getJSONObject(i).getString("bill_invoice_no");
                                    String createdBy = warrantyArray.getJSONObject(i).getString("created_by");
                                    String productservice = warrantyArray.getJSONObject(i).getString("productservice");
                                    String photo1 = warrantyArray.getJSONObject(i).getString("photo1");
                                    String photo2 = warrantyArray.getJSONObject(i).getString("photo2");


                                    /**
                                     * Category category, Category SubCategory, company,productname insert on database
                                     */
                                    if (dQuery.warrantyId(warantytable_id) == 0) {


                                        // Several columns receive empty strings, and
                                        // date_of_purchase is passed in two positions of the
                                        // insert.
                                        dQuery.AddNewPurchaseInSqllite(Integer.parseInt(warantytable_id), companyId, category_id,
                                                subcategory_id, subcategory_name, product_id, productModal, productname,
                                                companyName, "", modalName, product_serial_no, "", bill_invoice_no,
                                                bought_from, date_of_purchase, no_of_warranty_months, price, "", photo1, photo2,
                                                "", date_of_purchase, createdBy, "", productservice);

                                        dQuery.FillProductCategoryInDatabase(category_id, category_name);

                                        dQuery.FillProductSubCategoryInDatabase(category_id, subcategory_id,
                                                subcategory_name, companyId, companyName);
                                    }
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }

                        if (dealArray != null && !dealArray.equals("null") && !dealArray.equals("") && dealArray.length() > 0) {
                            try {
                                for (int i = 0; i < dealArray.length(); i++) {
                                    String companyid = dealArray.getJSONObject(i).getString("company_id");
                                    String dealId = dealArray.getJSONObject(i).getString("id");
                                    String catid = dealArray.getJSONObject(i).getString("category_id");
                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so each deal field maps that text to an empty string
                                    // before the insert.
                                    if (catid == null || catid.equals("null")) {
                                        catid = "";
                                    }
                                    String catName = dealArray.getJSONObject(i).getString("catname");
                                    if (catName == null || catName.equals("null")) {
                                        catName = "";
                                    }

                                    String subCatid = dealArray.getJSONObject(i).getString("subcate_id");
                                    if (subCatid == null || subCatid.equals("null")) {
                                        subCatid = "";
                                    }

                                    String subCatName = dealArray.getJSONObject(i).getString("subcatname");
                                    if (subCatName == null || subCatName.equals("null")) {
                                        subCatName = "";
                                    }

                                    String proId = dealArray.getJSONObject(i).getString("product_id");
                                    if (proId == null || proId.equals("null")) {
                                        proId = "";
                                    }
                                    String proName = dealArray.getJSONObject(i).getString("productname");
                                    if (proName == null || proName.equals("null")) {
                                        proName = "";
                                    }
                                    String modalId = dealArray.getJSONObject(i).getString("model_id");
                                    if (modalId == null || modalId.equals("null")) {
                                        modalId = "";
                                    }
                                    String modelname = dealArray.getJSONObject(i).getString("modelname");
                                    if (modelname == null || modelname.equals("null")) {
                                        modelname = "";
                                    }

                                    String specificProId = dealArray.getJSONObject(i).getString("specific_product_id");
                                    if (specificProId == null || specificProId.equals("null")) {
                                        specificProId = "";
                                    }

                                    String image = dealArray.getJSONObject(i).getString("image");
                                    if (image == null || image.equals("null")) {
                                        image = "";
                                    }

                                    String todate = dealArray.getJSONObject(i).getString("todate");
                                    if (todate == null || todate.equals("null")) {
                                        todate = "";
                                    }
                                    String fromdate = dealArray.getJSONObject(i).getString("fromdate");
                                    if (fromdate == null || fromdate.equals("null")) {
                                        fromdate = "";
                                    }
                                    String dateAdded = dealArray.getJSONObject(i).getString("date_added");
                                    if (dateAdded == null || dateAdded.equals("null")) {
                                        dateAdded = "";
                                    }

                                    String isEnable = dealArray.getJSONObject(i).getString("is_enable");
                                    if (isEnable == null || isEnable.equals("null")) {
                                        isEnable = "";
                                    }
                                    String type = dealArray.getJSONObject(i).getString("type");
                                    if (type == null || type.equals("null")) {
                                        type = "";
                                    }

                                    String message = dealArray.getJSONObject(i).getString("message");
                                    if (message == null || message.equals("null")) {
                                        message = "";
                                    }
                                    String keyType = dealArray.getJSONObject(i).getString("keytype");
                                    if (keyType == null || keyType.equals("null")) {
                                        keyType = "";
                                    }

                                    String dealUrl = dealArray.getJSONObject(i).getString("link");
                                    if (dealUrl == null || dealUrl.equals("null")) {
                                        dealUrl = "";
                                    }

                                    String exchangeScheme = dealArray.getJSONObject(i).getString("exchange_scheme");
                                    if (exchangeScheme == null || exchangeScheme.equals("null")) {
                                        exchangeScheme = "";
                                    }
                                    String dealon = dealArray.getJSONObject(i).getString("dealon");
                                    if (dealon == null || dealon.equals("null")) {
                                        dealon = "";
                                    }
                                    // Every deal is passed to insertDeal on each sync, with no
                                    // existence check in this code.
                                    dQuery.insertDeal(dealId, companyid, catid, catName, subCatid, subCatName, proId,
                                            proName, modalId, modelname, specificProId, image,
                                            todate, fromdate, dateAdded, isEnable, type, message,
                                            keyType, dealUrl, exchangeScheme, dealon);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }

                        if (scratchCardArray != null && !scratchCardArray.equals("null") && !scratchCardArray.equals("") && scratchCardArray.length() > 0) {
                            try {
                                for (int i = 0; i < scratchCardArray.length(); i++) {

                                    String scard_id = scratchCardArray.getJSONObject(i).getString("scard_id");
                                    String title = scratchCardArray.getJSONObject(i).getString("title");
                                    String image = scratchCardArray.getJSONObject(i).getString("image");
                                    String logo = scratchCardArray.getJSONObject(i).getString("logo");
                                    String companyid = scratchCardArray.getJSONObject(i).getString("companyid");
                                    String comname = scratchCardArray.getJSONObject(i).getString("comname");
                                    String jobid = scratchCardArray.getJSONObject(i).getString("job_id");
                                    String message = scratchCardArray.getJSONObject(i).getString("message");
                                    String giftId = scratchCardArray.getJSONObject(i).getString("gift_id");
                                    String date = scratchCardArray.getJSONObject(i).getString("date_added");
                                    String scratched = scratchCardArray.getJSONObject(i).getString("scratched");
                                    String type = scratchCardArray.getJSONObject(i).getString("type");
                                    // This local userId shadows the activity's static userId and
                                    // is re-read from TinyDB for each card.
                                    String userId = tDb.getString("user_id");
                                    // Builds the card's page address by plain concatenation
                                    // without URL encoding: scard_id 12, user 5, job 3 and gift 9
                                    // give WartyDomain followed by
                                    // companyadmin/api/scratchcard.php?scardid=12&userid=5&jobid=3&giftid=9.
                                    String pageurl = AppConfigSettings.WartyDomain + "companyadmin/api/scratchcard.php?scardid=" + scard_id + "&userid=" + userId + "&jobid=" + jobid + "&giftid=" + giftId;


                                    // Cards with a non-zero claim count are skipped; for the rest
                                    // a notification row is added only if none exists yet for this
                                    // scard_id, and the card detail is inserted.
                                    if (dQuery.getClaimCount(scard_id) == 0) {

                                        if (dQuery.getLocalUshaNotificationScardCount(scard_id) == 0) {

                                            dQuery.saveIntoLocalNotificationTableForUsha(scard_id, jobid, type, title, message, logo, pageurl, "scratch", scard_id, comname, date);

                                        }
                                        dQuery.insertScratchCardDetail(scard_id, jobid, image, logo, title, message, companyid, comname, scratched, giftId);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (coupenlist != null && !coupenlist.equals("null") && !coupenlist.equals("") && coupenlist.length() > 0) {
                            try {
                                for (int i = 0; i < coupenlist.length(); i++) {

                                    String couponCode = coupenlist.getJSONObject(i).getString("coupon_code");
                                    String status = coupenlist.getJSONObject(i).getString("status");
                                    String couponId = coupenlist.getJSONObject(i).getString("coupon_id");
                                    String comId = coupenlist.getJSONObject(i).getString("company_id");
                                    String couponTitle = coupenlist.getJSONObject(i).getString("coupontitle");
                                    String couponMessage = coupenlist.getJSONObject(i).getString("couponmessage");
                                    String couponStartDate = coupenlist.getJSONObject(i).getString("couponstart_date");
                                    String couponEndDate = coupenlist.getJSONObject(i).getString("couponend_date");
                                    String couponImage = coupenlist.getJSONObject(i).getString("couponimage");
                                    String couponLogo = coupenlist.getJSONObject(i).getString("comlogo");
                                    String comname = coupenlist.getJSONObject(i).getString("comname");
                                    String dateAdded = coupenlist.getJSONObject(i).getString("date_added");
                                    String type = coupenlist.getJSONObject(i).getString("type");
                                    String jobid = coupenlist.getJSONObject(i).getString("job_id");


                                    // The notification check uses coupon id and job id together,
                                    // so the same coupon sent under a new job gets another row;
                                    // the coupon detail is inserted on every sync.
                                    if (dQuery.getLocalUshaNotificationCoupenCount(couponId, jobid) == 0) {

                                        dQuery.saveIntoLocalNotificationTableForUsha(couponId, jobid, type, couponTitle, couponMessage, couponLogo, "", "coupen", couponId, comname, dateAdded);

                                    }


                                    dQuery.insertCoupenDetail(couponId, couponCode, comId, status, couponTitle,
                                            couponMessage, couponStartDate, couponEndDate, couponImage, couponLogo);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (complaintlist != null && !complaintlist.equals("null") && !complaintlist.equals("") && complaintlist.length() > 0) {
                            try {
                                for (int i = 0; i < complaintlist.length(); i++) {
                                    String id = complaintlist.getJSONObject(i).getString("id");
                                    String status = complaintlist.getJSONObject(i).getString("complaintstatus");

                                    // Complaints only update the status of a row with the matching
                                    // id; no new complaint rows are created here.
                                    dQuery.updateStatusFromServer(id, status);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (companyArray != null && !companyArray.equals("null") && !companyArray.equals("") && companyArray.length() > 0) {
                            try {
                                for (int i = 0; i < companyArray.length(); i++) {
                                    JSONObject company = companyArray.getJSONObject(i);
                                    String compId = company.getString("comp_id");
                                    String name = company.getString("name");
                                    String logo = company.getString("logo");
                                    String tieupState = company.getString("tieup_state");
                                    String complaintStatus = company.getString("compalain_status");
                                    String companyStatus = company.getString("company_status");
                                    String locationFlag = company.getString("location_flag");
                                    String email = company.getString("email");
                                    String mobile = company.getString("mobile");
                                    String address = company.getString("address");
                                    String website = company.getString("website");
                                    String facebook = company.getString("facebook");
                                    String twitter = company.getString("twitter");
                                    String serviceCenterUrl = company.getString("service_center_url");
                                    String complaintPageUrl = company.getString("complaint_page_url");
                                    String faqUrl = company.getString("faq_url");
                                    String manualUrl = company.getString("manual_url");
                                    String contactUs = company.getString("contact_us");
                                    String productUrl = company.getString("product_url");

                                    // Stored once and replaced by its id on the next sync.
                                    dQuery.insertCompany(compId, name, logo, tieupState, complaintStatus, companyStatus,
                                            locationFlag, email, mobile, address, website, facebook, twitter,
                                            serviceCenterUrl, complaintPageUrl, faqUrl, manualUrl, contactUs, productUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (redeemArray != null && !redeemArray.equals("null") && !redeemArray.equals("") && redeemArray.length() > 0) {
                            try {
                                // Only the first entry of redeemparameter is read; any further
                                // entries are ignored.
                                JSONObject redeem = redeemArray.getJSONObject(0);
                                String rechargePoint = redeem.getString("recharge_point");
                                String rupeeConversion = redeem.getString("rupee_conversion");
                                String message = redeem.getString("message");
                                String completeProfileAmt = redeem.getString("complete_profile_amt");
                                String referAmt = redeem.getString("refer_amt");
                                String completeTaskAmt = redeem.getString("complete_task_amt");

                                dQuery.insertRedeemParameter(rechargePoint, rupeeConversion, message, completeProfileAmt,
                                        referAmt, completeTaskAmt);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (clubArray != null && !clubArray.equals("null") && !clubArray.equals("") && clubArray.length() > 0) {
                            try {
                                for (int i = 0; i < clubArray.length(); i++) {
                                    JSONObject club = clubArray.getJSONObject(i);
                                    String clubId = club.getString("club_notification_id");
                                    String companyId = club.getString("company_id");
                                    String companyName = club.getString("company_name");
                                    String title = club.getString("title");
                                    String message = club.getString("message");
                                    String imageUrl = club.getString("image_url");
                                    String companyLogo = club.getString("company_logo");
                                    String type = club.getString("notifi_type");
                                    String url = club.getString("url");

                                    // The list row is added once; a tap opens its url, or the club
                                    // screen when the url is empty.
                                    if (dQuery.getLocalNotificationCount(clubId, clubId, type) == 0) {
                                        dQuery.saveIntoLocalNotificationTableForUsha(clubId, clubId, type, title, message,
                                                companyLogo, url, "club", clubId, companyName, "");
                                    }
                                    // The club detail is inserted on every sync, whether or not
                                    // the notification row already existed.
                                    dQuery.insertClubNotification(clubId, companyId, companyName, title, message,
                                            imageUrl, companyLogo, type);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "Please try later", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(activity, "Please try again later", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }


            /**
             * Sync local data
             */
            new SyncData().execute();
        }

    }

    /**
     * Refreshes local data in the background in a fixed order: profile from SQLite, categories
     * from the XML asset, warranties, then states. One try covers all four steps, so an exception
     * in one skips those after it. Nothing is done on the main thread before or after.
     */
    public class SyncData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Reads the stored profile through CommonFunctions, using this activity as
                // context.
                CommonFunctions.readUserProfileFromSqlite(MainActivity.this);

                // Runs the parse on this background thread, so productCategoryList changes while
                // the UI may be reading it.
                parseSyncDataXml(MainActivity.this);

                // Hands the activity's static tDb to the database layer, not the TinyDB that
                // MyAppData created.
                dQuery.readWarrantyFromSqliteAndManipulateLocally(tDb);


                // The returned list is ignored; here the call only fills the state table when it
                // is empty.
                MainActivity.readStatesFromServerAndSaveInSqlite(MainActivity.this);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }

    }


}
