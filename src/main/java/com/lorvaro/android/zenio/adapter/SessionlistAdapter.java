package com.lorvaro.android.zenio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.TitleProvider;
import com.lorvaro.android.zenio.ui.fragment.SessionlistFragment;
import com.lorvaro.math.ZenioSession;

/**
 * One page per session type, in the order TRAINING, HIGHSCORE, FITTING.
 */
public class SessionlistAdapter extends FragmentPagerAdapter implements TitleProvider {
	protected static final String[] CONTENT = new String[] { ZenioSession.SessionType.TRAINING.name(), ZenioSession.SessionType.HIGHSCORE.name(), ZenioSession.SessionType.FITTING.name() };	
	
    /**
     * Fixed at the length of CONTENT.
     */
    private int mCount = CONTENT.length;
    private Context mContext;

    public SessionlistAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * The fragment is given the session type name as its "type" argument.
     */
    @Override
    public Fragment getItem(int position) {
        // create a bundle that will be send as arguments to the new fragment that is created
        Bundle args = new Bundle();
        // add the type as parameter
        args.putString("type", CONTENT[position % CONTENT.length]);
        
        // use the Fragment.instantiate function to initialize any given fragment.
        return Fragment.instantiate(mContext, SessionlistFragment.class.getName(), args);
    }

    @Override
    public int getCount() {
        return mCount;
    }
    @Override
    public String getTitle(int position) {
        // With three entries, position 4 maps to HIGHSCORE.
        return CONTENT[position % CONTENT.length];
    } 
}
