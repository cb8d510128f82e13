/*
 * Dialog for starting a session. The user picks a session type (Training, Find My Best or Fitting)
 * and a player. Depending on the type, the user also picks a training and distance or a putter,
 * and can add notes. The form view is inflated in onCreate, refilled from "ZenioPrefs" on every
 * resume and written back on every pause, so choices carry over between openings. Type changes
 * show or hide rows through setupViews, a missing player or putter opens the matching create
 * screen, and onActivityResult handles the outcome. Pressing OK builds an AndroidSession through
 * AndroidSessionFactory, stores it in SessionHolder and opens SessionDetailActivity.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.provider.AndroidSessionFactory;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.ui.BaseActivity;
import com.lorvaro.android.zenio.ui.HomeActivity;
import com.lorvaro.android.zenio.ui.PlayerCreateActivity;
import com.lorvaro.android.zenio.ui.PutterCreateActivity;
import com.lorvaro.android.zenio.ui.phone.SessionDetailActivity;
import com.lorvaro.android.zenio.ui.widget.PlayerSimpleCursorAdapter;
import com.lorvaro.android.zenio.ui.widget.PutterSimpleCursorAdapter;
import com.lorvaro.android.zenio.ui.widget.TrainingTypesAdapter;
import com.lorvaro.android.zenio.util.AnalyticsUtils;
import com.lorvaro.android.zenio.util.SessionHolder;
import com.lorvaro.math.ZenioSession;

public class NewSessionFragment extends DialogFragment {

    /**
     * Inflated in onCreate, which runs before onCreateDialog, and handed to the AlertDialog as its
     * content. Every view field below points into it.
     */
    private ViewGroup mRootView;
    private Spinner spinnerTypes;
    private Spinner spinnerTraining;
    private Spinner spinnerDistance;
    private Spinner spinnerPlayer;
    private Spinner spinnerPutter;
    private EditText notes;
    private PlayerSimpleCursorAdapter playerAdapter;
    private PutterSimpleCursorAdapter putterAdapter;
    /**
     * Whether the player query returned rows in the last loadSettings. When false, spinnerPlayer
     * has no adapter and its selection is not saved.
     */
    private boolean playersAvailable;
    /**
     * Same meaning for putters, though the putter spinner gets its adapter whether or not rows
     * exist.
     */
    private boolean puttersAvailable = false;
    /**
     * Request codes for the two create screens; onActivityResult tells their results apart by
     * them.
     */
    private final int REQUEST_NEW_PLAYER = 0;
    private final int REQUEST_NEW_PUTTER = 1;
    /**
     * Opened in loadSettings on each resume and closed in onPause, so each cursor lives for one
     * resumed period.
     */
    private Cursor playerCursor;
    private Cursor putterCursor;
    /**
     * Type position to preselect, where -1 means none. onCreate reads it once, so setSelection
     * only has an effect if it is called before the fragment is created.
     */
    private int mTypeSelection = -1;
    

    /**
     * Takes no arguments; callers set the preselected type through setSelection.
     */
    public static NewSessionFragment newInstance() {
        NewSessionFragment frag = new NewSessionFragment();

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent because AlertDialog.setView supplies the container later. As a
        // result, layout params on the layout's root element are not applied.
        mRootView = (ViewGroup) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.fragment_new_session, null);

        spinnerTypes = (Spinner) mRootView.findViewById(R.id.SpinnerTypes);
        spinnerTraining = (Spinner) mRootView
                .findViewById(R.id.SpinnerTrainings);
        spinnerDistance = (Spinner) mRootView
                .findViewById(R.id.SpinnerDistance);
        spinnerPlayer = (Spinner) mRootView.findViewById(R.id.SpinnerPlayer);
        spinnerPutter = (Spinner) mRootView.findViewById(R.id.SpinnerPutter);
        notes = (EditText) mRootView.findViewById(R.id.EditNotes);

        // Each selection runs setupViews with its position, which follows the typesAdapter order:
        // 0 is Training, 1 is Find My Best, 2 is Fitting.
        spinnerTypes
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View selectedItemView, int position, long id) {
                        setupViews(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        Toast.makeText(getActivity(), "nothing selected",
                                Toast.LENGTH_LONG).show();

                    }
                });
        
        mRootView.findViewById(R.id.ImageButtonAddPlayer).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                PlayerCreateActivity.class);
                        startActivityForResult(intent, REQUEST_NEW_PLAYER);
                    }
                });

        mRootView.findViewById(R.id.ImageButtonAddPutter).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                PutterCreateActivity.class);
                        startActivityForResult(intent, REQUEST_NEW_PUTTER);
                    }
                });

        // The OK handler compares these labels as strings, so changing one here changes which kind
        // of session gets created.
        ArrayAdapter<String> typesAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item,
                new String[] { "Training", "Find My Best", "Fitting" });
        typesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypes.setAdapter(typesAdapter);
        // Only 0 to 2 are valid positions for the three types; anything else, including the unset
        // -1, falls back to Training.
        if (mTypeSelection >=0 && mTypeSelection <=2) {
        	spinnerTypes.setSelection(mTypeSelection);
        } else {
        spinnerTypes.setSelection(0); //Default to Training Session
        }
        
    }

    /**
     * Shows the training and distance rows only for Training (0) and the putter row only for
     * Fitting (2); Find My Best (1) hides both. Picking Fitting preselects the saved putter id. If
     * there are no putters, it opens the putter create screen at once, and cancelling there sends
     * the type back to Training through onActivityResult.
     */
    private void setupViews(int position) {
        // Skips calls that arrive before the form view exists.
        if (mRootView != null) {
            SharedPreferences settings = getActivity().getSharedPreferences(
                    "ZenioPrefs", Context.MODE_PRIVATE);
            if (position == 0) {
                mRootView.findViewById(R.id.SpinnerTrainings).setVisibility(
                        View.VISIBLE);
                mRootView.findViewById(R.id.SpinnerDistance).setVisibility(
                        View.VISIBLE);
                mRootView.findViewById(R.id.TextViewTrainingType)
                        .setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.TextViewDistance).setVisibility(
                        View.VISIBLE);
            } else {
                mRootView.findViewById(R.id.SpinnerTrainings).setVisibility(
                        View.GONE);
                mRootView.findViewById(R.id.SpinnerDistance).setVisibility(
                        View.GONE);
                mRootView.findViewById(R.id.TextViewTrainingType)
                        .setVisibility(View.GONE);
                mRootView.findViewById(R.id.TextViewDistance).setVisibility(
                        View.GONE);
            }
            if (position == 2) {
                mRootView.findViewById(R.id.SpinnerPutter).setVisibility(
                        View.VISIBLE);
                mRootView.findViewById(R.id.TextViewPutter).setVisibility(
                        View.VISIBLE);
                mRootView.findViewById(R.id.ImageButtonAddPutter).setVisibility(
                        View.VISIBLE);

                // The default is -1 when no putter id has been saved, and getPutterPosition
                // receives it unchanged.
                long savedPutterId = settings.getLong(
                        "currentPutterId", -1);
                if (puttersAvailable) {
                	// The second argument animates the move to the chosen position.
                	spinnerPutter.setSelection(putterAdapter
                            .getPutterPosition(savedPutterId), true);
                } else {
                    Intent intent = new Intent(getActivity(),
                            PutterCreateActivity.class);
                    startActivityForResult(intent, REQUEST_NEW_PUTTER);
                }
            } else {
                mRootView.findViewById(R.id.SpinnerPutter).setVisibility(
                        View.GONE);
                mRootView.findViewById(R.id.TextViewPutter).setVisibility(
                        View.GONE);
                mRootView.findViewById(R.id.ImageButtonAddPutter)
                        .setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AnalyticsUtils.getInstance(getActivity()).trackPageView("/SessionNew");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds every adapter and reloads saved choices on each resume. This is also how a
        // player or putter just made in a create screen appears in its spinner.
        loadSettings();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Settings are saved before the cursors close because saving reads the selected item ids
        // from adapters backed by those cursors.
        saveSettings();
        playerCursor.close();
        putterCursor.close();
    }

    /**
     * Writes the current form to "ZenioPrefs" under the same keys that loadSettings reads. Player
     * and putter ids are written only when rows existed, so an empty list keeps the last saved id
     * instead of the spinner's no-selection id.
     */
    private void saveSettings() {

        SharedPreferences settings = getActivity().getSharedPreferences(
                "ZenioPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The training item is stored as shown, and loadSettings passes it to Training.valueOf, so
        // the adapter's items must be Training constant names.
        editor.putString(
                "newsessionTraining",
                (String) spinnerTraining.getSelectedItem());
        // Convert displayed value to a storeable distance type
        editor.putString("newsessionDistance",
                getSelectedDistance());
        if (playersAvailable) {
            editor.putLong("currentPlayerId",
                    spinnerPlayer.getSelectedItemId());
        }    
        if (puttersAvailable) {
            editor.putLong("currentPutterId",
                    spinnerPutter.getSelectedItemId());
        }
        editor.putString("newsessionNote", notes
                .getText().toString());

        // Commit the edits!
        editor.commit();
    }

    /**
     * Fills every spinner and the notes field from "ZenioPrefs". Missing values fall back to the
     * ZenioConstants defaults for training and distance, -1 for the ids and an empty note.
     */
    private void loadSettings() {

        SharedPreferences settings = getActivity().getSharedPreferences(
                "ZenioPrefs", Context.MODE_PRIVATE);
        String savedTrainingType = settings.getString(
                "newsessionTraining",
                ZenioConstants.PREFS_DEFAULT.NEWSESSION_TRAINING);
        String savedDistance = settings.getString(
                "newsessionDistance",
                ZenioConstants.PREFS_DEFAULT.NEWSESSION_DISTANCE);
        long savedPlayerId = settings.getLong(
                "currentPlayerId", -1);
        long savedPutterId = settings.getLong(
                "currentPutterId", -1);
        String savedNotes = settings.getString(
                "newsessionNote", "");

        TrainingTypesAdapter trainingAdapter = new TrainingTypesAdapter(
                getActivity());
        spinnerTraining.setAdapter(trainingAdapter);

        // The selection below uses Distance ordinals as positions, so this order must match the
        // declaration order of ZenioSession.Distance. getSelectedDistance maps these same strings
        // back to names.
        String[] distances = new String[] {
                getResources().getString(R.string.KEYZONE),
                getResources().getString(R.string.BIRDIEZONE),
                getResources().getString(R.string.LAGZONE) };
        ArrayAdapter<String> distanceAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, distances);
        distanceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerDistance.setAdapter(distanceAdapter);

        // Setup Player Adapter
        playerCursor = ZenioDbAdapter.getInstance(getActivity())
                .fetchAllPlayers();
        playerAdapter = new PlayerSimpleCursorAdapter(getActivity(),
                playerCursor);
        playerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With no players, the player spinner is left without an adapter and the player create
        // screen opens. Cancelling that screen leads back to the home screen through
        // onActivityResult.
        playersAvailable = playerCursor.getCount() > 0;
        if (playersAvailable) {
            spinnerPlayer.setAdapter(playerAdapter);
        } else {
            Intent intent = new Intent(getActivity(), PlayerCreateActivity.class);
            startActivityForResult(intent, REQUEST_NEW_PLAYER);
        }

        // Setup Putter Adapter
        putterCursor = ZenioDbAdapter.getInstance(getActivity())
                .fetchAllPutters();
        putterAdapter = new PutterSimpleCursorAdapter(getActivity(),
        		putterCursor);
        putterAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPutter.setAdapter(putterAdapter);
        // Unlike players, an empty putter list opens nothing here; the putter create screen opens
        // only when Fitting is picked in setupViews.
        puttersAvailable = putterCursor.getCount() > 0;
        if (puttersAvailable) {
            spinnerPutter.setSelection(
            		putterAdapter.getPutterPosition(savedPutterId), true);
        }

        // Default values from Saved Settings
        spinnerTraining
                .setSelection(ZenioSession.Training.valueOf(savedTrainingType)
                        .ordinal());
        // Saved names go through valueOf and their ordinal becomes the position. For example, a
        // saved "LAGZONE" selects position 2, the third entry of the distances array, only if
        // LAGZONE is also the third Distance constant.
        spinnerDistance.setSelection(ZenioSession.Distance.valueOf(
                savedDistance).ordinal());
        if (playersAvailable) {
            // Runs after the adapter is set, so the position refers to the freshly fetched cursor.
            spinnerPlayer.setSelection(
                    playerAdapter.getPlayerPosition(savedPlayerId), true);
        }

        notes.setText(savedNotes);
        return;
    }

    /**
     * Runs before onResume, so loadSettings overwrites the flags set here with the real row counts
     * right afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
        case REQUEST_NEW_PLAYER:
            if (resultCode == Activity.RESULT_OK) {
                playersAvailable = true;
                
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the first player leaves no player for a session, so the host is
                // replaced by the home screen. CLEAR_TOP drops any activities above an existing
                // home instance.
                if (!playersAvailable) {
                    Intent i = new Intent(getActivity(), HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                }
            }
            break;

        case REQUEST_NEW_PUTTER:
            if (resultCode == Activity.RESULT_OK) {
                puttersAvailable = true;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (!puttersAvailable) {
                	// Fitting can't run without a putter, so the type falls back to Training, and
                	// the listener then hides the putter row.
                	spinnerTypes.setSelection(0);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Maps the shown distance text back to a Distance constant name by comparing it with the three
     * resource strings. It returns null when the selection matches none of them, for example when
     * nothing is selected. The local spinner looks up the same view as the field.
     */
    private String getSelectedDistance() {

        String distance = null;

        Spinner spinnerDistance = (Spinner) mRootView
                .findViewById(R.id.SpinnerDistance);
        Object spinnerDistanceSelection = spinnerDistance
                .getSelectedItem();

        if (getResources().getString(R.string.KEYZONE)
                .equals(spinnerDistanceSelection)) {
            distance = ZenioSession.Distance.KEYZONE.name();
        } else if (getResources().getString(R.string.BIRDIEZONE)
                .equals(spinnerDistanceSelection)) {
            distance = ZenioSession.Distance.BIRDIEZONE.name();
        } else if (getResources().getString(R.string.LAGZONE)
                .equals(spinnerDistanceSelection)) {
            distance = ZenioSession.Distance.LAGZONE.name();
        }

        return distance;
    }

    /**
     * Returns the selected player's row id, or AdapterView.INVALID_ROW_ID when nothing is
     * selected, for example when no adapter was set.
     */
    public long getPlayerId() {
        return spinnerPlayer.getSelectedItemId();
    }

    /**
     * Builds the AlertDialog around the form inflated in onCreate.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Not cancelable, so back or an outside touch does not dismiss it; only the two buttons
        // close it. The fragment's own flag is set too, as it sets the dialog's from it.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.newsession_title)
                .setView(mRootView)
                .setCancelable(false)
                .setPositiveButton(R.string.newsession_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent i = new Intent(getActivity(),
                                        SessionDetailActivity.class);

                                AndroidSessionFactory sessionFactory = AndroidSessionFactory
                                        .getAndroidSessionFactory(getActivity());
                                final AndroidSession newSession;

                                // The kind of session is chosen by comparing the type label text;
                                // "Find My Best", and any other label, takes the final else
                                // branch.
                                if ("Training".equals(spinnerTypes
                                        .getSelectedItem())) {
                                    // Training and distance are looked up by enum name, so the
                                    // training items and getSelectedDistance must give valid
                                    // constant names here.
                                    newSession = sessionFactory
                                            .createNewTrainingSession(
                                                    ZenioSession.Training
                                                            .valueOf((String) spinnerTraining
                                                                    .getSelectedItem()),
                                                    ZenioSession.Distance
                                                            .valueOf(getSelectedDistance()),
                                                    spinnerPlayer
                                                            .getSelectedItemId(),
                                                    notes.getText().toString());
                                } else if ("Fitting".equals(spinnerTypes
                                        .getSelectedItem())) {
                                    newSession = sessionFactory
                                            .createNewFittingSession(
                                            		spinnerPutter
                                                            .getSelectedItemId(),
                                                    spinnerPlayer
                                                            .getSelectedItemId(),
                                                    notes.getText().toString());
                                } else {
                                    newSession = sessionFactory
                                            .createNewFindMyBestSession(
                                                    spinnerPlayer
                                                            .getSelectedItemId(),
                                                    notes.getText().toString());
                                }
                                // recordedBy comes from the default shared preferences, not
                                // "ZenioPrefs", and falls back to the device model when unset.
                                newSession
                                        .setRecordedBy(PreferenceManager.getDefaultSharedPreferences(getActivity())
                                                .getString("recordedByPref",
                                                        Build.MODEL));
                                // The new session is handed over through SessionHolder and the
                                // intent carries no extras. The host then opens the detail screen
                                // and must be a BaseActivity for the cast below.
                                SessionHolder.setCurrentSession(newSession);

                                ((BaseActivity)getActivity()).openActivityOrFragment(i);
                                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        })
                .setNegativeButton(R.string.newsession_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; the form values are still saved when
                            // the fragment pauses.
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Negative, do nothing
                            }
                        });
        return builder.create();
    }
    
    /**
     * Sets the type position to preselect. Only 0 to 2 are used, and only if this is called before
     * onCreate.
     */
    public void setSelection(int typeSelection) {
    	mTypeSelection = typeSelection;
    }
}
