/*
 * Base screen that adds a navigation drawer and toolbar. It also provides a feedback dialog and a
 * message box. onCreate installs the layout and the drawer toggles. onNavigationItemSelected maps
 * each menu id to a screen, a browser link, a share chooser or sendFeedback, and always closes the
 * drawer afterwards. sendFeedback validates the text in a dialog and hands it to the SendFeedback
 * task, which reports the server's result through ShowMessageToUser.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

public class DrawerBaseActvity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public Toolbar toolbar;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity activity = null;
    DrawerLayout drawerLayout;
    /**
     * Non-null while a feedback dialog is open; sendFeedback uses this to avoid opening a second
     * one.
     */
    AlertDialog.Builder alert = null;
    EditText feedbackInput;
    String feedback = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar11);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        activity = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // setDrawerListener keeps a single listener, so the second toggle set below replaces this
        // one as the drawer listener; syncState was called only on this first toggle.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_closed);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.claimReward) {
            Intent claimIntent = new Intent(DrawerBaseActvity.this, TermConditionWebview.class);
            // The claim URL is the config prefix plus the claim path with the current user id
            // appended.
            String url = AppConfigSettings.HttpPrefix + AppConfigSettings.claim + MainActivity.userId;
            claimIntent.putExtra("page", "claim");
            claimIntent.putExtra("url", url);
            startActivity(claimIntent);
        } else if (id == R.id.manageAppliences) {
            startActivity(new Intent(DrawerBaseActvity.this, WarrantyTabsActivity.class));
        } else if (id == R.id.term) {
            Intent i = new Intent(DrawerBaseActvity.this, TermConditionWebview.class);
            startActivity(i);
        } else if (id == R.id.rateApp) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.quareto.custobuyerapp");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can handle the store link, the exception is swallowed and the tap has no
            // effect.
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
            }
        } else if (id == R.id.web) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shopdeals.example"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_share) {
            String shareText = "Hi, I found out this amazing app 'Custo Buyer App' which lets me Shop unbeatable deals and save money " +
                    "on my online shopping. " +
                    AppConfigSettings.HttpPrefix + AppConfigSettings.WartyDomain + "companyadmin/api/refer.php?id=" + MainActivity.userId;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I like Custo Buyer App");
            // The chooser is started from MainActivity.mactivity rather than from this activity.
            MainActivity.mactivity.startActivity(Intent.createChooser(shareIntent, "Share Your Code"));

        } else if (id == R.id.nav_send) {
            sendFeedback();

        } else if (id == R.id.favList) {
            Intent favList = new Intent(DrawerBaseActvity.this, BuyItemFavList.class);
            startActivity(favList);
        } else if (id == R.id.priceAlert) {
            Intent priceAlertIntent = new Intent(DrawerBaseActvity.this, PriceAlertList.class);
            startActivity(priceAlertIntent);
        }
        // Every branch, including an unmatched id, closes the drawer and reports the item as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public int sendFeedback() {
        // A call made while a dialog is open skips everything and only returns 1.
        if (alert == null) {
            alert = new AlertDialog.Builder(this);

            alert.setCancelable(false);

            alert.setTitle("Enter Feedback");

            alert.setIcon(R.drawable.feedback);


            alert.setMessage("We love to hear your thoughts!");

// Set an EditText view to get user input


            feedbackInput = new EditText(this);
            feedbackInput.setLines(6);
            alert.setView(feedbackInput);
            feedbackInput.setGravity(Gravity.TOP);
            // The input field accepts at most 200 characters.
            feedbackInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

            alert.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                // Left empty, because onShow replaces this button's click handling.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });


            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    // Canceled.
                    alert = null;
                }
            });
            final AlertDialog alertDialog = alert.create();

            // Buttons can be fetched only once the dialog is shown. Replacing the positive click
            // listener keeps the dialog open on empty input, which the builder's default handler
            // would not do. The builder's own cancel handler is replaced in the same way.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            alert = null;
                        }
                    });

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedback = feedbackInput.getText().toString();
                            // Whitespace-only text counts as empty. The dialog stays open and
                            // alert is not cleared, so the user can keep typing.
                            if (feedback.trim().equals("")) {
                                ShowMessageToUser("Please enter your feedback...");
                            } else {
                                int len = feedback.length();
                                // Caps the text at 200 characters, for example 250 characters
                                // become the first 200.
                                if (len > 200)
                                    feedback = feedback.substring(0, 200);

                                alertDialog.dismiss();
                                new SendFeedback().execute(feedback);

                                // Keeps the soft keyboard hidden after the dialog closes.
                                DrawerBaseActvity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                // Cleared so that the next sendFeedback call builds a fresh
                                // dialog.
                                alert = null;
                            }


                        }
                    });
                }
            });
            alertDialog.show();

        }
        // Always returns 1, whichever path was taken.
        return 1;

    }

    public void ShowMessageToUser(String msg) {
        // This exact text is suppressed and no dialog appears.
        if (msg.equals("SUBS_STATUS_RSP") == true) {
            return;
        }


        AlertDialog.Builder builder1 = new AlertDialog.Builder(DrawerBaseActvity.this);
        builder1.setTitle("Message");
        builder1.setMessage(msg);

        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder1.show();
    }


    /**
     * Posts feedback text off the UI thread behind a non-cancelable progress dialog.
     */
    class SendFeedback extends AsyncTask<String, Void, String> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(DrawerBaseActvity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progress.setMessage("Please Wait...");
            progress.setCancelable(false);
            progress.show();
        }

        protected String doInBackground(String... feedbackText) {
            /*** Send Feedback to Server ****/
            int ret = KeeperServerInterface.sendFeedbackServer(feedbackText[0]);
            // The server's integer code is turned into a string for onPostExecute.
            return "" + ret;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progress.dismiss();
            // Only code 1 counts as success; any other code shows the retry message.
            if (result.equals("1") == true) {
                ShowMessageToUser("Thanks. We value your feedback! We will get back shortly.");
            } else {
                ShowMessageToUser("Sorry! Please try again after sometime");

            }

        }

    }

}
