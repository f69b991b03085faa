/*
 * Receives push messages, reads the "taskType" string as a kind and a payload split on "@@", and
 * posts a system notification for it. A "broadcast" payload is first stored in the local
 * notification table unless an entry with the same id, item and type already exists. Then one of
 * four layouts is picked, depending on whether a landing URL and an image URL are present. "buy"
 * posts a picture notification that opens IWant, and "buyproduct" posts a price alert that opens a
 * web link and saves the old and new price. The instance notification helpers build their
 * PendingIntents from mContext, which onMessageReceived sets first, and they download images on
 * the calling thread.
 */
package com.quareto.custobuyerapp.gcmquickstart;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.quareto.custobuyerapp.IWant;
import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.SplshScreen;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class GCMIntentService extends GcmListenerService {
    static String ticketForUserRes = "";
    static String lexComplyTitle = "";
    DatabaseAdapter dQuery;
    /**
     * Set to this at the start of every message. bigImageNotification, bigImageNotificationBuy and
     * buyPriceAlert pass it to PendingIntent.getActivity, so calling them before onMessageReceived
     * runs would pass null.
     */
    GCMIntentService mContext;
    TinyDB tinyDb;
    String clubNotificationId = "";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // Must come before any helper call below, because the helpers read mContext rather than
        // this.
        mContext = this;
        dQuery = new DatabaseAdapter(mContext);
        Log.d("GCM", "RECIEVED A MESSAGE");
        tinyDb = new TinyDB(mContext);
        if (data != null) {

            String response = data.getString("taskType");
            if (response != null) {
                try {
                    // The limit of 2 keeps any later '=' inside the payload: "broadcast=a=b@@c"
                    // gives kind "broadcast" and payload "a=b@@c". A value with no '=' yields one
                    // element, so reading [1] throws and the outer catch drops the message.
                    String tasktypeSplit[] = response.split("=", 2);
                    String payload = tasktypeSplit[1];
                    if (tasktypeSplit[0].equals("broadcast")) {
                        String fields[] = new String[10];
                        String notifiactionId = "";
                        String itemId = "";
                        String type = "";
                        String title = "";
                        String message = "";
                        String imageUrl = "";
                        String companyId = "";
                        String companyName = "";
                        String companyLogo = "";
                        String landingUrl = "";
                        try {


                            // Fields are read in order and the catch below swallows the first
                            // missing index, so a short payload keeps "" for the rest. For
                            // example, six fields set everything up to imageUrl and leave
                            // companyId, companyLogo and companyName empty. String.split also
                            // drops trailing empty strings, so "a@@b@@" counts as two fields.
                            fields = payload.split("@@");

                            notifiactionId = fields[0];
                            itemId = fields[1];
                            type = fields[2];
                            title = fields[3];
                            message = fields[4];
                            imageUrl = fields[5];
                            companyId = fields[6];
                            companyLogo = fields[7];
                            companyName = fields[8];

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The landing URL is an optional tenth field. If it is absent, the
                        // exception is ignored and landingUrl stays "", which selects the no-URL
                        // branches below.
                        try {
                            landingUrl = fields[9];
                        } catch (Exception e) {
                        }


                        // Deduplicates on the (notification id, item id, type) triple. A repeated
                        // push is not stored again, but it is still shown, because the
                        // notification code below runs either way.
                        int count = dQuery.getLocalNotificationCount(notifiactionId, itemId, type);
                        if (count == 0) {

                            dQuery.saveIntoLocalNotificationTableForUsha(notifiactionId, itemId, type, title, message, companyLogo, landingUrl, "broadcast", companyId, companyName, "");
                        }


                        // Picks one of four layouts. URL without image gives a text notification
                        // opening the URL. URL with image gives a picture notification carrying
                        // "broadcast_url". Image without URL passes "broadcast_no_url", which adds
                        // no extra. Neither gives a plain text notification.
                        try {
                            if (!landingUrl.equals("")) {

                                if (imageUrl.equals("")) {
                                    simpleBroadcastWithUrl(GCMIntentService.this, title, message, landingUrl, "broadcast");

                                } else {
                                    bigImageNotification(message, imageUrl, landingUrl, title, "broadcast");
                                }

                            } else {
                                if (imageUrl.equals("")) {
                                    simpleBroadcast(GCMIntentService.this, title, message);
                                } else {

                                    bigImageNotification(message, imageUrl, "", title, "broadcast_no_url");
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            // If building or posting the chosen notification throws, the user
                            // still gets a plain text notification with the same title and
                            // message.
                            simpleBroadcast(GCMIntentService.this, title, message);

                        }
                    } else {

                        if (tasktypeSplit[0].equals("buy")) {
                            // Title and message are required; with fewer than two fields the outer
                            // catch drops the message. The image URL is optional and stays "" when
                            // missing.
                            String fields[] = payload.split("@@");
                            String title = fields[0];
                            String message = fields[1];
                            String imageUrl = "";
                            try {
                                imageUrl = fields[2];
                            } catch (Exception e) {

                            }
                            bigImageNotificationBuy(message, imageUrl, title);
                        } else {
                            if (tasktypeSplit[0].equals("buyproduct")) {
                                // All seven fields are required; a shorter payload throws before
                                // anything is shown or saved.
                                String proId = "", oldPrice = "", newPrice = "", title = "", message = "", image = "", redirectUrl = "";
                                String[] fields = payload.split("@@");
                                proId = fields[0];
                                oldPrice = fields[1];
                                newPrice = fields[2];
                                title = fields[3];
                                message = fields[4];
                                image = fields[5];
                                redirectUrl = fields[6];
                                buyPriceAlert(message, image, redirectUrl, title);
                                // Runs after the alert is posted, so if posting throws, the new
                                // price is not stored.
                                dQuery.BuyProNewPrice(proId, oldPrice, newPrice);

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a text notification that opens SplshScreen. Request code 0 with FLAG_UPDATE_CURRENT
     * means every call reuses one PendingIntent and only refreshes its extras.
     */
    public static void simpleBroadcast(Context mContext, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        {


            Intent notificationIntent = new Intent(mContext, SplshScreen.class);
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.small_big_icon);

            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);

            // setWhen is called twice and the later value wins: now plus 60 * 1000 + 60, that is
            // 60,060 ms ahead.
            Notification notification = nb.setContentIntent(intent).setSmallIcon(R.drawable.small_big_icon)
                    .setTicker(title).setWhen(0)
                    .setAutoCancel(true).setContentTitle(title)
                    .setLargeIcon(icon)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message).setWhen(Calendar.getInstance().getTimeInMillis() + 60 * 1000 + 60)
                    .build();

            notification.defaults |= Notification.DEFAULT_SOUND;

            notification.defaults |= Notification.DEFAULT_VIBRATE;

            // The current millis are truncated to int, so each call normally gets a new id and the
            // notifications stack instead of replacing one another.
            int notificationId = (int) System.currentTimeMillis();

            // Pass the Notification to the NotificationManager:
            notificationManager.notify(notificationId, notification);

        }
    }


    /**
     * For type "car", the tap opens SplshScreen with the landing URL in the "car" extra. For any
     * other type, it opens the URL directly with ACTION_VIEW. The caller in onMessageReceived
     * passes "broadcast".
     */
    public static void simpleBroadcastWithUrl(Context mContext, String title, String message, String landingUrl, String type) {

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        {

            Intent notificationIntent = null;

            if (type.equals("car")) {
                notificationIntent = new Intent(mContext, SplshScreen.class);
                notificationIntent.putExtra("car", landingUrl);


            } else {

                notificationIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(landingUrl));
            }

            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Puts SplshScreen's declared parent activities under the target intent, so pressing
            // back after tapping walks up that stack.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(SplshScreen.class);
            stackBuilder.addNextIntent(notificationIntent);


            // FLAG_ONE_SHOT lets this PendingIntent fire only once, and FLAG_UPDATE_CURRENT
            // refreshes the extras of a matching existing one.
            PendingIntent intent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.small_big_icon);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);

            Notification notification = nb.setContentIntent(intent).setSmallIcon(R.drawable.small_big_icon)
                    .setTicker(title).setWhen(0)
                    .setAutoCancel(true).setContentTitle(title)
                    .setLargeIcon(icon)
                    .setStyle(
                            new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setWhen(Calendar.getInstance().getTimeInMillis()
                            + 60 * 1000 + 60).build();

            notification.defaults |= Notification.DEFAULT_SOUND;

            notification.defaults |= Notification.DEFAULT_VIBRATE;

            int notificationId = (int) System.currentTimeMillis();

            // Pass the Notification to the NotificationManager:
            notificationManager.notify(notificationId, notification);
        }

    }


    /**
     * With an empty imagePath, only the title is shown: no large icon, no picture and no text. A
     * non-empty path is downloaded synchronously, and a failed download gives a null bitmap.
     */
    public void bigImageNotificationBuy(String message, String imagePath, String title) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.small_big_icon);


        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);

        nb.setSmallIcon(R.drawable.small_big_icon).setTicker(title).setWhen(0);

        nb.setContentTitle(title);

        if (!imagePath.equals("")) {
            Bitmap bitmap_image = getBitmapFromURL(imagePath);
            nb.setLargeIcon(icon);

            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);
            s.setSummaryText(message);
            nb.setStyle(s);
        }


        Intent notificationIntent = new Intent(mContext, IWant.class);
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        nb.setContentIntent(intent);
        nb.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 11221 is shared with bigImageNotification and buyPriceAlert, so each of
        // these replaces whichever of them is currently showing.
        mNotificationManager.notify(11221, nb.build());
    }

    /**
     * For "scratch" and "coupen", the title must look like "id@text". The part before the first
     * '@' becomes the id and the part after becomes the shown title, and a title with no '@'
     * throws. The calls in onMessageReceived pass only "broadcast" and "broadcast_no_url", which
     * skip this parsing.
     */
    public void bigImageNotification(String message, String imagePath, String weblink, String title, String type) {
        String scratchCardId = "";
        String coupenId = "";
        if (type.equals("scratch")) {
            String[] scratch = title.split("@");
            scratchCardId = scratch[0];
            title = scratch[1];
        } else {
            if (type.equals("coupen")) {
                String[] coupen = title.split("@");
                coupenId = coupen[0];
                title = coupen[1];
            }
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.small_big_icon);

        // Returns null when the download fails, and the picture style is then built with no
        // picture.
        Bitmap bitmap_image = getBitmapFromURL(imagePath);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);

        nb.setSmallIcon(R.drawable.small_big_icon).setTicker(title).setWhen(0);

        nb.setContentTitle(title);

        nb.setLargeIcon(icon);

        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);
        s.setSummaryText(message);
        nb.setStyle(s);

        // The extra added depends on type: "deal" and "broadcast" carry the link, "scratch"
        // carries the link and card id, "coupen" carries the coupon id, and "car" carries the
        // link. Other types, including "broadcast_no_url", just open SplshScreen.
        Intent notificationIntent = new Intent(mContext, SplshScreen.class);
        if (type.equals("deal")) {

            notificationIntent.putExtra("web_link", weblink);
        } else {

            if (type.equals("scratch")) {
                notificationIntent.putExtra("scratch_card", weblink);
                notificationIntent.putExtra("scratch_id", scratchCardId);
            } else {

                if (type.equals("coupen")) {
                    notificationIntent.putExtra("coupen_id", coupenId);
                } else {

                    if (type.equals("broadcast")) {

                        notificationIntent.putExtra("broadcast_url", weblink);
                    } else {

                        if (type.equals("car")) {

                            notificationIntent.putExtra("car", weblink);


                        }
                    }
                }
            }
        }


        // FLAG_CANCEL_CURRENT replaces any live PendingIntent for the same component and request
        // code 0. Together with the fixed id below, only the newest notification of this kind
        // stays tappable.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        nb.setContentIntent(intent);
        nb.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(11221, nb.build());
    }

    /**
     * Returns null on any IO failure. A malformed URL, including "", is a MalformedURLException,
     * so it returns null too.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            // The cast assumes an http or https URL. A scheme such as file: gives a connection of
            // another class, and the resulting ClassCastException is not caught here.
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // Yields null when the response body cannot be decoded as an image, so callers can
            // receive null even without an IOException.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on failure, so the connection is released once the bitmap is
            // returned or null is returned.
            if (connection != null) connection.disconnect();
        }
    }

    //=========== Buy Product Notification
    public void buyPriceAlert(String message, String imagePath, String weblink, String title) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.small_big_icon);

        // Downloaded on the calling thread; a failed fetch leaves the picture style empty.
        Bitmap bitmap_image = getBitmapFromURL(imagePath);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);

        nb.setSmallIcon(R.drawable.small_big_icon).setTicker(title).setWhen(0);

        nb.setContentTitle(title);

        nb.setLargeIcon(icon);
        nb.setContentText(message);
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap_image);

        nb.setContentText(message);
        nb.setStyle(s);


        // Tapping opens the redirect URL from the payload in whatever app handles ACTION_VIEW for
        // it, rather than any activity of this app.
        Intent notificationIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(weblink));

        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        nb.setContentIntent(intent);
        nb.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(11221, nb.build());
    }
}
