package com.lorvaro.android.zenio.ui.settings;

import android.support.v4.app.Fragment;

import com.lorvaro.android.zenio.ui.BaseSinglePaneActivity;
import com.lorvaro.android.zenio.ui.fragment.PutterlistFragment;

/**
 * Settings screen showing the putter list
 */
public class PutterSettingsActivity extends BaseSinglePaneActivity {


    /**
     * Called when the activity pane is created.
     */
    @Override
    protected Fragment onCreatePane() {
        // The putter list fragment is the only pane of this settings screen.
        return new PutterlistFragment();
    }
}
