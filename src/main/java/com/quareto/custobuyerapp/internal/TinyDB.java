package com.quareto.custobuyerapp.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quareto.custobuyerapp.bean.AmazonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Small key-value store on the app's default SharedPreferences. A missing string reads as "".
 * Lists of AmazonBean are kept as one JSON array string under their key.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads back the list stored by putListObject. Only AmazonBean entries are stored, so
     * mClass is AmazonBean.class. A missing or unreadable list gives an empty list.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        ArrayList<Object> objects = new ArrayList<Object>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AmazonBean bean = new AmazonBean(text(o, "productId"), text(o, "title"),
                        text(o, "modal"), text(o, "description"), text(o, "imageUrl"),
                        text(o, "companyLogo"), text(o, "compName"), text(o, "maximumRetailPrice"),
                        text(o, "sellingPrice"), text(o, "custoPrice"), text(o, "productUrl"),
                        text(o, "type"), text(o, "priceAlertDate"));
                bean.compIds = o.optInt("compIds", 0);
                objects.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }

    /**
     * Stores a list of AmazonBean objects under key, replacing what was there.
     */
    public void putListObject(String key, ArrayList<?> objArray) {
        JSONArray array = new JSONArray();
        try {
            for (Object obj : objArray) {
                AmazonBean bean = (AmazonBean) obj;
                JSONObject o = new JSONObject();
                o.put("compIds", bean.compIds);
                o.put("productId", bean.productId);
                o.put("title", bean.title);
                o.put("modal", bean.modal);
                o.put("description", bean.description);
                o.put("imageUrl", bean.imageUrl);
                o.put("companyLogo", bean.companyLogo);
                o.put("compName", bean.compName);
                o.put("maximumRetailPrice", bean.maximumRetailPrice);
                o.put("sellingPrice", bean.sellingPrice);
                o.put("custoPrice", bean.custoPrice);
                o.put("productUrl", bean.productUrl);
                o.put("type", bean.type);
                o.put("priceAlertDate", bean.priceAlertDate);
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(key, array.toString());
    }

    // A null field is left out by JSONObject.put, so it reads back as null again.
    private static String text(JSONObject o, String name) {
        return o.isNull(name) ? null : o.optString(name);
    }
}
