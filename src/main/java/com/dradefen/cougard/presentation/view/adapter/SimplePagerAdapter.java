/*
 * Serves a list of views as pager pages. instantiateItem attaches the view at a position and
 * returns the view itself as the page key, destroyItem detaches it, and getItemPosition looks each
 * page up in the list so that the pager drops pages that are no longer there.
 */
package com.dradefen.cougard.presentation.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * PagerAdapter over a ready-made list of page views.
 */
public class SimplePagerAdapter extends PagerAdapter {

    /**
     * The caller's list is stored as it is, not copied, so clear empties the caller's list as
     * well.
     */
    private final List<View> views;

    public SimplePagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * Empties the page list and tells the pager, so every page view is removed.
     */
    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so a view still attached elsewhere is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // After clear, every page answers POSITION_NONE, so the pager removes them all.
        return index >= 0 ? index : POSITION_NONE;
    }
}
