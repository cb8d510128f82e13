/*
 * Single-pane screen that hosts a NewSessionFragment as its pane and makes leaving it, by Back or
 * by the action bar's home item, play the slide-right animation pair.
 */
package com.lorvaro.android.zenio.ui.phone;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.ui.BaseSinglePaneActivity;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.fragment.NewSessionFragment;

/**
 * Start a new session
 */
public class NewSessionActivity extends BaseSinglePaneActivity {
    /**
     * Called when the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();




    }

    /**
     * Called when the activity pane is created.
     */
    @Override
    protected Fragment onCreatePane() {
        // A new fragment instance is returned each time the base activity asks for its pane.
        return new NewSessionFragment();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set right after super finishes the activity, so the exit uses the
        // slide-right animations instead of the default.
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            // The home item opens HomeActivity rather than only finishing, then applies the same
            // slide animations as Back; true marks the item as handled.
            case android.R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                handled = true;
                break;

            default:
                // Any other item goes to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
