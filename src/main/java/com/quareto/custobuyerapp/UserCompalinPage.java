/*
 * Collects a service complaint, with an optional photo and address, and sends it to the server as
 * a form POST. The launch extra "page" picks one of three set-ups. Pages 0 and 101 read a warranty
 * entry from MainActivity.warrantyManager by index, and any other value reads the company from
 * intent extras. Taking a photo runs a chain: the camera, then a square crop, then Base64Image,
 * which fills img_base64. The map icon runs Async_getAddress, which fills the address field and
 * lat/lon. For one company name, LexGetUserRolesTask fills the two spinners, whose selections set
 * crm_companyId and userRole. On submit, SubmitComplaintParser posts all collected fields, stores
 * the returned id in the local database, posts a notification and closes the screen.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.custobuyerapp.bean.CompanyAdminRoleBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by onCreate, the click listeners and the inner AsyncTask
 * classes, which read and write them directly. For example, Async_getAddress sets lat/lon and
 * SubmitComplaintParser reads amcid and userId at run time.
 */
public class UserCompalinPage extends AppCompatActivity {
    /**
     * Request codes matched in onActivityResult, next to Crop.REQUEST_CROP for the crop step.
     */
    public static final int PICK_IMAGE = 1;
    public static final int CAPTURE_IMAGE = 2;
    /**
     * Static, so every instance shares it; it is set once in onCreate, and submit checks
     * connectivity again itself.
     */
    public static boolean _internetBoolean;
    ConnectionDetector _internetDetector;
    /**
     * Stays "" until a crop succeeds; submit sends whatever it holds as the "image" field.
     */
    String img_base64 = "";
    ImageView captureImage;
    private EditText complaint;
    private EditText address;
    private TextView prodName;
    private TextView dop;
    /**
     * Static and set by setImageUri; onActivityResult falls back to it when the camera result
     * carries no data Uri.
     */
    public static Uri mImageCaptureUri;
    private TextView submit,dopNameTV;
    private TextView myComp,prodTV;

    private String path;
    private Bitmap bitmap;
    public static String imgPath;
    ImageView takePhoto;
    private DatabaseAdapter dabase;
    public HttpPost httpPost;
    public HttpResponse response;
    public BufferedReader bufferedReader;
    public DefaultHttpClient http;
    public InputStream inputStream;
    public ArrayList<NameValuePair> nameValuePair;
    public String text;
    public StringBuilder stringBuilder;
    public String bufferedStrChunk;
    private String compName;
    public ProgressBar pbCustomDialog;
    private RelativeLayout compDetail,userType, addressRl;
    RelativeLayout modalRl,proRl;
    ImageView companyLogo, mapImage;
    private String compLogo;
    public ProgressDialog progress;
    private ImageView back;
    private TextView title;
    private ImageView refreshCaptch;
    private TextView captchaTv;
    private EditText capthaEditText, mobileVlaue, emailVlaue;
    private String companyId;
    String modalValueString;
    DatabaseAdapter dQuery;
    private TextView modalId;
    private Intent intent;
    /**
     * index is the position in myWarrantyList for pages 0 and 101; prodId is productId parsed to
     * int, or 0 when it is not numeric.
     */
    private int index, prodId;
    private String prod = "", emailId = "", mobile = "", dateOfPurchase = "";
    /**
     * Stays 0 in the front-end flow, so the POST then carries warranty_id "0".
     */
    private int warrantyServerId;
    SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    String userId = "";
    /**
     * The address block is shown only when this is "1"; it defaults to "0" until read from the
     * company lookup.
     */
    private String locationFlag = "0";
    private String companyStatusFromDb = "";
    TinyDB tDb;
    String userRole;
    /**
     * Launch mode from the "page" extra, 0 when absent; onCreate and the submit listener both
     * branch on it.
     */
    int page;
    String crm_companyId;
    String crm_companyName;
    private Spinner comapnyType,jobType;
    protected String addr, comp;


    /**
     * Pool of ten strings shown in captchaTv; randInt(0, 9) can return any index of this array.
     */
    String[] captch = {"35SA89", "UF346", "EF276", "KL74R", "IK7H9", "LH32VB", "VB5GF6", "DV78YH", "FBVG89", "HBFG56"};
    /**
     * companyType is set only in the front-end flow, from status 2, 4 or 5, and otherwise stays
     * "". It decides whether the local record is stored as "Open" with CRM fields or as
     * "UnResolved" without them.
     */
    String companyStatus="", companyType = "";
    Activity mActivity;
    /**
     * Filled by LexGetUserRolesTask with one bean per role row, so the same CRM company name can
     * appear once per role.
     */
    ArrayList<CompanyAdminRoleBean> arrayList = new ArrayList<>();
    /**
     * Compared against exact values 1.5, 2.0 and 3.0 to pick the logo resize.
     */
    float density = 0.0F;
    /**
     * Name of the last PNG written under the Custo folder; Base64Image deletes that file before
     * writing the next one.
     */
    String image_name = "";
    /**
     * 1 while Async_getAddress runs, 0 otherwise; map clicks during a fetch start no second task.
     */
    public int addressFetchInProgress = 0;
    public String fetchedAddress = "";
    /**
     * Null until Async_getAddress runs; submit passes them as they are.
     */
    String lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_complaint);

        tDb = new TinyDB(this);
        dQuery = new DatabaseAdapter(UserCompalinPage.this);
        mActivity = this;
        dabase = new DatabaseAdapter(UserCompalinPage.this);

        // The mobile number and profile e-mail must be read before intilizeVar, which copies them
        // into the edit fields.
        userId = tDb.getString("user_id");
        emailId = dabase.getProfileInfo("3");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("New Complaint");

        density = CommonFunctions.getDensity(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (_internetDetector == null) {
            _internetDetector = new ConnectionDetector(this);
        }
        // The static flag records connectivity at creation only.
        _internetBoolean = _internetDetector.isConnectingToInternet(UserCompalinPage.this);
        intent = getIntent();
        page = intent.getIntExtra("page", 0);


        mobile = tDb.getString("mobile_no");
        // Binds every view used below and sets the take-photo and captcha refresh listeners; any
        // view access before this call would hit null fields.
        intilizeVar();
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        captchaTv.setTypeface(custom_font);
        // An initial captcha string is chosen at random; refreshCaptch picks a new one on each
        // click.
        int i = randInt(0, 9);
        String accpeted = captch[i];
        captchaTv.setText(accpeted);


        if (page == 0)   //normal flow
        {
            prodTV.setVisibility(View.VISIBLE);
            proRl.setVisibility(View.VISIBLE);
            prodName.setVisibility(View.VISIBLE);
            dopNameTV.setVisibility(View.VISIBLE);
            dop.setVisibility(View.VISIBLE);
            modalId.setVisibility(View.GONE);
            // index arrives as a String extra and must parse as an int within myWarrantyList.
            index = Integer.parseInt(intent.getStringExtra("index"));
            warrantyServerId = MainActivity.warrantyManager.myWarrantyList
                    .get(index).WarrantyServerId;
            dateOfPurchase = MainActivity.warrantyManager.myWarrantyList
                    .get(index).dateOfPurchase;
            // Reformats yyyy-MM-dd as day-Mon-year with no zero padding, so day 5 of March shows
            // as 5-Mar followed by the four-digit year. getMonth is 0-based and indexes mon
            // directly, and getYear counts from 1900. If parsing fails, dateOfPurchase keeps the
            // raw string.
            SimpleDateFormat formatter1 = new SimpleDateFormat(
                    "yyyy-MM-dd");
            try {
                Date createdDate = formatter1.parse(dateOfPurchase);
                String mon[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                        "Aug", "Sep", "Oct", "Nov", "Dec"};
                int date = createdDate.getDate();
                int mnth = createdDate.getMonth();
                String month = mon[mnth];
                int year = createdDate.getYear() + 1900;
                dateOfPurchase = "" + date + "-" + month + "-" + year;
                Log.e("", dateOfPurchase);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String shownProductName = MainActivity.warrantyManager.myWarrantyList
                    .get(index).UserFilledProductName;
            // Trimming first means names that are blank, or the literal text "null", also fall
            // back to categoryName.
            if (shownProductName != null) shownProductName = shownProductName.trim();
            if (shownProductName == null || shownProductName.equals("null") || shownProductName.equals("")) {
                shownProductName = MainActivity.warrantyManager.myWarrantyList
                        .get(index).categoryName;
            }

            prod = MainActivity.warrantyManager.myWarrantyList
                    .get(index).productId;

            try {
                // A non-numeric productId leaves prodId 0, which is stored with the local
                // complaint record.
                prodId = Integer.parseInt(prod);
            } catch (Exception e1) {
                prodId = 0;
                e1.printStackTrace();
            }

            prodName.setText(shownProductName);
            dop.setText(dateOfPurchase);
            // The company id is fixed in this flow rather than read from the warranty entry.
            companyId="10";
            String location_flag=dQuery.companyLogo(companyId, "location_flag");
            // The lookup result must hold "@@": the part before it is the location flag and the
            // part after it is the company status, so "1@@4" gives flag "1" and status "4".
            // Without the separator, arrayLF[1] throws.
            String[] arrayLF = location_flag.split("@@");
            locationFlag = arrayLF[0];
            companyStatusFromDb = arrayLF[1];

            // The name and logo are fixed for this flow; compName becomes part of the notification
            // title after submit.
            compName = "Northwind";
            companyLogo.setImageDrawable(getResources().getDrawable(R.drawable.ushalogo));

            // productNameForNotification is already "" from its field initializer, so the first
            // fallback always runs; a null UserFilledProductName falls back to categoryName.
            if (productNameForNotification.equals(""))
                productNameForNotification = MainActivity.warrantyManager.myWarrantyList.get(index).UserFilledProductName;
            if (productNameForNotification == null || productNameForNotification.equals(""))
                productNameForNotification = MainActivity.warrantyManager.myWarrantyList.get(index).categoryName;

        }else if(page==101)    //warrenty flow in Home tab
        {
            prodTV.setVisibility(View.VISIBLE);
            proRl.setVisibility(View.VISIBLE);
            prodName.setVisibility(View.VISIBLE);
            dopNameTV.setVisibility(View.VISIBLE);
            dop.setVisibility(View.VISIBLE);
            modalId.setVisibility(View.VISIBLE);

            index = Integer.parseInt(intent.getStringExtra("index"));
            compName=MainActivity.warrantyManager.myWarrantyList.get(index).companyName;
            companyId=MainActivity.warrantyManager.myWarrantyList.get(index).companyId;

            String location_flag=dQuery.companyLogo(companyId, "location_flag");
            String[] arrayLF = location_flag.split("@@");
            locationFlag = arrayLF[0];
            companyStatusFromDb = arrayLF[1];

            // Status 4 or 2 hides the address block here; the locationFlag check after the
            // branches can still hide it too.
            if(companyStatusFromDb.equals("4") || companyStatusFromDb.equals("2"))
            addressRl.setVisibility(View.GONE);

            warrantyServerId = MainActivity.warrantyManager.myWarrantyList
                    .get(index).WarrantyServerId;
            dateOfPurchase = MainActivity.warrantyManager.myWarrantyList
                    .get(index).dateOfPurchase;
            SimpleDateFormat formatter1 = new SimpleDateFormat(
                    "yyyy-MM-dd");
            try {
                Date createdDate = formatter1.parse(dateOfPurchase);
                String mon[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
                        "Aug", "Sep", "Oct", "Nov", "Dec"};
                int date = createdDate.getDate();
                int mnth = createdDate.getMonth();
                String month = mon[mnth];
                int year = createdDate.getYear() + 1900;
                dateOfPurchase = "" + date + "-" + month + "-" + year;
                Log.e("", dateOfPurchase);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String shownProductName = MainActivity.warrantyManager.myWarrantyList
                    .get(index).UserFilledProductName;
            // Falls back from UserFilledProductName to categoryName, then subCatName. Unlike page
            // 0, there is no trim and no check for the text "null".
            if(shownProductName ==null ||shownProductName.equals("")) {
                shownProductName = MainActivity.warrantyManager.myWarrantyList
                        .get(index).categoryName;
            if(shownProductName ==null ||shownProductName.equals(""))
            {
                shownProductName = MainActivity.warrantyManager.myWarrantyList
                        .get(index).subCatName;
            }
            }

            prod = MainActivity.warrantyManager.myWarrantyList
                    .get(index).productId;

            try {
                prodId = Integer.parseInt(prod);
            } catch (Exception e1) {
                prodId = 0;
                e1.printStackTrace();
            }

            prodName.setText(shownProductName);
            dop.setText(dateOfPurchase);

            // This local compName shadows the field and holds the same value set above.
            String compName = MainActivity.warrantyManager.myWarrantyList.get(index).companyName;
            // Picasso uses NetworkPolicy.OFFLINE, so the logo is shown only if it is already
            // cached on the device.
            String logoPath = dQuery.getCompanyLogo(compName, "1");
            if(logoPath!=null && !logoPath.equals("null") &&!logoPath.equals("")) {

                // Logo size depends on exact density values 2.0, 3.0 and 1.5; any other density,
                // e.g. 1.0 or 2.625, uses 200x80.
                if(density == 2.0)
                {
                    Picasso.with(mActivity).load(logoPath).resize(200, 80).centerInside().networkPolicy(NetworkPolicy.OFFLINE)
                            .into(companyLogo);
                }else if(density==3.0)
                {
                    Picasso.with(mActivity).load(logoPath).resize(500, 250).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                            .into(companyLogo);
                }else if(density==1.5)
                {
                    Picasso.with(mActivity).load(logoPath).resize(220, 130).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                            .into(companyLogo);
                }else
                {
                    Picasso.with(mActivity).load(logoPath).resize(200, 80).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                            .into(companyLogo);
                }
            }

            // The notification name prefers productName, then UserFilledProductName, then
            // categoryName.
            productNameForNotification = MainActivity.warrantyManager.myWarrantyList.get(index).productName;
            if (productNameForNotification == null || productNameForNotification.equals(""))
                productNameForNotification = MainActivity.warrantyManager.myWarrantyList.get(index).UserFilledProductName;
            if (productNameForNotification == null || productNameForNotification.equals(""))
                productNameForNotification = MainActivity.warrantyManager.myWarrantyList.get(index).categoryName;


        }
        else  //front end flow
        {
            // The purchase-date and product rows are hidden; prodName stays visible as the model
            // input.
            proRl.setVisibility(View.GONE);
            prodTV.setVisibility(View.GONE);
            prodName.setVisibility(View.VISIBLE);
            dopNameTV.setVisibility(View.GONE);
            dop.setVisibility(View.GONE);
            modalId.setVisibility(View.VISIBLE);

            companyId = intent.getStringExtra("company_id");
            compLogo = intent.getStringExtra("company_logo");
            compName = intent.getStringExtra("company_name");
            String location_flag=dQuery.companyLogo(companyId, "location_flag");
            String[] arrayLF = location_flag.split("@@");
            locationFlag = arrayLF[0];
            companyStatusFromDb = arrayLF[1];
            // amcid comes from the "sub_id" extra; it is sent as "amcid" by every submit and stays
            // "" in the other flows.
            amcid = intent.getStringExtra("sub_id");
            // companyStatus is read from the "company_type" value, separately from
            // companyStatusFromDb, which comes from the location_flag lookup.
            companyStatus = dabase.companyLogo(companyId, "company_type");

            String amc_product="";
            try {
                amc_product = intent.getStringExtra("amc_product");
                productNameForNotification = amc_product;
            } catch (Exception e) {
                e.printStackTrace();
                productNameForNotification = "";
            }
            // When the extra holds a product name, the model field is pre-filled and disabled so
            // the user cannot edit it.
            if(amc_product!=null && !amc_product.equals("null") && !amc_product.equals("")) {
                prodName.setText(amc_product);
                prodName.setEnabled(false);
            }
            // Status 2 also hides the model block; statuses 2, 4 and 5 each hide the address block
            // and set companyType.
            if(companyStatus.equals("2")) {
                modalRl.setVisibility(View.GONE);
                addressRl.setVisibility(View.GONE);
                companyType = "service_based";
            }
            if(companyStatus.equals("4")) {
                addressRl.setVisibility(View.GONE);
                companyType = "club_based";
            }
            if(companyStatus.equals("5")) {
                addressRl.setVisibility(View.GONE);
                companyType = "car_based";
            }

                if(compLogo!=null && !compLogo.equals("null") && !compLogo.equals("") && !compLogo.isEmpty()) {
                    if(density == 2.0)
                    {
                        Picasso.with(mActivity).load(compLogo).resize(200, 80).centerInside().networkPolicy(NetworkPolicy.OFFLINE)
                                .into(companyLogo);
                    }else if(density==3.0)
                    {
                        Picasso.with(mActivity).load(compLogo).resize(500, 250).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                                .into(companyLogo);
                    }else if(density==1.5)
                    {
                        Picasso.with(mActivity).load(compLogo).resize(220, 130).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                                .into(companyLogo);
                    }else
                    {
                        Picasso.with(mActivity).load(compLogo).resize(200, 80).networkPolicy(NetworkPolicy.OFFLINE).centerInside()
                                .into(companyLogo);
                    }
                }

            // compName comes from the "company_name" extra and must be non-null here. For this one
            // name, the role blocks are shown and filled by LexGetUserRolesTask.
            if(compName.equals("Lexcomply"))
            {
                compDetail.setVisibility(View.VISIBLE);
                userType.setVisibility(View.VISIBLE);

                String urlString = AppConfigSettings.HttpPrefix + AppConfigSettings.ushaWebServicersPath;
                new LexGetUserRolesTask(urlString, companyId,userId).execute();
            }
        }

        // This rule runs after every branch, so the address block shows only when the flag is "1"
        // and no status rule above has hidden it.
        if(!locationFlag.equals("1"))
        {
            addressRl.setVisibility(View.GONE);
        }

        //click events
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without connectivity, only a dialog is shown and no lookup starts, so the user
                // types the address.
                if(!ConnectionDetector.isConnectingToInternet(UserCompalinPage.this)){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserCompalinPage.this);
                    alertDialog.setTitle("Address");
                    alertDialog.setMessage("No Internet. Please write address as it cant be fetched automatically!!");
                    alertDialog.setCancelable(true);
                    alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }else {
                    // The guard prevents a second lookup while one runs; the informational dialog
                    // also appears only when a new lookup starts.
                    if(addressFetchInProgress==0 )
                    {
                        new Async_getAddress().execute();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserCompalinPage.this);
                        alertDialog.setTitle("Address");
                        alertDialog.setMessage("Fetching address of this place in the background!! You can continue to fill other information");
                        alertDialog.setCancelable(true);
                        alertDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }

                }
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These local mobile and emailId values shadow the fields and hold the current
                // edit-field text, so any changes to the pre-filled values are what is sent.
                comp = complaint.getText().toString();
                addr = address.getText().toString();
                modalValueString = prodName.getText().toString();
                String capthaFromUsers = capthaEditText.getText().toString();
                String captchaFromtv = captchaTv.getText().toString();
                String mobile = mobileVlaue.getText().toString();
                String emailId = emailVlaue.getText().toString();

                    // Each flow validates different fields: 0 needs a complaint and, where the
                    // address block shows, an address,
                    // 101 needs a model (unless the status is 2, 3 or 4) and a complaint, 1 needs
                    // only a complaint. Other page values do nothing on submit.
                    if (page == 0)    //normal
                    {
                        // matches("") is true only for an empty string; whitespace alone passes.
                        if (comp.matches("")) {
                            complaint.setError("Enter Service Request");
                            Toast.makeText(UserCompalinPage.this, "Enter Service Request", Toast.LENGTH_LONG).show();
                        } else if (addr.matches("") && locationFlag.equals("1")) {
                            address.setError("Enter Address");
                        } else {
                            if (ConnectionDetector.isConnectingToInternet(UserCompalinPage.this))
                                new SubmitComplaintParser(mobile, addr, prod, img_base64, comp, warrantyServerId, "",
                                        dateOfPurchase, "",
                                        modalValueString, companyId, emailId, "", "",lat, lon).execute();
                            else {
                                CustomPopup cp = new CustomPopup(UserCompalinPage.this);
                                cp.internetPopup(getResources().getString(R.string.internet_message));
                            }
                        }

                    } else if (page == 101)   //warrenty flow in home tab
                    {
                        // The model is required unless the status from the lookup is 2, 3 or 4.
                        if (modalValueString.matches("") && !companyStatusFromDb.equals("2") && !companyStatusFromDb.equals("3") && !companyStatusFromDb.equals("4")) {
                            prodName.setError("Enter Modal");
                            Toast.makeText(UserCompalinPage.this, "Enter Modal", Toast.LENGTH_LONG).show();
                        } else if (comp.matches("")) {
                            complaint.setError("Enter Service Request");
                            Toast.makeText(UserCompalinPage.this, "Enter Service Request", Toast.LENGTH_LONG).show();
                        } else {
                            if (ConnectionDetector.isConnectingToInternet(UserCompalinPage.this))
                                new SubmitComplaintParser(mobile, addr, prod, img_base64, comp, warrantyServerId, "",
                                        dateOfPurchase, "",
                                        modalValueString, companyId, emailId, crm_companyId, userRole,lat, lon).execute();
                            else {
                                CustomPopup cp = new CustomPopup(UserCompalinPage.this);
                                cp.internetPopup(getResources().getString(R.string.internet_message));
                            }

                        }
                    } else if (page == 1)  //front-end
                    {
                        if (comp.matches("")) {
                            complaint.setError("Enter Service Request");
                            Toast.makeText(UserCompalinPage.this, "Please write your complaint", Toast.LENGTH_LONG).show();
                        } else {
                            // crm_companyId and userRole stay null unless the role spinners were
                            // filled and an item selected.
                            if(ConnectionDetector.isConnectingToInternet(UserCompalinPage.this))
                                new SubmitComplaintParser(mobile, addr, prod, img_base64, comp, warrantyServerId, "",
                                        dateOfPurchase, "",
                                        modalValueString, companyId, emailId, crm_companyId, userRole,lat, lon).execute();
                            else {
                                CustomPopup cp = new CustomPopup(UserCompalinPage.this);
                                cp.internetPopup(getResources().getString(R.string.internet_message));
                            }

                        }
                    }
                }
        });

        myComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        comapnyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes arrayList directly because CustomAdapter is built over the same
                // list.
                crm_companyName = arrayList.get(position).crm_companyName;
                crm_companyId = arrayList.get(position).crm_companyId;

                // Collects the role of every row whose CRM company name matches the selection.
                // Rows (A, admin), (B, user) and (A, user) give [admin, user] for either A entry.
                ArrayList<String> roles = new ArrayList<>();
                for(int i=0;i<arrayList.size();i++)
                {
                    if(arrayList.get(i).crm_companyName.equals(crm_companyName)) {
                        roles.add(arrayList.get(i).userRole);
                    }
                }

                CustomAdapter2 roleAdapter = new CustomAdapter2(UserCompalinPage.this,roles);
                jobType.setAdapter(roleAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        jobType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected item is a role string from CustomAdapter2, and submit sends it as
                // crm_userrole.
                userRole = jobType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds the form views. The model block starts hidden, and the contact fields are filled from
     * the mobile and emailId values read in onCreate.
     */
    public void intilizeVar() {
        captureImage = (ImageView) findViewById(R.id.photo);
        takePhoto = (ImageView) findViewById(R.id.takePhoto1);
        companyLogo = (ImageView) findViewById(R.id.lo);
        prodName = (TextView) findViewById(R.id.prodName);
        dop = (TextView) findViewById(R.id.dop);
        complaint = (EditText) findViewById(R.id.complaint);
        address = (EditText) findViewById(R.id.address);
        addressRl = (RelativeLayout) findViewById(R.id.addressRl);

        submit = (TextView) findViewById(R.id.submit);
        myComp = (TextView) findViewById(R.id.myComp);
        prodTV=(TextView)findViewById(R.id.prod);
        dopNameTV=(TextView)findViewById(R.id.dopName);
        modalId = (TextView) findViewById(R.id.modalId);
        refreshCaptch = (ImageView) findViewById(R.id.refreshCaptch);
        captchaTv = (TextView) findViewById(R.id.captchaTv);
        capthaEditText = (EditText) findViewById(R.id.capthaEditText);
        mobileVlaue = (EditText) findViewById(R.id.mobileVlaue);
        emailVlaue = (EditText) findViewById(R.id.emailVlaue);
        proRl=(RelativeLayout)findViewById(R.id.proRl);
        modalRl=(RelativeLayout)findViewById(R.id.modalRl);
        modalRl.setVisibility(View.GONE);
        mobileVlaue.setText(mobile);
        emailVlaue.setText(emailId);
        compDetail=(RelativeLayout)findViewById(R.id.compDetail);
        userType=(RelativeLayout)findViewById(R.id.userType);
        comapnyType=(Spinner)findViewById(R.id.spinnerComapnyType);
        jobType=(Spinner)findViewById(R.id.spinnerJobType);
        pbCustomDialog = (ProgressBar) findViewById(R.id.pbCustomDialog);
        mapImage = (ImageView) findViewById(R.id.mapImage);


        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera writes to the file from setImageUri; the result returns through
                // onActivityResult with CAPTURE_IMAGE.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(intent, CAPTURE_IMAGE);
            }
        });

        refreshCaptch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new pick can repeat the current string, because each of the ten indexes is
                // equally likely.
                int i = randInt(0, 9);
                String accpeted = captch[i];
                captchaTv.setText(accpeted);
            }
        });


    }

    /**
     * Creates a file in the external storage root named from the current time in milliseconds plus
     * "image.png". It stores both the Uri and the absolute path in static fields and returns the
     * Uri for EXTRA_OUTPUT.
     */
    public static Uri setImageUri() {
        File file = new File(Environment.getExternalStorageDirectory(), (new Date()).getTime() + "image.png");
        mImageCaptureUri = Uri.fromFile(file);
        imgPath = file.getAbsolutePath();
        return mImageCaptureUri;
    }

    public static Uri getImageuri() {
        return mImageCaptureUri;
    }

    /**
     * Both picked and captured images go through beginCrop. The crop result then arrives here as
     * Crop.REQUEST_CROP and goes to handleCrop. A cancelled result does nothing, which leaves the
     * previous photo in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Acme Labs", "onActivityResult " + String.valueOf(resultCode) + " " + String.valueOf(requestCode));
        if (resultCode == RESULT_CANCELED) {

        } else {
            if (requestCode == PICK_IMAGE) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                      beginCrop(selectedImageUri);

                    }
                }

            } else if (requestCode == CAPTURE_IMAGE) {
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = null;
                    if (data != null) {
                        selectedImageUri = data.getData();
                    }
                    // With no data Uri in the result, the Uri stored by setImageUri points at the
                    // file the camera wrote.
                    if (selectedImageUri == null) {
                        selectedImageUri = this.getImageuri();
                       beginCrop(selectedImageUri);
                    } else {
                       beginCrop(selectedImageUri);
                    }
                }

            } else if (requestCode == Crop.REQUEST_CROP) {
                // The preview is cleared first, so a cancelled or failed crop leaves it empty
                // while img_base64 keeps its previous value.
                captureImage.setImageDrawable(null);
                handleCrop(resultCode, data);

            } else if (requestCode == 11) {
                Bundle bundle = data.getExtras();
            }

        }
    }


    /**
     * Acts only on RESULT_OK. Read errors are printed, which leaves bitmap and img_base64 as they
     * were.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                Uri croppedUri = Crop.getOutput(result);
                // bitmap keeps the full cropped image for imageUrl, which inserts it into the
                // gallery after submit; Base64Image encodes a scaled copy.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), croppedUri);
                Base64Image(croppedUri);
                captureImage.setImageURI(croppedUri);
                Base64Image(croppedUri);
                captureImage.setImageURI(croppedUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void beginCrop(Uri source) {
        // The destination is one fixed cache file, so each crop overwrites the last; asSquare
        // fixes the crop at a 1:1 ratio.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Scales the image to fit 200x200, PNG-encodes it and stores the Base64 text in img_base64. It
     * writes the same bytes to a new file under Custo, replacing the previous one. Any exception
     * is printed and leaves img_base64 unchanged.
     */
    public void Base64Image(Uri u) {

        try {
            File storyImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Custo");
            if (!storyImageDirectory.exists())
                storyImageDirectory.mkdir();

            // The delete is skipped on the first call, while image_name is still "".
            if (!image_name.equals(null) && !image_name.equals("")) {
                File oldImageFile = new File(storyImageDirectory, image_name);
                if (oldImageFile.exists())
                    oldImageFile.delete();
            }

            image_name = "pd_" + System.currentTimeMillis() + ".png";
            Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), u);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap scalled_bitmap = scaleBitmap(bm, 200, 200);
            // PNG is lossless, so the quality value 90 has no effect on the bytes.
            scalled_bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] byt = baos.toByteArray();
            img_base64 = Base64.encodeToString(byt, Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(storyImageDirectory + "/" + image_name);
            fos.write(byt);
            fos.flush();
            fos.close();
            scalled_bitmap.recycle();
            bm.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the smaller of the two ratios so both sides fit, keeping the aspect ratio. For example,
     * 400x300 into 200x200 gives ratios 0.5 and 0.667, so scale is 0.5 and the result is 200x150.
     * Smaller images are enlarged: 100x100 gets scale 2 and becomes 200x200.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) maxWidth / width;
        float scaleHeight = (float) maxHeight / height;
        float scale = (scaleWidth <= scaleHeight) ? scaleWidth : scaleHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                width, height, matrix, true);
        return resizedBitmap;

    }

    /**
     * Inserts the last cropped bitmap into the MediaStore gallery and returns the resulting URI
     * string, which is stored with the local complaint.
     */
    public String imageUrl() {
        return MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
    }

    /**
     * Product name for the success notification, set in onCreate by each flow.
     */
    String productNameForNotification = "";
    public String amcid ="";


    /**
     * Tapping the notification opens MainActivity with CLEAR_TOP and SINGLE_TOP. Vibration and
     * sound defaults are added after build.
     */
    public static void generateNotification(Context context, String title, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_big_icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The later setWhen replaces setWhen(0), so the shown time is now plus 60060 ms.
        Notification notification = builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.small_big_icon).setTicker(title).setWhen(0)
                .setAutoCancel(true).setContentTitle(title).setLargeIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setWhen(Calendar.getInstance().getTimeInMillis() + 60000L + 60L).build();

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Each call made in a different millisecond gets a new id, so earlier notifications stay
        // rather than being replaced.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Returns min..max; randInt(0, 9) gives 0..9. max must not be less than min or nextInt throws.
     */
    public static int randInt(int min, int max) {
        Random ran = new Random();
        return ran.nextInt(max - min + 1) + min;


    }

    /**
     * Returns null on any failure, including bad URLs and I/O errors. decodeStream also gives null
     * for data it cannot decode.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {


            String path = "";
            if (!src.contains("http"))
                path = "http://" + src;
            else
                path = src;

            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            myBitmap = null;
        } finally {
            if (connection != null) connection.disconnect();
        }
        return myBitmap;
    }


    // Returns the entered e-mail if it is empty or looks valid, otherwise null
    public String matchEmail() {
        String useremail = null;
        String emailid = null;
        Boolean invalidEmail = false;
        useremail = emailVlaue.getText().toString();
        if (useremail.equals("")) {
            emailid = useremail;
        } else if (emailVlaue.length() > 0) {
            if (useremail.contains(" ")) {
                invalidEmail = true;
            } else {
                boolean hasAt = useremail.contains("@");
                if (hasAt == false) {
                    invalidEmail = true;
                } else {
                    String[] arr = useremail.split("@");
                    if (arr.length == 2) {
                        if (!arr[1].contains(".")) {
                            invalidEmail = true;
                        }
                    } else {
                        invalidEmail = true;
                    }

                }
            }
            if (invalidEmail == false) {
                emailid = useremail;
            }
        }
        return emailid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Copies the form values when constructed, posts them on a background thread to
     * insert_complainapi.php and returns the response body.
     */
    class SubmitComplaintParser extends AsyncTask<String, Void, String> {

        String mobile_number;
        String addr;
        String prod;
        String img_base64;
        String comp;
        String warrantyServerId;

        String prodNames;
        String dateOfPurchase;
        String prodModelName;
        String modal;
        String compId;
        String emailId;
        String userIdd;
        String crm_companyId;
        String userRole;
        String lat,lon;

        public SubmitComplaintParser(String mobile_number, String addr,
                                     String prod, String img_base64, String comp, int warrantyServerId, String prodName,
                                     String dateOfPurchase, String prodModelName, String modal, String compId,
                                     String emailId, String crm_companyId, String userRole, String lat, String lon) {
            this.mobile_number = mobile_number;
            this.addr = addr;
            this.prod = prod;
            this.img_base64 = img_base64;
            this.comp = comp;
            // The int id is sent as text, so 0 becomes "0".
            this.warrantyServerId = warrantyServerId + "";
            this.prodNames = prodName;
            this.dateOfPurchase = dateOfPurchase;
            this.prodModelName = prodModelName;
            this.modal = modal;
            this.compId = compId;
            this.emailId = emailId;
            // userIdd is taken from the activity's userId field, not from a constructor argument.
            this.userIdd = userId;
            this.crm_companyId = crm_companyId;
            this.userRole = userRole;
           this.lat = lat;
            this.lon = lon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the progress field with LexGetUserRolesTask; setCancelable(false) keeps the
            // form blocked until onPostExecute dismisses it.
            progress = new ProgressDialog(UserCompalinPage.this, ProgressDialog.THEME_HOLO_LIGHT);
            progress.setCancelable(false);
            progress.setMessage("Kindly Wait...");
            progress.setProgress(R.color.backgroungd);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                http = new DefaultHttpClient();
                httpPost = new HttpPost(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain + "servicecenter/api/insert_complainapi.php");
                nameValuePair = new ArrayList<NameValuePair>();


                nameValuePair.add(new BasicNameValuePair("mobile", mobile_number));
                nameValuePair.add(new BasicNameValuePair("email_id", emailId));
                nameValuePair.add(new BasicNameValuePair("address", addr));
                nameValuePair.add(new BasicNameValuePair("product_id", prod));
                nameValuePair.add(new BasicNameValuePair("image", img_base64));
                nameValuePair.add(new BasicNameValuePair("query", comp));
                nameValuePair.add(new BasicNameValuePair("warranty_id", warrantyServerId));

                nameValuePair.add(new BasicNameValuePair("model_code",
                        modal));
                nameValuePair.add(new BasicNameValuePair("company_id",
                        compId));

                nameValuePair.add(new BasicNameValuePair("user_id",
                        userIdd));
                nameValuePair.add(new BasicNameValuePair("crm_companyid",
                        crm_companyId));
                nameValuePair.add(new BasicNameValuePair("crm_userrole",
                        userRole));
                // amcid is read from the activity field when the task runs, so it is "" outside
                // the front-end flow.
                nameValuePair.add(new BasicNameValuePair("amcid",
                        amcid));
                nameValuePair.add(new BasicNameValuePair("lat",
                        lat));
                nameValuePair.add(new BasicNameValuePair("lon",
                        lon));


                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                response = http.execute(httpPost);
                inputStream = response.getEntity().getContent();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                stringBuilder = new StringBuilder();
                // Lines are joined without separators, so a body spread over several lines arrives
                // as one string.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                text = stringBuilder.toString();
                Log.d("Queryid", text);
                Log.d("baseImage", img_base64);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On any caught exception, text keeps whatever it held before, initially null, and
            // that value is returned.
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is handled only while the dialog is still showing.
            if (progress.isShowing()) {
                progress.dismiss();

                try {
                    String imagepath = imageUrl();
                    // the server answers with a numeric complaint id; anything else is an error
                    int qid = Integer.parseInt(text);
                    Date dNow = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dates = sdf.format(dNow).toString();

                    // Service-based companies are stored as "Open" with the chosen CRM company and
                    // role. All others are stored as "UnResolved" with those three values empty.
                    // The last argument is "1" in both cases.
                    if(companyType.equals("service_based"))
                    dabase.insertComplaint(mobile_number, addr, prodId, imagepath, comp,
                            text, "Open", dates, prodNames, dateOfPurchase, prodModelName, modal, companyId,companyType,
                            crm_companyId,crm_companyName,userRole,"1");
                    else
                        dabase.insertComplaint(mobile_number, addr, prodId, imagepath, comp,
                                text, "UnResolved", dates, prodNames, dateOfPurchase, prodModelName, modal, companyId,companyType,
                                "","","","1");

                    if (text != null) {
                        Toast.makeText(UserCompalinPage.this, "Your Complaint Submitted Successfully",
                                Toast.LENGTH_LONG).show();
                        // With a product name, for example "Mixer", the message reads "You have
                        // raised a support ticket for Mixer.Have a good day."
                        if(productNameForNotification!=null && !productNameForNotification.equals("") && !productNameForNotification.equals("null")) {
                            generateNotification(UserCompalinPage.this, compName + " - Support Ticket", "You have raised a support ticket for " + productNameForNotification + ".Have a good day.");
                        }else {
                            generateNotification(UserCompalinPage.this, compName + " - Support Ticket", "You have raised a support ticket.Have a good day.");
                        }
                        // The screen closes only on this success path.
                        finish();

                    } else {
                        CustomPopup cp = new CustomPopup(UserCompalinPage.this);
                        cp.internetPopup(getResources().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    // A non-numeric reply or a database error shows the server-error popup and
                    // keeps the form open for another try.
                    CustomPopup cp = new CustomPopup(UserCompalinPage.this);
                    cp.internetPopup(getResources().getString(R.string.server_error));
                }
            }
        }
    }

    /**
     * Runs a Geocoder lookup off the UI thread and writes the joined address lines into the
     * address field.
     */
    class Async_getAddress extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addressFetchInProgress = 1;
            // The typed text is saved first, so a failed lookup writes the same text back.
            fetchedAddress = address.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(UserCompalinPage.this, Locale.getDefault());
                double latitude = 0;
                double longitude = 0;

                // lat and lon are set before the lookup, for example 0 becomes "0.0", so submit
                // sends them even if geocoding fails.
                lat=latitude+"";
                lon=longitude+"";

                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                // An empty result throws at get(0); the catch below swallows it and the field
                // keeps the address already typed.
                int addresslinescount = addresses.get(0).getMaxAddressLineIndex();
                fetchedAddress = "";
                for (int i = 0; i <= addresslinescount; i++) {
                    if (fetchedAddress.equals(""))
                        fetchedAddress = addresses.get(0).getAddressLine(i);
                    else
                        fetchedAddress = fetchedAddress + ", " + addresses.get(0).getAddressLine(i);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                System.out.println("Result-->"+result);
                super.onPostExecute(result);
                // Clears the in-progress flag so the map icon can start another lookup.
                addressFetchInProgress = 0;
                address.setText(fetchedAddress);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Fetches the CRM company and role rows for the company with a GET to lexgetuserroles.php. It
     * fills arrayList and the company spinner, and the spinner's listener then fills the role
     * spinner.
     */
    class LexGetUserRolesTask extends AsyncTask<String, Void, String> {

        private String url,companyId;
        private String userId;

        public LexGetUserRolesTask(String url,String companyId,String userId) {
            this.url = url;
            this.companyId = companyId;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(UserCompalinPage.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progress.setMessage("Loading...");
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String responseMessage = "";
            int responseCode = 0;
            // The userid in the query comes from MainActivity.userId.
            String uId = MainActivity.userId + "";
            String httpParams = "companyid=" + companyId + "&userid=" + uId;
            String httpUrlpath = url + "lexgetuserroles.php?" + httpParams;
            System.out.println("url for device id  " + httpUrlpath);
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                URL requestUrl = new URL(httpUrlpath);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                // APP_TIME_OUT is in seconds; multiplying by 1000 gives the milliseconds both
                // timeouts expect.
                conn.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
                conn.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                responseCode = conn.getResponseCode();
                // A non-200 code or an exception leaves responseMessage as "".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseMessage = conn.getResponseMessage();
                    responseMessage = "";
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        responseMessage += inputLine;
                    }
                    in.close();
                }
            } catch (Exception e) {
                Log.d("InputStream", String.valueOf(e.getMessage()));
            }

            System.out.println("gmid responceee " + responseMessage);
            return responseMessage;
        }

        @Override
        protected void onPostExecute(String requestResponse) {
            super.onPostExecute(requestResponse);
            if (progress != null) {
                // The reference comparison holds because every empty path returns the "" literal
                // itself, with no concatenation. An empty reply hides both role blocks.
                if (requestResponse == "") {
                    compDetail.setVisibility(View.GONE);
                    userType.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject json = new JSONObject(requestResponse);
                        // Each element must hold all ten keys. A missing key throws and skips the
                        // setAdapter call below, while rows added before it stay in arrayList.
                        JSONArray jsonArr = json.getJSONArray("companynadminrole");
                        CompanyAdminRoleBean roleBean;
                        if (jsonArr.equals("")) {
                        } else {
                            for (int i = 0; i < jsonArr.length(); i++) {

                                JSONObject jobj = jsonArr.getJSONObject(i);

                                String ids = jobj.getString("id");
                                String compId = jobj.getString("companyid");
                                String userId = jobj.getString("userid");
                                String crm_userId = jobj.getString("crm_userid");
                                String crm_companyId = jobj.getString("crm_companyid");
                                String crm_companyName = jobj.getString("crm_companyname");
                                String userRole = jobj.getString("user_role");
                                String startDate = jobj.getString("startdate");
                                String endDate = jobj.getString("enddate");
                                String status = jobj.getString("status");

                                roleBean = new CompanyAdminRoleBean(ids,compId,userId,crm_userId,
                                        crm_companyId,crm_companyName,userRole,startDate,endDate,status);
                                arrayList.add(roleBean);
                            }
                        }

                        // The adapter wraps arrayList itself, so spinner positions match the list
                        // indexes used in onItemSelected.
                        CustomAdapter dataAdapter = new CustomAdapter(UserCompalinPage.this,arrayList);
                        comapnyType.setAdapter(dataAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
                // The dialog is dismissed on both branches.
                progress.dismiss();
            }
        }
    }

    /**
     * Shows one row per bean, using its crm_companyName; each call inflates a new company_item
     * view.
     */
    class CustomAdapter extends BaseAdapter {

        private UserCompalinPage context;
        private ArrayList<CompanyAdminRoleBean> arrayList;

        public CustomAdapter(UserCompalinPage userCompalinPage, ArrayList<CompanyAdminRoleBean> arrayList) {
            this.context = userCompalinPage;
            this.arrayList = arrayList;
        }

        public void setDropDownViewResource(int simpleSpinnerDropdownItem) {

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflter.inflate(R.layout.company_item, null);
            TextView textCompany = (TextView) view.findViewById(R.id.textCompany);
            textCompany.setText(arrayList.get(position).crm_companyName);

            return view;
        }
    }

    /**
     * Uses the same company_item layout as CustomAdapter but over plain role strings; the selected
     * item's toString gives the role.
     */
    class CustomAdapter2 extends BaseAdapter {

        private UserCompalinPage context;
        private ArrayList<String> arrayList;

        public CustomAdapter2(UserCompalinPage userCompalinPage, ArrayList<String> arrayList) {
            this.context = userCompalinPage;
            this.arrayList = arrayList;
        }

        public void setDropDownViewResource(int simpleSpinnerDropdownItem) {

        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflter.inflate(R.layout.company_item, null);
            TextView textCompany = (TextView) view.findViewById(R.id.textCompany);
            textCompany.setText(arrayList.get(position));

            return view;
        }
    }
}
