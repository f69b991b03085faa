/*
 * Builds the app's popup dialogs for a host Activity: a plain message box, a message box that can
 * close the host screen, and a star-rating dialog. rateNow reads any stored rating for the
 * company, shows either a new-rating or an edit layout, and on submit runs companyRatingToServer.
 * That task posts the rating and, only when the server confirms, stores it through the
 * DatabaseAdapter that rateNow saved. The task therefore depends on rateNow having run first, and
 * it shares the progress dialog field with this class.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.custobuyerapp.bean.RatingBean;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.soundcloud.android.crop.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomPopup {
    /**
     * Host for every dialog and toast, and the screen that messagePopUp may finish.
     */
    Activity mActivity;
    /**
     * Progress dialog shown by the rating task before the request and dismissed when it ends.
     */
    Dialog mdialog;
    float rates = 0;
    /**
     * Set by rateNow so that companyRatingToServer can record a confirmed rating locally.
     */
    DatabaseAdapter dbAdapter;

    public CustomPopup(Activity c) {
        mActivity = c;
    }

    public void internetPopup(String msg) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_version_dialog);
        // A tap outside the box also dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
        tv2.setText(msg);
        TextView okLabel = (TextView) dialog.findViewById(R.id.textView2);
        okLabel.setText("OK");
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RelativeLayout cancelButton = (RelativeLayout) dialog.findViewById(R.id.cancel);
        // Only the OK button is kept; the shared layout's cancel button is hidden.
        cancelButton.setVisibility(View.GONE);
        dialog.show();
    }

    public void messagePopUp(String msg, final String page) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_version_dialog);
        // Outside taps are ignored, so OK is the only way out, and OK decides whether the host
        // closes.
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
        tv2.setText(msg);
        TextView okLabel = (TextView) dialog.findViewById(R.id.textView2);
        okLabel.setText("OK");
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each of the four page keys closes the host activity after the box; any other key
                // only dismisses the box.
                if (page.equals("create_warranty")) {
                    mActivity.finish();
                } else if (page.equals("order_placed")) {
                    mActivity.finish();

                } else if (page.equals("book_test_ride")) {
                    mActivity.finish();
                } else if (page.equals("delete_car")) {
                    mActivity.finish();
                }
            }
        });

        RelativeLayout cancelButton = (RelativeLayout) dialog.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.GONE);
        dialog.show();
    }

    public void rateNow(final String subId, final String companyId, DatabaseAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        // parseInt runs before any dialog is built, so a non-numeric companyId throws here and
        // nothing is shown.
        ArrayList<RatingBean> data = dbAdapter.getRatingParameter(Integer.parseInt(companyId), subId);
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        final EditText messageTextView = (EditText) dialog.findViewById(R.id.messageTextView);
        TextView okLabel = (TextView) dialog.findViewById(R.id.textView2);
        okLabel.setText("OK");
        RelativeLayout okRl = (RelativeLayout) dialog.findViewById(R.id.okRl);
        RelativeLayout updateRootRl = (RelativeLayout) dialog.findViewById(R.id.updateRootRl);
        RelativeLayout updateRl = (RelativeLayout) dialog.findViewById(R.id.updateRl);
        RelativeLayout cancelRl = (RelativeLayout) dialog.findViewById(R.id.cancelRl);
        // Exactly one stored row opens edit mode, pre-filled with update and cancel buttons. Zero
        // or several rows open the plain OK layout.
        if (data.size() == 1) {
            // The stored rating is kept as text and parsed to a float for the bar.
            ratingBar.setRating(Float.parseFloat(data.get(0).raing));
            messageTextView.setText(data.get(0).message);
            okRl.setVisibility(View.GONE);
            updateRootRl.setVisibility(View.VISIBLE);
        } else {
            okRl.setVisibility(View.VISIBLE);
            updateRootRl.setVisibility(View.GONE);
        }

        updateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rates = ratingBar.getRating();
                // Rejects only when both the stars are zero and the text is empty, so 3 stars with
                // no text, or text with 0 stars, is sent.
                if (rates == 0 && messageTextView.getText().toString().equals("")) {
                    Toast.makeText(mActivity, "Please write review", Toast.LENGTH_LONG).show();
                } else {
                    // Argument order is fixed: doInBackground reads user id, company id, rating,
                    // message and sub id by index 0 to 4.
                    new companyRatingToServer().execute(String.valueOf(MainActivity.userId), companyId, String.valueOf(rates), messageTextView.getText().toString(), subId);
                    dialog.dismiss();
                }
            }
        });
        cancelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Same submit logic as the update button, used in new-rating mode.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rates = ratingBar.getRating();
                if (rates == 0 && messageTextView.getText().toString().equals("")) {
                    Toast.makeText(mActivity, "Please write review", Toast.LENGTH_LONG).show();
                } else {
                    new companyRatingToServer().execute(String.valueOf(MainActivity.userId), companyId, String.valueOf(rates), messageTextView.getText().toString(), subId);
                    dialog.dismiss();
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The change listener only logs; the rating is read from the bar when a button is
                // pressed.
                Log.e("");
            }
        });
        dialog.show();

    }

    /**
     * Sends one rating on a background thread. Its fields hold the submitted values so that
     * onPostExecute can store exactly what was sent.
     */
    private class companyRatingToServer extends AsyncTask<String, Void, String> {
        String userId = "";
        String comapnyId = "";
        String rates = "";
        String message = "";
        String subId = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and blocks the screen until onPostExecute dismisses it.
            mdialog = CommonFunctions.showDialog(mActivity);
            mdialog.show();
            mdialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(String result) {
            mdialog.dismiss();
            String ratingStatus = "";
            try {
                mdialog.dismiss();
                // A null, "null" or empty response leaves ratingStatus empty, which falls through
                // to the failure toast.
                if (result != null && !result.equals("null") && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // A missing key makes getString throw, which the catch turns into the failure
                    // toast.
                    ratingStatus = jObject.getString("ratingapistatus");
                }
                if (ratingStatus.equals("1")) {
                    // The rating is written locally only after the server returns status "1", so a
                    // failed post leaves the database unchanged.
                    dbAdapter.insertRating(comapnyId, rates, message, subId);
                    Toast.makeText(mActivity, "Thanks!! Review submitted successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, "Try again later", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                mdialog.dismiss();
                Toast.makeText(mActivity, "Try again later", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            userId = params[0];
            comapnyId = params[1];
            rates = params[2];
            message = params[3];
            subId = params[4];
            // The server call takes the values in a different order from execute: sub id first and
            // company id last.
            return KeeperServerInterface.companyRatingToServer(subId, rates, message, userId, comapnyId);
        }
    }


}
