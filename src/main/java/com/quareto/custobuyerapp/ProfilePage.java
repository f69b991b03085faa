/*
 * Shows and edits the user's profile (name, email, birth date, photo and four spinner choices),
 * filling the form from the local database and sending changes to the server. Spinner picks are
 * kept as 1-based id strings in the selected* fields. Save encodes the picked photo to Base64,
 * then a background task posts everything and, from the server's status reply, updates the local
 * profile and the wallet points in TinyDB and shows a follow-up dialog. Mobile verification runs
 * through varifyMobNum, a confirm dialog and the VarifyNo task, which texts a random code to the
 * number and polls the SMS inbox for it before telling the server. The "varify_mobile" key, when
 * "1" or "2", marks the number as verified and turns the verify button into a green "Verified"
 * button.
 */
package com.quareto.custobuyerapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the profile screen; its fields carry state between the spinner listeners, the
 * photo picker, the save task and the verification dialogs, so those callbacks depend on the order
 * in which they run.
 */
public class ProfilePage extends AppCompatActivity {

    private Calendar calendar;

    private DatePicker datePicker;
    public DatabaseAdapter dQuery;

    /**
     * Starting date of the birth-date picker. DatePickerDialog counts months from 0, so month 1
     * opens the picker on 1 February 2000.
     */
    private int year = 2000, month = 1, day = 1;

    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * same code.
     */
    private static int LOAD_IMAGE_RESULTS = 1;
    Button verifyButton;

    TextView nameTextView;

    EditText nameEditText, mobileEditText, emailEditText, dobEditText;

    Spinner genderSpinner,stateSpinner,qualificationSpinner,professionSpinner;
    /**
     * The position of each entry in these four arrays, plus one, is the id that is sent to the
     * server and stored locally; reordering or inserting entries changes which id each label maps
     * to, e.g. "Female" at index 1 is sent as "2".
     */
    String[] gender={"Male","Female"};
    String[] qualificationn={"10th","12th","Studying in school","Studying in college","Graduate","Post graduate","Other"};
    String[] profession={"Studying","Looking for job","Trainee/Intern","Doctor","Engineer","CA","Architect","Government job","Business","Professional","Retired","Other"};
    String[] state={"Andhra Pradesh","Arunachal Pradesh","Assam","Bihar","Chandigarh","Chhattisgarh","Dadra and Nagar Haveli","Daman and Diu","Delhi","Goa","Gujarat","Haryana","Himachal Pradesh","Jammu and Kashmir","Jharkhand","Karnataka","Kerala","Lakshadweep","Madhya Pradesh","Maharashtra","Manipur","Meghalaya","Mizoram","Nagaland","Orissa","Pondicherry","Punjab","Rajasthan","Sikkim","Telangana","Tamil Nadu","Tripura","Uttarakhand","Uttar Pradesh","West Bengal"};

    RelativeLayout save;
    com.quareto.custobuyerapp.internal.RoundedImageView profilePhoto;
    boolean isImageFitToScreen;
    Button changePhoto;
    /**
     * Base64 PNG of the picked photo, filled by Base64Image just before a save; it stays empty
     * while no readable photo has been picked.
     */
    String img_base64="";
    /**
     * File-system path of the photo picked in the gallery, read from the MediaStore DATA column in
     * onActivityResult; empty until the user picks one.
     */
    String profilephoto="";
    /**
     * Photo value already stored in the local profile, kept so a save without a new photo writes
     * the old value back instead of blanking it.
     */
    String photoForResave="";
    TinyDB tDb;
    /**
     * Selected ids default to "0" until the matching spinner listener first runs and stores
     * position+1.
     */
    String selectedGender="0";
    String selectedState="0";
    String selectedQualifi="0";
    String selectedProfe="0";
    /**
     * Written by VarifyNo's background loop with the result of each inbox scan.
     */
    boolean checkotp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is handled in onOptionsItemSelected, which simply finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Profile");
        // Keeps the keyboard closed on entry so the form opens without focusing a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dQuery = new DatabaseAdapter(this);
        tDb=new TinyDB(this);

        verifyButton= (Button) findViewById(R.id.verifyButton);
        profilePhoto=(com.quareto.custobuyerapp.internal.RoundedImageView)findViewById(R.id.profilePhoto);
        nameTextView = (TextView) findViewById(R.id.nameTextView);

        nameEditText= (EditText) findViewById(R.id.nameEditText);
        mobileEditText= (EditText) findViewById(R.id.mobileEditText);
        emailEditText= (EditText) findViewById(R.id.emailEditText);
        dobEditText= (EditText) findViewById(R.id.dobEditText);
        changePhoto= (Button) findViewById(R.id.changePhoto);
        save= (RelativeLayout) findViewById(R.id.save);
        genderSpinner=(Spinner)findViewById(R.id.genderSpinner);
        stateSpinner=(Spinner)findViewById(R.id.stateSpinner);
        qualificationSpinner=(Spinner)findViewById(R.id.qualificationSpinner);
        professionSpinner=(Spinner)findViewById(R.id.professionSpinner);
        // The mobile field is read-only here; the number can only change through the varifyMobile
        // dialog, which also updates TinyDB and the database.
        mobileEditText.setEnabled(false);
        mobileEditText.setFocusable(false);


        ArrayList<String> listGender = new ArrayList<String>();
        listGender.addAll(Arrays.asList(gender));
        // Each spinner gets its own adapter over a copy of its label array; item ids are
        // positions, which the listeners turn into 1-based ids.
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ProfilePage.this, listGender);
        genderSpinner.setAdapter(adapter);




        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // Ids are 1-based: position 0 ("Male") becomes "1" and position 1 ("Female")
                // becomes "2"; getProfile subtracts 1 to restore the selection.
                selectedGender=String.valueOf(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        ArrayList<String> StateList = new ArrayList<String>();
        StateList.addAll(Arrays.asList(state));
        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter(ProfilePage.this, StateList);
        stateSpinner.setAdapter(stateAdapter);



        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same 1-based mapping as gender, e.g. the first state in the list is sent as "1".
                selectedState=String.valueOf(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });




        ArrayList<String> qualificationList = new ArrayList<String>();
        qualificationList.addAll(Arrays.asList(qualificationn));
        CustomSpinnerAdapter qualificationAdapter = new CustomSpinnerAdapter(ProfilePage.this, qualificationList);
        qualificationSpinner.setAdapter(qualificationAdapter);



        qualificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The qualification id is the spinner position plus one, matching the order of the
                // qualificationn array.
                selectedQualifi=String.valueOf(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        ArrayList<String> professionList = new ArrayList<String>();
        professionList.addAll(Arrays.asList(profession));
        CustomSpinnerAdapter professionAdapter = new CustomSpinnerAdapter(ProfilePage.this, professionList);
        professionSpinner.setAdapter(professionAdapter);



        professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The profession id is the spinner position plus one, matching the order of the
                // profession array.
                selectedProfe=String.valueOf(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs on the UI thread before the task starts so that img_base64 already holds
                // the encoded photo when it is passed as the tenth argument; with no picked photo
                // the decode fails inside Base64Image and img_base64 keeps its earlier value.
                Base64Image(profilephoto);
                String username=nameEditText.getText().toString();
                String usermobile=mobileEditText.getText().toString();
                String usermail=emailEditText.getText().toString();
                String userdob=dobEditText.getText().toString();
                String gender=selectedGender;
                String state=selectedState;
                String qualification=selectedQualifi;
                String profession=selectedProfe;
                if (ConnectionDetector.isConnectingToInternet(ProfilePage.this)) {
                    // Argument order must match the params indexes read in
                    // SendProfileData.doInBackground: photo path at 3, gender at 5, qualification
                    // at 6, profession at 7, state at 8 and Base64 image at 9.
                    new SendProfileData().execute(username, usermobile, usermail,
                            profilephoto, userdob, gender, qualification, profession,state, img_base64);
                } else {
                    Toast.makeText(ProfilePage.this, "Please check Internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String value=mobileEditText.getText().toString();
                if(!value.equals("")) {
                    // "1" and "2" both count as verified, so tapping the button again does nothing
                    // once either value is stored.
                    if(tDb.getString("varify_mobile").equals("1")||tDb.getString("varify_mobile").equals("2"))
                    {
                        // already verified, nothing to do
                    }else
                        varifyMobNum(value);
                }else
                    Toast.makeText(ProfilePage.this,
                            "Please enter mobile number",
                            Toast.LENGTH_LONG).show();
            }
        });
        profilePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // The gallery result comes back through onActivityResult with this request code.
                startActivityForResult(i, LOAD_IMAGE_RESULTS);
            }
        });
        changePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The Change Photo button reuses the photo's own click handler, so both open the
                // same gallery picker.
                profilePhoto.performClick();
            }
        });



        // getProfile runs before the mobile number is read from TinyDB, so the TinyDB value below
        // overwrites whatever the database row held.
        getProfile();
        if(tDb.getString("varify_mobile").equals("1")||tDb.getString("varify_mobile").equals("2"))
        {
            verifyButton.setText("Verified");
            // The button background must be a GradientDrawable in the layout; its color is
            // recolored in place rather than replaced, keeping its shape.
            GradientDrawable backgroundGradient = (GradientDrawable)verifyButton.getBackground();
            backgroundGradient.setColor(Color.parseColor("#006400"));
        }
        else
        {
            GradientDrawable backgroundGradient = (GradientDrawable)verifyButton.getBackground();
            backgroundGradient.setColor(getResources().getColor(R.color.colorPrimary));
        }

        String mobileNo=tDb.getString("mobile_no");
        mobileEditText.setText(mobileNo);

    }


    ////////// To get the saved profile Details for user
    public void getProfile(){

        try {
            // The stored profile is one string of nine fields joined by "@@" in the fixed order
            // name, mobile, email, photo, state, gender, dob, qualification, profession; a row
            // with fewer fields throws here and the outer catch leaves the form unfilled.
            String[] data=dQuery.getProfileInfo("1").split("@@");
            String name=data[0];
            String mobileno=data[1];
            String email=data[2];
            String photo=data[3];
            String state_id=data[4];
            String gender=data[5];
            String dob=data[6];
            String qualiValue=data[7];
            String profession=data[8];
            // Any non-empty stored photo, including the "na" marker, is remembered for rewriting
            // on a save without a new photo.
            if(!photo.equals(""))
                photoForResave=photo;
            // "na" marks a field that has never been filled, so it is left blank in the form.
            if (!name.equals("na"))
                nameEditText.setText(name);
            if (!mobileno.equals("na"))
                mobileEditText.setText(mobileno);
            if (!email.equals("na"))
                emailEditText.setText(email);


            if (!photo.equals("na")) {

                try {
                    profilePhoto.setBackgroundResource(0);
                    // Values containing "http" are treated as remote images and loaded by
                    // Universal Image Loader, cached in memory and on disk.
                    if(photo.contains("http")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true).cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY).build();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // The loader is initialised with the default configuration right before
                        // each display call.
                        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                        imageLoader.displayImage(photo, profilePhoto, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri,
                                                                 View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view, Bitmap loadedImage) {

                                    }
                                });
                    }
                    else {
                        // A local empty value or the server's default icon path shows the bundled
                        // placeholder; anything else is treated as a local file path or URI.
                        if(photo.equals(""))
                            profilePhoto.setBackgroundResource(R.drawable.profile_pic);
                        else if(photo.contains("img/profile_icon.png"))
                            profilePhoto.setBackgroundResource(R.drawable.profile_pic);
                        else {
                            try {

                                profilePhoto.setImageURI(Uri.parse(photo));
                            }catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }catch(Exception ex)
                {

                }
            }

            if(!dob.equals("na"))
            {
                // The date text "null" is treated like a missing value and leaves the field empty.
                if(dob==null||dob.equals("null"))
                {}
                else
                    dobEditText.setText(dob);
            }



            // Stored ids are 1-based, so subtracting 1 gives the spinner position, e.g. profession
            // "4" selects index 3; a non-numeric value throws, is caught below, and skips every
            // spinner after it in this order.
            professionSpinner.setSelection(Integer.parseInt(profession)-1);
            stateSpinner.setSelection(Integer.parseInt(state_id)-1);
            qualificationSpinner.setSelection(Integer.parseInt(qualiValue)-1);
            genderSpinner.setSelection(Integer.parseInt(gender)-1);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up arrow is handled; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // To set the image for profile
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick for the photo request is processed; a cancelled pick or
        // one without data changes nothing.
        if (requestCode == LOAD_IMAGE_RESULTS && resultCode == RESULT_OK
                && null != data) {
            Uri pickedImage = data.getData();
            // Let's read picked image path using content resolver
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(pickedImage, filePath,
                    null, null, null);
            // A provider without a cursor or without the path column leaves the photo as it was.
            if (cursor == null) return;
            // The path column can be missing for some providers, in which case the previous photo
            // stays in place.
            if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0) {
                profilephoto = cursor.getString(cursor.getColumnIndex(filePath[0]));

                // Now we need to set the GUI ImageView data with data read from the picked file.
                profilePhoto.setImageURI(Uri.parse(profilephoto));
            }
            // At the end close the cursor
            cursor.close();
        }
    }


    /**
     * Opens the birth-date dialog with id 999, which onCreateDialog builds.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Birth dates are capped at the start of 2004 via setMaxDate; a parse failure in
        // milliseconds would return 0 instead, which caps the date at the epoch.
        if (id == 999) {

            long miliSecsDate = milliseconds("2004-01-01");



            // The picker opens on the year, month and day fields, not on the date currently in the
            // text field.
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener,
                    year, month, day);
            dialog.getDatePicker().setMaxDate(miliSecsDate);
            return dialog;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate(arg1, arg2 + 1, arg3);
        }
    };

    /**
     * Parses a yyyy-MM-dd string in the device's default time zone and returns its epoch
     * milliseconds, or 0 when the string does not parse.
     */
    public long milliseconds(String date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate = null;
        long timeInMilliseconds=0;
        try {
            mDate = sdf.parse(date);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliseconds;
    }
    private void showDate(int year, int month, int day) {
        // Writes the date as day/month/year with no zero padding, e.g. 5, 3, 1999 becomes
        // "5/3/1999"; this text is what is saved and sent.
        dobEditText.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

    //To show server Message in a Pop Up
    public void ShowMessageToUser(String status) {
        // The status "SUBS_STATUS_RSP" is never shown; every other text appears in a simple OK
        // dialog.
        if (!status.equals("SUBS_STATUS_RSP")) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(ProfilePage.this);
            builder1.setTitle("Message");
            builder1.setMessage(status);
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder1.show();
        }
    }

    //how to convert image to base64 encoding
    public void Base64Image(String imagePath){

        Uri imageUri = (Uri.parse("file:///" + imagePath));
        Bitmap bm = null;
        try {
            bm = (MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The photo is scaled to fit 200x200 before encoding, which keeps the Base64 text sent
            // to the server small.
            Bitmap scaled=scaleBitmap(bm,200,200);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            scaled.compress(Bitmap.CompressFormat.PNG, 90, baos); //scaled is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();
            img_base64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            Log.e("image_fun",img_base64);
            // Both bitmaps are recycled after encoding because only the Base64 string is needed
            // afterwards.
            scaled.recycle();
            bm.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
Scale the image to fit within maxWidth x maxHeight, keeping the aspect ratio
 */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        // Scales the bitmap by one factor so it fits inside maxWidth x maxHeight with the aspect
        // ratio kept.
        int width = bm.getWidth();
        int height = bm.getHeight();

        float xScale = (float) maxWidth / width;
        float yScale = (float) maxHeight / height;
        // The smaller factor wins: a 400x800 image with a 200x200 box gives xScale 0.5 and yScale
        // 0.25, so 0.25 is used and the result is 100x200; a 100x50 image gives factors 2 and 4
        // and is enlarged to 200x100.
        if (!(xScale <= yScale)) {
            xScale = yScale;
        }

        // scale the image
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, xScale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);

        return resizedBitmap;
    }

    //send profile data to server
    class SendProfileData extends AsyncTask<String, Void, String> {
        /**
         * These fields shadow the activity's profilephoto and img_base64, so inside this task they
         * hold the values passed to execute.
         */
        String username, usermobile, usermail, profilephoto, userdob, img_base64;
        String qualiForSer = "";
        String profeForSer = "";
        String genderForSer = "";
        String stateForSer = "";
        String state_id;
        ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(ProfilePage.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progress.setMessage("Saving Profile Information. Please Wait!!");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            username = params[0];
            usermobile = params[1];
            usermail = params[2];
            profilephoto = params[3];
            userdob = params[4];
            genderForSer = params[5];
            qualiForSer = params[6];
            profeForSer = params[7];
            stateForSer = params[8];
            img_base64 = params[9];

            // The server call takes the state before the image and the date of birth last, an
            // order different from the execute arguments.
            String result = KeeperServerInterface.sendProfileDatatoServer(username,
                    usermobile, usermail, stateForSer, img_base64, genderForSer, qualiForSer,
                    profeForSer, userdob);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Processing happens only while the progress dialog is still showing.
            if (progress.isShowing()) {
                progress.dismiss();
                String message = "";
                try {
                    if (!result.equals("")) {
                        // The reply has the form status@@@points, e.g. "1@@@50" gives status 1 and
                        // 50 points; a missing part or non-numeric text throws and falls to the
                        // "Try again later" catch, as does a null result.
                        String []parts=result.split("@@@");
                        int status=Integer.parseInt(parts[0]);
                        int profilePoints=Integer.parseInt(parts[1]);
                        // Only status 1 credits the returned points to the wallet kept in TinyDB,
                        // e.g. wallet 120 plus 50 becomes 170.
                        if(status==1) {
                            int wallet =tDb.getInt("wallet", 0);
                            wallet=wallet+profilePoints;
                            tDb.putInt("wallet", wallet);
                        }
                        int state=Integer.parseInt(stateForSer);
                        int genderId=Integer.parseInt(genderForSer);
                        int qualificationId=Integer.parseInt(qualiForSer);
                        int professionId=Integer.parseInt(profeForSer);
                        int ret = 0;

                        // With no new photo path and no encoded image, the previously stored photo
                        // is written back so the local profile keeps it.
                        if(img_base64.equals("")&&profilephoto.equals("")) {
                            ret = dQuery.updateMyProfileInfo(
                                    username, usermobile, usermail, state,
                                    photoForResave, genderId, qualificationId,
                                    professionId, userdob);
                        }
                        else {

                            ret = dQuery.updateMyProfileInfo(
                                    username, usermobile, usermail, state,
                                    profilephoto, genderId, qualificationId,
                                    professionId, userdob);
                        }
                        // The server status is also stored locally, after the profile row has been
                        // updated.
                        dQuery.updateProfileStatus(status);
                        String type="";

                        // Status 1 offers referral, status 2 offers verification with the reward
                        // amount at index 3 of the redeem parameters, status 3 just confirms, and
                        // any other status invites the user to fill in the whole profile.
                        if(status==1) {
                            message = "Congratulations!! you have just earned "+ profilePoints + " points. Refer your friends to download Custo and earn more.";
                            type="refer";
                        }
                        else if(status==2) {
                            ArrayList<String> data=dQuery.getRedeemParameter();
                            message = "Thanks for updating your profile. You can claim "+ data.get(3) + " reward points if you verify your mobile number now.";
                            type="verify";
                        }
                        else if(status==3) {
                            message = "Your profile updated successfully";

                        }
                        else {
                            ArrayList<String> data=dQuery.getRedeemParameter();
                            message = "You can earn "+ data.get(3) + " points by filling all the information in your profile.";
                        }

                        completeProfileDialog(message, type, usermobile);

                    }
                    else
                        ShowMessageToUser("Try again later");

                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Try again later";
                    ShowMessageToUser(message);
                }



            }
        }
    }


    ///////////// show dialog for completing profile
    public void completeProfileDialog(String msg,final String type, final String mobileNumber)
    {
        // Shows the result of a profile save; type "refer" or "verify" turns the cancel view into
        // the matching action, while any other type hides it and leaves only the OK view.
        final Dialog dialog1 = new Dialog(ProfilePage.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.complete_profile_dialog);
        dialog1.setCanceledOnTouchOutside(true);

        RelativeLayout rl = (RelativeLayout)dialog1.findViewById(R.id.ok);
        RelativeLayout cancel = (RelativeLayout)dialog1.findViewById(R.id.cancel);
        TextView tv2 = (TextView)dialog1.findViewById(R.id.tv2);
        tv2.setText(msg);
        TextView textView3=(TextView) dialog1.findViewById(R.id.textView3);
        TextView textView2=(TextView) dialog1.findViewById(R.id.textView2);
        if(type.equals("refer"))
            textView3.setText("Refer Now");
        else if(type.equals("verify"))
        {
            textView3.setText("Verify Now");
            textView2.setText("Later");
        }
        else
            cancel.setVisibility(View.GONE);

        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The OK view only draws a fresh code and closes; it starts no SMS or server call.
                otpnumber = genrate_random();
                dialog1.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog1.dismiss();
                // For "refer", the share text carries a referral link built from the server
                // prefix, domain and the user id, sent through the system share chooser.
                if(type.equals("refer")) {
                    String shareText = "Hi, I found out this amazing app 'custo' which lets me manage all my purchases and reach out to companies, And i can earn rewards also, Please download from "+ AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain + "companyadmin/api/refer.php?id="
                            + MainActivity.userId;
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "www.vendor.example");
                    startActivity(Intent.createChooser(shareIntent,
                            "Share Your Code"));
                }
                else if(type.equals("verify"))
                {
                    // Verification needs a detected SIM because VarifyNo sends the code by SMS
                    // from this device.
                    if(CommonFunctions.isSimSupport(ProfilePage.this))
                    {
                        if(!mobileNumber.equals("")){
                            // A fresh code is drawn before the task starts because doInBackground
                            // puts otpnumber into the SMS and searches the inbox for it.
                            otpnumber = genrate_random();
                            new VarifyNo().execute(MainActivity.userId + "", mobileNumber);
                            dialog1.dismiss();
                        }
                        else
                            varifyMobile("Please write down your number");
                    }
                    else
                    {
                        new CustomPopup(ProfilePage.this)
                                .internetPopup("Your sim card is not detected");
                    }
                }

            }
        });

        dialog1.show();

    }
    /**
     * Builds a four-character numeric code by drawing four digits from 0 to 8 and concatenating
     * them, e.g. draws 3, 0, 8, 1 give "3081"; the null check makes the first digit start the
     * string.
     */
    public static  String genrate_random(){
        String rand4Digt = null;
        int k;
        for(int i=0;i<=3;i++){
            String ran;
            k=new SecureRandom().nextInt(9);
            ran=Integer.toString(k);
            if(rand4Digt == null)
                rand4Digt=ran;
            else
                rand4Digt=rand4Digt+ran;
        }
        return rand4Digt;
    }
    ///////////// show dialog to enter the mobile number
    public void varifyMobile(String msg)
    {
        // Asks for a mobile number; a valid number is saved to TinyDB and the database and then
        // goes on to varifyMobNum.
        final Dialog dialog1 = new Dialog(ProfilePage.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_trancefer_warranty);
        dialog1.setCanceledOnTouchOutside(true);

        RelativeLayout rl = (RelativeLayout)dialog1.findViewById(R.id.ok);
        final EditText numberTextView = (EditText)dialog1.findViewById(R.id.numberTextView);
        TextView okText=(TextView)dialog1.findViewById(R.id.textView2);
        okText.setText("OK");
        TextView messageText=(TextView)dialog1.findViewById(R.id.textView1);
        messageText.setText(msg);
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String edmobile=numberTextView.getText().toString();
                // Exactly ten digits with nothing else is accepted, e.g. "0123456789"; "12345" or
                // a number with a leading "+" shows an error on the field and keeps the dialog
                // open.
                if(edmobile.matches("^[0-9]{10}$")) {
                    if (ConnectionDetector.isConnectingToInternet(ProfilePage.this)) {
                        // The number is stored before verification starts, so it is kept even if
                        // the user later declines verification.
                        MainActivity.tDb.putString("mobile_no", edmobile);
                        dQuery.updateUserMobileNumber(edmobile);
                        dialog1.dismiss();
                        varifyMobNum(edmobile);
                    }
                    else
                        new CustomPopup(ProfilePage.this).internetPopup(getString(R.string.internet_message));
                }
                else {
                    numberTextView.setError("Please provide correct Mobile Number");
                }
            }
        });
        dialog1.show();

    }

    /**
     * The current verification code; it is set on the UI thread and read by VarifyNo's background
     * thread for the SMS text and the inbox search.
     */
    String otpnumber;
    public void varifyMobNum(String mobileNo)
    {

        // Requires a connection and a detected SIM; otherwise a popup explains why nothing
        // happens.
        if(ConnectionDetector.isConnectingToInternet(this))
        {
            if(CommonFunctions.isSimSupport(ProfilePage.this))
            {
                // The number is kept in mobileNoo because varifyProceedDialog's OK handler reads
                // it from there when it starts VarifyNo.
                mobileNoo=mobileNo;
                varifyProceedDialog("To unlock Custo's exciting features, please verify your mobile number now.  Please note that it will cause you cost of sending 1 SMS only.");
            }
            else
            {
                new CustomPopup(ProfilePage.this).internetPopup("Your sim card is not detected");
            }

        }
        else{
            new CustomPopup(this).internetPopup(getResources().getString(R.string.internet_message));
        }
    }
    public void varifyProceedDialog(String msg)
    {
        // Confirms the SMS verification; OK draws a fresh code and starts VarifyNo with the user
        // id and mobileNoo, while the other view only closes.
        final Dialog dialog1 = new Dialog(ProfilePage.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.update_version_dialog);
        dialog1.setCanceledOnTouchOutside(true);

        RelativeLayout rl = (RelativeLayout)dialog1.findViewById(R.id.ok);
        TextView tv2=(TextView) dialog1.findViewById(R.id.tv2);
        tv2.setText(msg);
        ((TextView)dialog1.findViewById(R.id.textView2)).setText("Verify Now");
        ((TextView)dialog1.findViewById(R.id.textView3)).setText("Later");

        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The code is drawn right before the task starts, so the SMS text and the inbox
                // search use the same value.
                otpnumber = genrate_random();

                new VarifyNo().execute(MainActivity.userId+"",mobileNoo);

                dialog1.dismiss();
            }
        });
        RelativeLayout cancel = (RelativeLayout)dialog1.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }
    /**
     * The number awaiting verification, set by varifyMobNum before the confirm dialog opens.
     */
    String mobileNoo;
    //#VARIFY MOBILE NUMBER
    private class VarifyNo extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog=new ProgressDialog(ProfilePage.this,ProgressDialog.THEME_HOLO_LIGHT);
        String responce;
        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait...");
            Dialog.setProgressStyle(Dialog.STYLE_SPINNER);

            Dialog.setCancelable(false);
            Dialog.show();

        }
        @Override
        protected String doInBackground(String... params) {
            // This local shadows the task field; it stays empty unless a match leads to the server
            // call.
            String responce = "";
            String userId =params[0];
            String mobileNo=params[1];
            CommonFunctions.sendSmsWithReports(ProfilePage.this, mobileNo, "Custo Care otp "+otpnumber);
            // poll the inbox for the sent otp, up to 20 times
            for(int j=0; j<20; j++) {

                try {
                    Thread.sleep(3000);
                    checkotp = getSmsDetails();

                    if(!checkotp)
                        continue;
                    else
                    {
                        // "2" is stored as soon as the code is found in the inbox, before the
                        // server replies, so the device counts as verified even if the server call
                        // fails.
                        MainActivity.tDb.putString("varify_mobile", "2");


                        String url = AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain
                                + "companyadmin/api/verifymobile1.php?" + "userid="
                                + userId + "&mobile=" + mobileNo;

                        responce=KeeperServerInterface
                                .varifyPhone(url);

                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            }

            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            if (Dialog.isShowing())
            {
                Dialog.dismiss();

                // Only a reply containing "Success" counts as server confirmation; it upgrades the
                // stored flag to "1" and recolors the button.
                if(result!=null&&!result.equals("null")&&!result.equals("")&&result.contains("Success"))
                {
                    tDb.putString("varify_mobile", "1");
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(tDb.getString("varify_mobile").equals("1")||tDb.getString("varify_mobile").equals("2"))
                                {
                                    verifyButton.setText("Verified");
                                    GradientDrawable backgroundGradient = (GradientDrawable)verifyButton.getBackground();
                                    backgroundGradient.setColor(Color.parseColor("#006400"));
                                }
                                else
                                {
                                    GradientDrawable backgroundGradient = (GradientDrawable)verifyButton.getBackground();
                                    backgroundGradient.setColor(getResources().getColor(R.color.colorPrimary));
                                }
                            }
                        });
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The default {"0","0"} applies when the reply has no profilecomplete.points
                    // value; otherwise that value has the form flag@@@points.
                    String points[] = {"0", "0"};
                    try {
                        points=(new JSONObject(result)).getJSONObject("profilecomplete").
                                getString("points").split("@@@");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Flag "0" only confirms verification; flag "1" also adds the points to the
                    // wallet, e.g. "1@@@25" adds 25.
                    if(points[0].equals("0")) {
                        customPopPup("Congrats!! Your mobile number verified successfully.", "1");

                    }
                    else if(points[0].equals("1"))
                    {
                        int wallet = tDb.getInt("wallet",0);
                        int pt=Integer.parseInt(points[1]);
                        wallet =wallet+pt;
                        tDb.putInt("wallet", wallet);
                        customPopPup("Congrats!! Your mobile number verified successfully.You are rewarded " +pt +" Points for completing your profile.", "1");
                    }



                }
                else
                {
                    // Without server success the outcome follows the stored flag, so a code
                    // already found in the inbox (flag "2") still shows the success popup.
                    String verifyNumber = tDb.getString("varify_mobile");
                    if (verifyNumber.equals("1") || verifyNumber.equals("2")) {
                        customPopPup("Congrats!! Your mobile number verified successfully.",
                                "1");
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The button text changes here only for flag "1", so a device
                                    // left at "2" by a failed server call keeps its old label.
                                    if (tDb.getString("varify_mobile").equals("1")) {
                                        verifyButton.setText("Verified");

                                    }
                                }
                            });
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else
                        customPopPup("Please try later", "1");
                }
            }
        }

    }

    /**
     * Shows a message through CustomPopup, passing isfinish through unchanged; every caller in
     * this class passes "1".
     */
    public void customPopPup(String message, final String isfinish)
    {
        CustomPopup popup = new CustomPopup(ProfilePage.this);
        popup.messagePopUp(message,isfinish);
    }

    /**
     * Scans the newest messages in the SMS inbox for the current otpnumber and returns true on the
     * first body that contains it.
     */
    public boolean getSmsDetails() {

        Cursor cursor = null;
        boolean checkotp = false;
        boolean bisgraceful = false;

        try {
            Uri smsUri = Uri.parse("content://sms/inbox");

            cursor = getContentResolver().query(smsUri, null, null, null,
                    null);
            // A null cursor, e.g. when inbox access is refused, counts as no match.
            if (cursor == null)
                return false;
            cursor.moveToFirst();

            // check only the latest few messages
            int counter = 5;
            if (cursor.getCount() != 0) {
                do {

                    String body = cursor.getString(cursor
                            .getColumnIndexOrThrow("body"));
                    // Column 2 is read by position, and the value is not used afterwards.
                    String phone = cursor.getString(2);
                    if (body.contains(otpnumber)) {
                        checkotp = true;
                        break;
                    }
                    counter = counter - 1;
                    if (counter < 0)
                        break;

                } while (cursor.moveToNext());

                // bisgraceful marks that the cursor was closed here; with an empty inbox or an
                // exception it stays false and the block below closes the cursor instead.
                bisgraceful = true;
                cursor.close();

            }
        } catch (Exception e) {
            Log.d("SignUP",
                    "exception in getSmsDetails " + e.getMessage());
        }
        if (!bisgraceful) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.d("SignUP", "exception in cursor close "
                        + e.getMessage());
            }
        }
        return checkotp;

    }

    /**
     * Spinner adapter over a list of labels; it builds a fresh TextView on every call and uses the
     * position as the item id.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> asr;
        Context activity;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.asr = asr;
            activity = context;
        }

        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(ProfilePage.this);
            txt.setPadding(13, 13, 13, 13);
            txt.setTextSize(15.0f);
            txt.setGravity(Gravity.LEFT);
            txt.setTextAppearance(ProfilePage.this, R.style.RedHUGEText);
            txt.setText(asr.get(position));
            // The color is set after setTextAppearance so black text wins over any color in the
            // style.
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ProfilePage.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(5, 5, 5, 5);
            txt.setTextSize(14.0f);
            txt.setTextAppearance(ProfilePage.this, R.style.RedHUGEText);
            // The closed spinner shows its label centered with a down-arrow drawable on the right.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dwn_aro, 0);
            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }


}
