/*
 * Shows the detail screen for one saved warranty, picked by a 1-based position in
 * MainActivity.warrantyManager.myWarrantyList. onCreate sets up the toolbar and calls init. init
 * reads that entry and the company's rows from the local DatabaseAdapter, sets the expiry banner
 * from warrantyLeft, wires the two social-link icons and, when online, starts CarImages to fill
 * the image pager. The other public methods that take a View open web pages, notifications, the
 * complaint form, a rating popup, a share chooser or a transfer, mostly from URLs looked up by
 * companyId. Extending a warranty takes two server calls: extend runs ExtendsWarrentAsyc with type
 * "0", messagePopUp shows its reply, and OK there sends type "yes" through
 * ExtendsWarrentAsycParser.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quareto.custobuyerapp.bean.CompanyCategory;
import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.circleindicator.CircleIndicator;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppienceTieupActivity extends AppCompatActivity {

    /**
     * Screen density from CommonFunctions.getDensity; the pager adapter branches on this value.
     */
    float density=0;
    /**
     * Filled by init from the selected warranty entry and the local database; compLogo is the
     * second '@'-separated part of the logo_website lookup and is passed on to the complaint page.
     */
    private String companyId = "",compName="",compLogo;
    private String fbLink, twitterLink;

    RelativeLayout blackPatti;
    /**
     * Set in onCreate and used as the Context by the pager adapter, the progress dialogs and
     * several handlers; it refers to the most recently created instance of this activity.
     */
    public static Activity mActivity;

    ViewPager viewPager;
    private String compUrl;
    private String compWebsite;
    /**
     * Display width in pixels, used as the target width when gallery images are resized.
     */
    int width = 0;

    DatabaseAdapter dQuery;
    CircleIndicator indicator ;
    Dialog mdialog;
    ArrayList<String> clubImagesArray = new ArrayList<>();

    /**
     * 1-based index into myWarrantyList, taken from the "position" extra; every lookup reads entry
     * listPosition-1.
     */
    int listPosition;
    /**
     * Filled from the '@'-separated carType_roadassi lookup: part 0 goes to roadAssi, part 1 to
     * carType.
     */
    String roadAssi = "", carType = "";
    ImageView fbIcon;
    ImageView twitter;
    /**
     * Server id of the warranty as text, sent with the rating, transfer and extension requests.
     */
    String warrantyId = "";
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applience_tieup_layout);
        mActivity = this;
        dQuery = new DatabaseAdapter(this);
        // Density and width are read before init, because init may start CarImages, whose adapter
        // sizes images with them.
        density = CommonFunctions.getDensity(mActivity);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // init comes after setSupportActionBar because it sets the action bar title and may finish
        // the activity.
        init();
        setAd();

    }

    public void setAd()
    {

        final RelativeLayout rl = (RelativeLayout)findViewById(R.id.adsRlNontieUp);
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // the ad container stays hidden until an ad has loaded
        rl.setVisibility(View.GONE);
        // The listener shows the container once an ad arrives; the other callbacks leave it
        // hidden.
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

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

        });

    }

    /**
     * Loads the selected warranty and its company data, then sets the title, banner, link icons
     * and image loading; it returns early after finish() when no valid position was passed.
     */
    public void init() {

        indicator = (CircleIndicator) findViewById(R.id.indicator);
        blackPatti = (RelativeLayout) findViewById(R.id.blackPatti);
        fbIcon = (ImageView) findViewById(R.id.fbIcon);
        twitter = (ImageView) findViewById(R.id.twitter);
        TextView notificationText = (TextView)findViewById(R.id.notificationText);
        // compName still holds its initial empty value here; the text is set again below once the
        // warranty has been read.
        notificationText.setText("Welcome to " + compName + " app. Please give us feedback for making it even better.");
        try {
            String page = getIntent().getStringExtra("page");
            if(page != null){
                listPosition =  getIntent().getIntExtra("position", 0);
            }
            // listPosition is 1-based, so entry listPosition-1 of myWarrantyList is the warranty
            // shown. Without a "page" extra it stays 0 and the screen closes below. Any exception
            // from here on leaves the fields below with their defaults and hides both link icons.
            compName = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyName;
            companyId = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyId;
            warrantyId = String.valueOf(MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).WarrantyServerId);
            // The first row of the company lookup supplies both social links; an empty result or a
            // null link throws into the catch, which hides both icons.
            ArrayList<CompanyCategory> data = dQuery.onlyOneCompanyData(companyId, "1");
            fbLink = data.get(0).facebookUrl;
            twitterLink = data.get(0).twitterUrl;

            if(fbLink.equals("")) {
                fbIcon.setVisibility(View.GONE);
            }
            if(twitterLink.equals("")){
                twitter.setVisibility(View.GONE);
            }

        }catch (Exception ex){
            fbIcon.setVisibility(View.GONE);
            twitter.setVisibility(View.GONE);
        }
        if(listPosition < 1){
            finish();
            return;
        }

        try {

            // The stored value is read as website@logo; a missing value or a missing '@' throws
            // and is swallowed, which leaves compLogo null.
            String websiteAndLogo = dQuery.getCompanyLogoNmae(companyId, "logo_website");
            String[] websiteLogoParts = websiteAndLogo.split("@");
            compWebsite = websiteLogoParts[0];
            compLogo = websiteLogoParts[1];
        }
        catch (Exception e){

        }

        try {
            // Same '@' split as above, for road assistance and car type; if the second part is
            // missing, carType keeps its empty default.
            String roadAssistanceAndCarType = dQuery.serviceCenterData(companyId, "carType_roadassi");

            String[] dataArray = roadAssistanceAndCarType.split("@");
            roadAssi = dataArray[0];
            carType = dataArray[1];

        }catch (Exception e){
            e.printStackTrace();
        }

        // Title and welcome text now use the name read from the warranty, or stay empty if that
        // read failed.
        getSupportActionBar().setTitle(compName);
        notificationText.setText("Welcome to " + compName + " app. Please give us feedback for making it even better.");
        // These reads sit outside any try, so a listPosition past the list or a non-numeric
        // warrantyMonths throws out of init.
        String dop = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).dateOfPurchase;
        String wMonth = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).warrantyMonths;
        // warrantyLeft returns whole days to expiry, or an empty string when the warranty has
        // expired or the purchase date matches neither format.
        String daysLeft = warrantyLeft(dop, wMonth);

        // The banner shows only when 30 or fewer days remain and is hidden otherwise. For example,
        // "12" parses to 12, which is <= 30, so the banner shows; "45" hides it.
        if(!daysLeft.equals("") ){
            blackPatti.setVisibility(View.VISIBLE);
            if(Integer.parseInt(daysLeft) <= 30 ){
                blackPatti.setVisibility(View.VISIBLE);
            }else if(Integer.parseInt(daysLeft) < 0){
                blackPatti.setVisibility(View.GONE);
            }else{
                blackPatti.setVisibility(View.GONE);
            }

        }else{
            // An empty result with a positive warranty length leaves the banner as the layout set
            // it.
            if(Integer.parseInt(wMonth) <= 0){
                blackPatti.setVisibility(View.GONE);
            }
        }

        // Each link icon opens its URL in a browser when online and shows the no-internet popup
        // otherwise; any failure in starting the browser is ignored.
        fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbLink));
                        startActivity(browserIntent);
                    } else {
                        CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
                        popup.internetPopup(getResources().getString(R.string.internet_message));

                    }
                }catch (Exception e){
                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink));
                        startActivity(browserIntent);
                    } else {

                        CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
                        popup.internetPopup(getResources().getString(R.string.internet_message));

                    }
                }catch (Exception e){
                }

            }
        });

        // The image pager is filled only when online; offline it stays empty and only the popup
        // shows.
        if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
            new CarImages().execute(companyId);
        } else {
            CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
            popup.internetPopup(getResources().getString(R.string.internet_message));
        }

    }

    /**
     * Reopens the warranty edit screen with the same "product_fragment" page and 1-based position
     * that this screen was opened with.
     */
    public void editRl(View view) {

        Intent intent = new Intent(this, CreateWarranty.class);
        intent.putExtra("page","product_fragment");
        intent.putExtra("position",listPosition);
        startActivity(intent);

    }

    public void CompRl(View view) {

        final String complainPageUrl = dQuery.companyById(companyId, "complaint_page_url");
        // Company "11" always opens the complaint form, whatever URL is stored for it.
        if(companyId.equals("11")){

            Intent i = new Intent(AppienceTieupActivity.this, UserCompalinPage.class);
            i.putExtra("page", 1);
            i.putExtra("company_id", companyId);
            i.putExtra("company_name", compName);
            i.putExtra("company_logo", compLogo);
            startActivity(i);
        }
        else if(complainPageUrl == null || complainPageUrl.equals("null") || complainPageUrl.equals("")) {
            Intent i = new Intent(AppienceTieupActivity.this, UserCompalinPage.class);
            i.putExtra("page", 1);
            i.putExtra("company_id", companyId);
            i.putExtra("company_name", compName);
            i.putExtra("company_logo", compLogo);
            startActivity(i);
        }

        else {

            // Otherwise the company's own complaint page opens in the in-app web view, with the
            // user id appended as the userid query parameter.
            Intent i = new Intent(AppienceTieupActivity.this, TermConditionWebview.class);
            i.putExtra("url",complainPageUrl + "?userid="+ MainActivity.userId);
            i.putExtra("page", "Create Service Request");
            startActivity(i);
        }

    }

    /**
     * Needs a connection and a companyId that is not null, "null" or empty; a missing or failing
     * service_center lookup shows the same "No Service Center" toast.
     */
    public void serviceCenterRl(View view) {
        if (ConnectionDetector.isConnectingToInternet(mActivity)) {
            if (companyId != null && !companyId.equals("null") && !companyId.equals("")) {
                try {

                    String serviceCenter = dQuery.companyById(companyId, "service_center");

                    if (serviceCenter == null || serviceCenter.equals("null") || serviceCenter.equals("")) {
                        Toast.makeText(AppienceTieupActivity.this, "No Service Center", Toast.LENGTH_LONG).show();

                    } else {
                        Intent i = new Intent(AppienceTieupActivity.this, TermConditionWebview.class);
                        i.putExtra("url",serviceCenter);
                        i.putExtra("page", "service_center");
                        startActivity(i);
                    }
                }catch (Exception e){
                    Toast.makeText(AppienceTieupActivity.this, "No Service Center", Toast.LENGTH_LONG).show();
                }
            }else Toast.makeText(AppienceTieupActivity.this, "No Service Center", Toast.LENGTH_LONG).show();
        } else {
            CustomPopup popup = new CustomPopup(mActivity);
            popup.internetPopup(getResources().getString(R.string.internet_message));
        }
    }


    public void dealRl(View view) {

        try {
            // Local notifications are matched by company name; if the query throws, the
            // notification screen still opens.
            ArrayList<NotifictionBean> list = dQuery.getUshaLocalNotificationData(compName);

            if (list.size() == 0) {
                CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
                popup.internetPopup("There is no notification");

            } else {
                Intent notificationInten = new Intent(this, NotificationActivity.class);
                notificationInten.putExtra("page", compName);
                notificationInten.putExtra("compId", companyId);
                startActivity(notificationInten);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Intent notificationInten = new Intent(this, NotificationActivity.class);
            notificationInten.putExtra("page", compName);
            notificationInten.putExtra("compId", companyId);
            startActivity(notificationInten);
        }
    }

    public void menualRl(View view) {

        // The user id is joined straight onto the stored URL, so that URL has to end where the id
        // belongs; a null lookup yields the text "null" followed by the id.
        String menual = dQuery.companyById(companyId, "menual");

        if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
            Intent i = new Intent(this, TermConditionWebview.class);
            i.putExtra("url", menual+MainActivity.userId);
            i.putExtra("page", "Manual");
            startActivity(i);
        } else {

            CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
            popup.internetPopup(getResources().getString(R.string.internet_message));

        }
    }

    public void faqRl(View view) {

        // Same pattern as menualRl, using the company's faq URL.
        String faq = dQuery.companyById(companyId, "faq");

        if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
            Intent i = new Intent(this, TermConditionWebview.class);
            i.putExtra("url", faq+MainActivity.userId);
            i.putExtra("page", "FAQ");
            startActivity(i);
        } else {

            CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
            popup.internetPopup(getResources().getString(R.string.internet_message));

        }
    }


    /**
     * Needs a connection and a non-empty companyId; the rating popup receives the warranty id, the
     * company id and the database.
     */
    public void reveiwRl(View view) {

        if (ConnectionDetector.isConnectingToInternet(mActivity)) {
            if (companyId != null && !companyId.equals("")) {
                CustomPopup rateNow = new CustomPopup(this);
                rateNow.rateNow(warrantyId,companyId,dQuery);

            } else {
                Toast.makeText(AppienceTieupActivity.this, "Can not review the company", Toast.LENGTH_LONG).show();
            }
        } else {
            CustomPopup popup = new CustomPopup(mActivity);
            popup.internetPopup(getResources().getString(R.string.internet_message));
        }
    }
    /**
     * Builds a plain-text referral message and lets the user pick the app to share it with.
     */
    public void referFriend(View view) {

        String referProduct = "";
        // referProduct starts empty, so the catalogue product name is always read first; the name
        // the user typed is used only when that is null or empty.
        if (referProduct.equals("")) {
            referProduct = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).productName;
        }

        if (referProduct == null || referProduct.equals("")) {
            referProduct = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledProductName;
        }
        // This local compName hides the field and falls back in the same way, to the company name
        // the user typed.
        String compName = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).companyName;
        if(compName == null || compName.equals("")) {
            compName = MainActivity.warrantyManager.myWarrantyList.get(listPosition-1).UserFilledCompanyName;
        }
        // The referral link is built from AppConfigSettings and carries the current user id as its
        // id parameter.
        String shareText = "Hi, I am pleased to share this wonderful product "+referProduct+" of "+compName+". You may want to check it out. Download Custo from " + AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain + "companyadmin/api/refer.php?id=" + MainActivity.userId;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Custo - Your Friend Referred");
        startActivity(Intent.createChooser(shareIntent, "Share Your Code"));
    }

    /**
     * Hands the transfer of this warranty to CommonFunctions.trancefer, along with this activity
     * and the database.
     */
    public void tranceferRl(View view) {

        CommonFunctions c = new CommonFunctions();
        c.trancefer(warrantyId,this,dQuery);


    }

    public void contactRl(View view) {

        // Same pattern as menualRl, using the company's contactus URL.
        String contactUrl = dQuery.companyById(companyId, "contactus");

        if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
            Intent i = new Intent(this, TermConditionWebview.class);
            i.putExtra("url", contactUrl+MainActivity.userId);
            i.putExtra("page", "Contact Us");
            startActivity(i);
        } else {

            CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
            popup.internetPopup(getResources().getString(R.string.internet_message));

        }
    }

    public void productRl(View view) {

        // Same pattern as menualRl, using the company's product URL.
        String proUrl = dQuery.companyById(companyId, "product");

        if (ConnectionDetector.isConnectingToInternet(AppienceTieupActivity.this)) {
            Intent i = new Intent(this, TermConditionWebview.class);
            i.putExtra("url", proUrl+MainActivity.userId);
            i.putExtra("page", "Products");
            startActivity(i);
        } else {

            CustomPopup popup = new CustomPopup(AppienceTieupActivity.this);
            popup.internetPopup(getResources().getString(R.string.internet_message));

        }
    }

    /**
     * First step of the extension: type "0" queries the server, and messagePopUp shows the reply
     * for confirmation.
     */
    public void extend(View view) {

        new ExtendsWarrentAsyc().execute(warrantyId, "0");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the toolbar with only its up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        int id = item.getItemId();
        // The toolbar up button closes this screen rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }


        return status;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Confirmation dialog for an extension reply: it shows msg, and OK sends the second request
     * with type "yes" for wId; cancel or a tap outside only closes it.
     */
    public void messagePopUp(final String msg , final String wId) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_version_dialog);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        final TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
        tv2.setText(msg);
        final TextView okText = (TextView) dialog.findViewById(R.id.textView2);

        okText.setText("OK");

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExtendsWarrentAsycParser().execute(wId, "yes");
                dialog.dismiss();
            }
        });

        RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Adds warrantyMonth months to the purchase date and returns the whole days from now to that
     * date as text. A non-numeric warrantyMonth throws before any parsing. An expired date gives
     * "", an exact zero difference gives "1", and a date in neither format gives "".
     */
    public String warrantyLeft(String date, String warrantyMonth) {
        String strDays = "";
        int warMonth = Integer.parseInt(warrantyMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate;
        Calendar cal = Calendar.getInstance();
        try {

            startDate = sdf.parse(date);
            cal.setTime(startDate);
            cal.add(Calendar.MONTH, warMonth);
            // Formatting and reparsing drops the time of day, so the expiry falls at the start of
            // its day.
            String dat = sdf.format(cal.getTime());
            Date expireWarrentyDate = sdf.parse(dat);
            Log.d("month",""+dat);
            Date curDate = new Date();

            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(expireWarrentyDate);
            int dayBefore = gc.get(Calendar.DAY_OF_YEAR);
            gc.roll(Calendar.DAY_OF_YEAR, -30);
            int dayAfter = gc.get(Calendar.DAY_OF_YEAR);

            if (dayAfter > dayBefore)
                gc.roll(Calendar.YEAR, -30);

            dayBefore = gc.get(Calendar.DAY_OF_MONTH);
            // Days are truncated. With expiry at the coming midnight and 14 hours left, convert
            // gives 0, so "0" is returned; 50 hours left gives "2".
            long timediff = expireWarrentyDate.getTime() - curDate.getTime();
            if (timediff < 0) {
                return "";
            } else if (timediff == 0) {
                return "1";
            } else {
                strDays = "" + TimeUnit.DAYS.convert(timediff, TimeUnit.MILLISECONDS);
            }

        } catch (Exception e) {
            try {
                // purchase date may also be stored as dd-MMM-yyyy
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                startDate = sdf1.parse(date);

                cal.setTime(startDate);
                // Same calculation as above; the expiry is written and reread as yyyy-MM-dd, so
                // only the input format differs.
                cal.add(Calendar.MONTH, warMonth);
                String dat = sdf.format(cal.getTime());
                Date expireWarrentyDate = sdf.parse(dat);
                Log.d("month",""+dat);
                Date curDate = new Date();

                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(expireWarrentyDate);
                int dayBefore = gc.get(Calendar.DAY_OF_YEAR);
                gc.roll(Calendar.DAY_OF_YEAR, -30);
                int dayAfter = gc.get(Calendar.DAY_OF_YEAR);

                if (dayAfter > dayBefore)
                    gc.roll(Calendar.YEAR, -30);

                dayBefore = gc.get(Calendar.DAY_OF_MONTH);
                long timediff = expireWarrentyDate.getTime() - curDate.getTime();
                if (timediff < 0) {
                    return "";
                } else if (timediff == 0) {
                    return "1";
                } else {
                    strDays = "" + TimeUnit.DAYS.convert(timediff, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return strDays;
    }

    /**
     * Pages through the gallery image URLs. Each page is a pager_item_club_photo view whose root
     * is cast to LinearLayout in isViewFromObject and destroyItem.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<String> imagesArray;

        public CustomPagerAdapter(Context context, ArrayList<String> images) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imagesArray = images;
        }

        @Override
        public int getCount() {
            // Page count follows the list passed in; an empty list gives an empty pager.
            return imagesArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added to the container below, as
            // PagerAdapter expects.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item_club_photo, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewPager);

            // Every density loads the image at the same size; 1.5, 2, 3 and the rest each have a
            // branch.
            if (density == 2 ) {

                // Online, NO_CACHE skips reading Picasso's cache and fetches the image again;
                // offline, OFFLINE serves it only from the cache. The image is fitted inside width
                // by 250 pixels, with club_banner shown until it loads.
                Picasso.with(mActivity)
                        .load(imagesArray.get(position))
                        .networkPolicy(ConnectionDetector.isConnectingToInternet(mActivity)? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.club_banner)
                        .resize(width, 250)
                        . centerInside().into(imageView);

            } else if(density == 3 ){
                Picasso.with(mActivity)
                        .load(imagesArray.get(position))
                        .networkPolicy(ConnectionDetector.isConnectingToInternet(mActivity)? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.club_banner)
                        .resize(width, 250)
                        . centerInside().into(imageView);
            } else if(density == 1.5f ){
                Picasso.with(mActivity)
                        .load(imagesArray.get(position))
                        .networkPolicy(ConnectionDetector.isConnectingToInternet(mActivity)? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.club_banner)
                        .resize(width, 250)
                        . centerInside().into(imageView);
            } else {
                Picasso.with(mActivity)
                        .load(imagesArray.get(position))
                        .networkPolicy(ConnectionDetector.isConnectingToInternet(mActivity)? NetworkPolicy.NO_CACHE : NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.club_banner)
                        .resize(width, 250)
                        . centerInside().into(imageView);
            }

            // The view added here is the same object that destroyItem later removes.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Fetches the company's gallery JSON with KeeperServerInterface.clubImages behind a modal
     * dialog and fills the pager from it.
     */
    private class CarImages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mdialog = CommonFunctions.showDialog(AppienceTieupActivity.this);
            mdialog.show();
            mdialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            return KeeperServerInterface.clubImages(id);
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                mdialog.dismiss();

                // A null or "null" response only shows a toast, and the pager gets no adapter.
                if (res == null || res.equals("null")) {
                    Toast.makeText(AppienceTieupActivity.this, "Try again later", Toast.LENGTH_LONG).show();
                } else {

                    ArrayList<String> images = new ArrayList<>();
                    try {
                        // Expected shape: a "gallary" object with "api_status", and for status "1"
                        // a "Gallery" array whose entries hold the URL under "Club Images". Status
                        // "0" shows a toast, and any other status gives an empty pager.
                        JSONObject galleryObject = new JSONObject(res).getJSONObject("gallary");
                        String status = galleryObject.getString("api_status");

                        if (status.equals("1")) {
                            try {
                                // If an entry is malformed, the loop stops there and the URLs
                                // already added are still shown.
                                JSONArray galleryArray = galleryObject.getJSONArray("Gallery");

                                for (int i = 0; i < galleryArray.length(); i++) {
                                    String imsge = galleryArray.getJSONObject(i).getString("Club Images");
                                    images.add(imsge);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("0")) {
                            Toast.makeText(AppienceTieupActivity.this, "No Gallery Found", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unparseable JSON, or a missing "gallary" or "api_status", returns before
                        // any adapter is set; the dialog was already dismissed above.
                        return;
                    }

                    try {
                        CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(AppienceTieupActivity.this, images);
                        viewPager.setAdapter(mCustomPagerAdapter);
                        // The indicator is bound after the adapter is set, so it can count the
                        // pages.
                        indicator.setViewPager(viewPager);
                    } catch (Exception e){

                    }


                }
            } catch (Exception ex) {
                // Any other failure still dismisses the loading dialog.
                mdialog.dismiss();
            }
        }

    }

    /**
     * Second step of the extension, started from the OK button in messagePopUp with type "yes";
     * the server's reply is shown through CustomPopup on WarrantyTabsActivity.mActivity with "1".
     */
    private class ExtendsWarrentAsycParser extends AsyncTask<String, Void, String> {
        /**
         * The spinner cannot be cancelled, so the screen waits for the server reply.
         */
        private ProgressDialog Dialog = new ProgressDialog(mActivity,ProgressDialog.THEME_HOLO_LIGHT);
        String responce, wId;


        @Override
        protected void onPreExecute() {

            Dialog.setMessage("Please wait...");
            Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            wId = params[0];
            String type = params[1];
            responce = KeeperServerInterface.extendWarrentyApi(wId, type);
            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            // Results are handled only while the spinner is still showing; an empty reply asks the
            // user to try again.
            if (Dialog.isShowing()) {

                Dialog.dismiss();
                if(result.equals("")){
                    Toast.makeText(mActivity,"Try Again", Toast.LENGTH_LONG).show();
                }else{
                    CustomPopup popup = new CustomPopup(WarrantyTabsActivity.mActivity);
                    popup.messagePopUp(result,"1");
                }

            }
        }
    }

    /**
     * First step of the extension; it keeps wId so that onPostExecute can pass it on to
     * messagePopUp.
     */
    private class ExtendsWarrentAsyc extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(mActivity,ProgressDialog.THEME_HOLO_LIGHT);
        String responce, wId  = "";


        @Override
        protected void onPreExecute() {

            Dialog.setMessage("Please wait...");
            Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
            Dialog.setCancelable(false);
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            wId = params[0];
            String type = params[1];

            // Runs off the main thread; the reply text goes unchanged to onPostExecute.
            responce = KeeperServerInterface.extendWarrentyApi(wId, type);
            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply shows a retry toast; any other reply is shown for confirmation in
            // messagePopUp.
            if (Dialog.isShowing()) {

                Dialog.dismiss();
                if(result.equals("")){
                    Toast.makeText(mActivity, "Try Again", Toast.LENGTH_LONG).show();
                }else{

                    messagePopUp(result,wId);
                }

            }
        }
    }


}
