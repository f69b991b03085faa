/*
 * Lists SMS-derived orders for SmsActivity. Every row is read straight from the static
 * SmsActivity.arrayListSMS rather than from data passed in, so that list must be filled before the
 * ListView asks for rows. Each row shows a logo chosen by sender address, the product name and the
 * order date.
 */
package com.quareto.custobuyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.SmsActivity;

public class SmsAdapter extends BaseAdapter {
    private Context context;

    public SmsAdapter(Context context){
        this.context = context;
    }
    @Override
    public int getCount() {
        // The size is read on every call, so the static list's current length drives the row
        // count.
        return SmsActivity.arrayListSMS.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; callers must index arrayListSMS directly to get the message at a position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the reused view passed in is replaced, not rebound.
        view = LayoutInflater.from(context).inflate(R.layout.sms_adapter,null);
        TextView textViewGenSetName = (TextView)view.findViewById(R.id.textViewGenSetNameId);
        TextView textViewFromDate = (TextView)view.findViewById(R.id.textViewFromDateId);
        ImageView imageViewLogo = (ImageView)view.findViewById(R.id.imageViewLogoId);
        // Either of the two listed sender addresses gets the first logo; any other address gets
        // the second drawable. address must be non-null here.
        if(SmsActivity.arrayListSMS.get(i).address.equals("51466") || SmsActivity.arrayListSMS.get(i).address.equals("dm-amazon")){
            imageViewLogo.setBackgroundResource(R.drawable.amazon_logo);
        }else {
            imageViewLogo.setBackgroundResource(R.drawable.flipkart_logo);
        }
        textViewGenSetName.setText(SmsActivity.arrayListSMS.get(i).productName);
        // The label prefix keeps its doubled spaces and is followed by the raw date string with no
        // formatting.
        textViewFromDate.setText("Order  Date  :  "+SmsActivity.arrayListSMS.get(i).date);

        return view;
    }
}
