/*
 * Shows one stored coupon on a screen. onCreate reads the coupon id from the launching intent, the
 * screen density and the connectivity state. init then looks the coupon up through
 * DatabaseAdapter, fills the text views, wires the terms link and loads the company logo and the
 * coupon image. init must run after setContentView and after coupenId, density and internetBoolean
 * are set, because it reads all of them. Only the first row returned for the id is used, and
 * dateFormat renders its end date.
 */
package com.quareto.custobuyerapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quareto.custobuyerapp.bean.CoupenDetail;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CoupenCard extends AppCompatActivity {

    private ConnectionDetector _internetDetector;
    String coupenId;
    /**
     * Static, so it is shared by every instance of this screen; it is set once in onCreate and
     * read in init to decide whether the coupon image is fetched.
     */
    private static boolean internetBoolean = false;
    DatabaseAdapter dbadapter;
    TextView titleTv;
    TextView messageTv;
    TextView couponCode;
    TextView validTill;
    TextView status;
    TextView termCondition;
    private ImageView back;
    String image;
    String message;
    String titleMessage;
    ImageView compLogo;
    String compLogoString;
    /**
     * Compared by exact value in init to choose the logo size; any density not listed there takes
     * the last size.
     */
    float density = 0.0f;
    /**
     * Rows for coupenId; init and the terms click handler both read only element 0.
     */
    ArrayList<CoupenDetail> coupenList;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.coupen_cards);
        dbadapter = new DatabaseAdapter(this);
        // A missing extra leaves coupenId null, and that null is passed straight to the database
        // lookup.
        coupenId = getIntent().getStringExtra("coupen_id");
        density = CommonFunctions.getDensity(CoupenCard.this);

        if (_internetDetector == null)
            _internetDetector = new ConnectionDetector(this);
        // Checked once here; init does not re-check connectivity before starting the image
        // download.
        internetBoolean = ConnectionDetector.isConnectingToInternet(CoupenCard.this);
        init();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Discount Coupon");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_member, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        // The up arrow finishes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void init() {
        compLogo = (ImageView) findViewById(R.id.compLogo);
        imageView = (ImageView) findViewById(R.id.imageView1);
        titleTv = (TextView) findViewById(R.id.titel);
        messageTv = (TextView) findViewById(R.id.message);
        couponCode = (TextView) findViewById(R.id.couponId);
        validTill = (TextView) findViewById(R.id.validTill);
        status = (TextView) findViewById(R.id.status);
        termCondition = (TextView) findViewById(R.id.termCond);
        coupenList = dbadapter.getCoupenCardDetail(coupenId);
        // An empty list makes get(0) throw, and that is caught here. image and compLogoString then
        // stay null, so both loads below are skipped, and with network the "Server error" toast is
        // shown.
        try {
            image = coupenList.get(0).image;
            compLogoString = coupenList.get(0).coupenLogo;
            titleTv.setText(coupenList.get(0).coupenTitle);
            messageTv.setText(coupenList.get(0).cuopenMessage);
            couponCode.setText("Coupon Id - " + coupenList.get(0).coupenCode);
            validTill.setText("Valid Till - " + dateFormat(coupenList.get(0).endDate));
            // Only the value "1" counts as valid; any other status text shows Used.
            if (coupenList.get(0).status.equals("1")) {
                status.setText("Status - Valid");
            } else {
                status.setText("Status - Used");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        termCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is built when the user taps, from the config prefix and domain plus the
                // first row's coupenId and companyId as query parameters; without a row, nothing.
                if (coupenList.isEmpty()) return;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain +
                        "survey/coupon_tnc.php?couponid=" + coupenList.get(0).coupenId + "&companyid=" + coupenList.get(0).companyId));
                startActivity(browserIntent);
            }
        });

        // The literal text "null" is treated the same as a missing or empty logo URL.
        if (compLogoString != null && !compLogoString.equals("null") && !compLogoString.equals("")) {
            // Exact float matches: 2.0 and 3.0 both get a 220x120 box, 1.5 gets 150x65 and any
            // other value, such as 1.0, gets 80x35. centerInside keeps the aspect ratio inside
            // the box.
            if (density == 2.0) {
                Picasso.with(this).load(compLogoString).resize(220, 120).centerInside().into(compLogo);
            } else if (density == 3.0) {
                Picasso.with(this).load(compLogoString).resize(220, 120).centerInside().into(compLogo);
            }else if (density == 1.5) {
                Picasso.with(this).load(compLogoString).resize(150, 65).centerInside().into(compLogo);
            }else {
                Picasso.with(this).load(compLogoString).resize(80, 35).centerInside().into(compLogo);

            }
        }
        if (internetBoolean) {
            if (image != null) {
                try {
                    if (!image.contains("http")) {
                        image = "http://" + image;
                    }
                    // Caches in memory and on disk, and scales the bitmap exactly to the target
                    // view.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The ImageLoader singleton has to be initialised before displayImage, so it
                    // is initialised here with the default configuration on every call to init.
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                    // The listener callbacks are empty; the loaded bitmap simply appears in
                    // imageView.
                    imageLoader.displayImage(image, imageView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }
                            }
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CoupenCard.this, "Server error try later", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(CoupenCard.this, "No network connection try later", Toast.LENGTH_LONG).show();
        }


    }

    // Turns a yyyy-MM-dd date into dd-Mon-yyyy
    public String dateFormat(String date) {
        // Stays empty if parsing throws, including on a null date, so the caller then shows "Valid
        // Till - " with nothing after it.
        String finalString = "";

        try {
            // SimpleDateFormat parses leniently by default, so parsing and then formatting
            // normalises the value, for example a month written as 3 becomes 03. The split then
            // yields year, month and day.
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsedDate = newFormat.parse(date);
            finalString = newFormat.format(parsedDate);
            String[] daeArray = finalString.split("-");
            String month = "";
            // The month number picks an abbreviation, for example 11 gives Nov; a value outside
            // 1..12 leaves month empty.
            switch (Integer.parseInt(daeArray[1])) {
                case 1:
                    month = "Jan";
                    break;
                case 2:
                    month = "Feb";
                    break;
                case 3:
                    month = "Mar";
                    break;
                case 4:
                    month = "Apr";
                    break;
                case 5:
                    month = "May";
                    break;
                case 6:
                    month = "Jun";
                    break;
                case 7:
                    month = "Jul";
                    break;
                case 8:
                    month = "Aug";
                    break;
                case 9:
                    month = "Sep";
                    break;
                case 10:
                    month = "Oct";
                    break;
                case 11:
                    month = "Nov";
                    break;
                case 12:
                    month = "Dec";
                    break;
            }
            // Reassembled as day, month abbreviation, year, for example day 05, month 11 and the
            // year become "05-Nov-" followed by the year.
            finalString = daeArray[2] + "-" + month + "-" + daeArray[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalString;
    }
}
