/*
 * Builds each page on demand in instantiateItem as a stretched ImageView and removes it again in
 * destroyItem. The object the pager tracks for a page is the view itself, so isViewFromObject
 * compares the two by identity.
 */
package com.quareto.custobuyerapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pager adapter that shows one full-size ImageView page per drawable id.
 */
public class MyCustomPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Its length is the page count, and position indexes it directly.
     */
    int[] images;

    public MyCustomPagerAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the drawable to fill the whole page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(images[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
