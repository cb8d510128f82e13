/*
 * Home screen dashboard: it inflates a set of buttons and wires each one to do two things in turn.
 * First it logs a click to the analytics tracker under the button's own label. Then it either
 * shows the new-session dialog or starts another screen with a slide-left transition. The
 * new-session dialog is one NewSessionFragment built together with this fragment and shown again
 * on every Start tap. The Sessions button is the only one whose target depends on the device:
 * Honeycomb tablets get a multi-pane screen.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.ui.InstructionsActivity;
import com.lorvaro.android.zenio.ui.QuicktourActivity;
import com.lorvaro.android.zenio.ui.phone.SessionlistActivity;
import com.lorvaro.android.zenio.ui.settings.SettingsActivity;
import com.lorvaro.android.zenio.ui.tablet.SessionsMultiPaneActivity;
import com.lorvaro.android.zenio.util.AnalyticsUtils;
import com.lorvaro.android.zenio.util.UIUtils;

public class DashboardFragment extends Fragment {

    /**
     * Created once with the fragment, so every tap of the start button shows this same dialog
     * instance.
     */
    private DialogFragment newSessionFragment = NewSessionFragment
            .newInstance();

    /**
     * Logs one analytics event with category "Home Screen Dashboard", action "Click", the given
     * label and value 0. Every button handler calls it before it navigates.
     */
    public void fireTrackerEvent(String label) {
        AnalyticsUtils.getInstance(getActivity()).trackEvent(
                "Home Screen Dashboard", "Click", label, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

            root.findViewById(R.id.home_btn_start)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fireTrackerEvent("New Session");
                            // A null tag is passed, so the dialog is added without a tag and can't
                            // be looked up later by findFragmentByTag.
                            newSessionFragment.show(getFragmentManager(), null);

                        }
                    });
            root.findViewById(R.id.home_btn_sessions)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireTrackerEvent("Sessions");
                // Honeycomb tablets get the multi-pane sessions screen; every other device gets
                // the single-list phone screen.
                if (UIUtils.isHoneycombTablet(getActivity())) {
                    startActivity(new Intent(getActivity(), SessionsMultiPaneActivity.class));
                } else {
                    startActivity(new Intent(getActivity(),  SessionlistActivity.class));
                }
                // Called right after startActivity so that the slide-left animation replaces the
                // default transition for this launch. Every other button below repeats the same
                // step.
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            root.findViewById(R.id.home_btn_trendgraph)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireTrackerEvent("Trendgraph");
                if (UIUtils.isHoneycombTablet(getActivity())) {
                    // Both branches open the session list, so the trend graph button lands on the
                    // same screen on every device.
                    startActivity(new Intent(getActivity(), SessionlistActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), SessionlistActivity.class));
                }
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            root.findViewById(R.id.home_btn_settings)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireTrackerEvent("Settings");
                if (UIUtils.isHoneycombTablet(getActivity())) {
                    // Both branches start the settings screen; the instructions and quicktour
                    // buttons below follow the same pattern with their own screens.
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                } else{
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                }
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            root.findViewById(R.id.home_btn_instructions)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireTrackerEvent("Instructions");
                if (UIUtils.isHoneycombTablet(getActivity())) {
                    startActivity(new Intent(getActivity(), InstructionsActivity.class));
                }
                else {
                    startActivity(new Intent(getActivity(), InstructionsActivity.class));
                }
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
            root.findViewById(R.id.home_btn_quicktour)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireTrackerEvent("Quicktour");
                if (UIUtils.isHoneycombTablet(getActivity())) {
                    startActivity(new Intent(getActivity(), QuicktourActivity.class));
                } else {
                    startActivity(new Intent(getActivity(),  QuicktourActivity.class));
                }
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        // The view is returned unattached, and the fragment manager places it in the container.
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
