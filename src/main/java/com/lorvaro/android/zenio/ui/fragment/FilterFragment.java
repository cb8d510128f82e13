/*
 * Filter screen that pages through filter views. It inflates a layout holding a ViewPager and a
 * title indicator, and gives the pager a FilterAdapter built on this fragment's manager. It then
 * links the indicator to the pager so that its titles follow swipes, drawn in black both normally
 * and when selected.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.adapter.FilterAdapter;

public class FilterFragment extends SherlockFragment {
    PageIndicator mIndicator;
    ViewPager mPager;
    private static final String KEY_CONTENT = "Content";
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            savedInstanceState.containsKey(KEY_CONTENT);
        }

        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.fragment_filter, null);

        ViewPager viewPager = (ViewPager)view.findViewById(R.id.pager);
        // The adapter gets getFragmentManager(), the manager this fragment itself belongs to, so
        // its page fragments are managed next to this one.
        FilterAdapter mAdapter = new FilterAdapter(getFragmentManager());
        viewPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator)view.findViewById(R.id.indicator);
        // setViewPager needs the pager to already have an adapter, so this call must come after
        // setAdapter.
        indicator.setViewPager(viewPager);
        indicator.setTextColor(Color.BLACK);
        indicator.setSelectedColor(Color.BLACK);
        
        return view;
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
