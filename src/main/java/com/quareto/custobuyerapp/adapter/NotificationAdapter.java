/*
 * Feeds a ListView of notifications. The constructor reverses the caller's list in place and keeps
 * it. getView binds each row's title or message, its date, a type label chosen by rootType, an
 * optional claim label and an image loaded through Picasso. Widget lookups are cached in a
 * ViewHolder stored as the row's tag, so rows get reused and their label visibility and colour are
 * reset on each bind. Rows read the static NotificationActivity.dQuery for fallback logos and club
 * details, and a TinyDB-stored scratch id.
 */
package com.quareto.custobuyerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.custobuyerapp.NotificationActivity;
import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.bean.ClubNotificationDetail;
import com.quareto.custobuyerapp.bean.NotifictionBean;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.utils.CommonFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, reversed by the constructor; getCount reads its size on each
     * call, so later changes by the caller show up here.
     */
    ArrayList<NotifictionBean> notificationList;
    Context context;
    Activity activity;
    /**
     * Read once in the constructor; getView compares it exactly against 2, 3 and 1.5 to pick the
     * image size.
     */
    float density = 0;
    /**
     * Opened once per adapter; only the scratch branch reads from it.
     */
    TinyDB tDb;
    public NotificationAdapter(Activity activity,
                               ArrayList<NotifictionBean> notifications) {
        // Reverses in place, so the caller's list is reordered too, and passing the same list to a
        // second adapter flips it back. Example: [a, b, c] becomes [c, b, a] and row 0 shows c.
        Collections.reverse(notifications);
        notificationList = notifications;
        this.activity = activity;
        density = CommonFunctions.getDensity(this.activity);
        tDb = new TinyDB(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_textview, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.notificationText);
            holder.notificationDate = (TextView) convertView.findViewById(R.id.notificationDate);
            holder.notificationImage = (ImageView) convertView.findViewById(R.id.notificationImage11);
            holder.notificationType = (TextView) convertView.findViewById(R.id.notificationType);
            holder.claimType = (TextView) convertView.findViewById(R.id.claim);

            // The holder is kept on the view's tag so the else branch gets the same widget
            // references back without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       // For "event" rows only the text after the first hyphen is shown; a title with no hyphen
       // is shown whole.
       if (notificationList.get(position).type.equalsIgnoreCase("event")){
           try {
               // Example: "Sale-Big-Day" splits with limit 2 into ["Sale", "Big-Day"] and shows
               // "Big-Day"; a null title throws here and only the stack trace is printed.
               String[] titleParts = notificationList.get(position).title.split("-", 2);
               holder.name.setText(titleParts[titleParts.length - 1]);
           }catch (Exception e){
               e.printStackTrace();
           }
       }else {
           // An empty title falls back to the message, e.g. title "" with message "Order shipped"
           // shows "Order shipped".
           if (notificationList.get(position).title.equals("")) {
               holder.name .setText(notificationList.get(position).message);
           } else {
               holder.name .setText(notificationList.get(position).title);
           }
       }   holder.notificationDate.setText(notificationList.get(position).date);

        String image = notificationList.get(position).image;
        String rootType = notificationList.get(position).rootType;

        // The literal string "null" counts as missing, like null or empty. The fallback logo comes
        // from the static query object on NotificationActivity, which must be set before rows are
        // drawn.
        if (image == null || image.equals("null") || image.equals("")) {
            image = NotificationActivity.dQuery
                    .getCompanyLogo("0", "2");
        }

        // Reset before the branches because a reused row may still show the claim label or red
        // colour from an earlier deal or warranty row.
        holder.claimType.setVisibility(View.GONE);
        holder.notificationType.setTextColor(Color.parseColor("#424242"));
        // rootType must be non-null, since equals is called on it; a value matching no branch
        // clears the label at the final else.
        if (rootType.equals("warrant_notification")) {
            holder.notificationType.setText("New Purchase");
        } else if (rootType.equals("survey")){
            holder.notificationType.setText("Survey");
        } else if (rootType.equals("deal")){
            holder.notificationType.setText("Deal");
            // The claim label shows only for a deal with a terms page.
            if (notificationList.get(position).url.contains("deal_tnc.php")){
                holder.claimType.setVisibility(View.VISIBLE);
            }

        } else if (rootType.equals("scratch")) {
            // The row is labelled as reward points only when its compId equals the stored scratch
            // id, ignoring case; any other id gets the scratch card label.
            String sCardIdFromTDB = tDb.getString("firsttime_scratch_id");
            if (sCardIdFromTDB.equalsIgnoreCase(notificationList.get(position).compId)) {
                holder.notificationType.setText("Reward Points");
            }  else {
                holder.notificationType.setText("Scratch Card");
            }

        } else if (rootType.equals("expire_warranty_notifi")) {
            holder.notificationType.setText("Warranty Reminder");
            // Only this branch shows the type in red; other rows keep the layout's colour.
            holder.notificationType.setTextColor(Color.parseColor("#c0392b"));

        } else if (rootType.equals("coupen")) {
            holder.notificationType.setText("Discount Coupon");
        } else if (rootType.equals("club")) {
            String id = notificationList.get(position).compId;
            // This takes the first club detail for the id, or the row's own type without one.
            ArrayList<ClubNotificationDetail> arrayList = NotificationActivity.dQuery.clubDetail(id);
            String type = arrayList.isEmpty() ? notificationList.get(position).type : arrayList.get(0).notifiactionType;
            holder.notificationType.setText(type);

        } else if (rootType.equals("broadcast")) {
            // These three rootTypes show the row's own type text unchanged.
            holder.notificationType.setText(notificationList.get(position).type);
        } else if (rootType.equals("recharge")) {
            holder.notificationType.setText(notificationList.get(position).type);
        }else if (rootType.equals("car")){
            holder.notificationType.setText(notificationList.get(position).type);
        }
        else holder.notificationType.setText("");

        // Checked again because the fallback logo may itself be null, "null" or empty; in that
        // case no image load starts for this row.
        if (image != null && !image.equals("null") && !image.equals("")) {

            // The resize size depends on exact density values; any other density takes the last
            // branch's size.
            if (density == 2) {

                Picasso.with(activity).load(image).resize(170, 60)
                        .centerInside().into(holder.notificationImage);
            } else if (density == 3) {

                Picasso.with(activity).load(image).resize(220, 130)
                        .centerInside().into(holder.notificationImage);

            } else if (density == 1.5) {

                Picasso.with(activity).load(image).resize(150, 60)
                        .centerInside().into(holder.notificationImage);

            } else {

                Picasso.with(activity).load(image).resize(80, 35).resize(150, 60)
                        .into(holder.notificationImage);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {

        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares with equals, which NotifictionBean does not override, so this is the
        // first index holding the same instance; in a list without repeated instances it equals
        // position.
        return notificationList.indexOf(getItem(position));
    }

    /**
     * Caches the five widgets found once per inflated row.
     */
    private class ViewHolder {
        TextView name, notificationDate, notificationType, claimType;
        ImageView notificationImage;
    }
}
