package com.lorvaro.android.zenio.ui.settings;

import android.support.v4.app.Fragment;

import com.lorvaro.android.zenio.ui.BaseSinglePaneActivity;
import com.lorvaro.android.zenio.ui.fragment.PlayerlistFragment;

/**
 * Settings screen showing the player list
 */
public class PlayerSettingsActivity extends BaseSinglePaneActivity {


    /**
     * Called when the activity pane is created.
     */
    @Override
    protected Fragment onCreatePane() {
        // The player list fragment is the only pane of this settings screen.
        return new PlayerlistFragment();
    }
}
