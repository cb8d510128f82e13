/*
 * Lists every player from the database and lets the user edit or delete one through a quick-action
 * popup on a tapped row. fillList fetches a fresh cursor and swaps it into the private
 * PlayerCursorAdapter on each resume and after each delete, closing the cursor it replaces. The
 * current player id lives both in the "currentPlayerId" preference and in currentPlayerID, and
 * setCurrentPlayer writes both; -1 means no current player. Deleting the current player resets it
 * to -1, and binding then picks the list's last row as the new current player. Editing passes the
 * player's stored fields to PlayerCreateActivity as extras.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.ui.PlayerCreateActivity;
import com.lorvaro.android.zenio.ui.widget.QuickAction;
import com.lorvaro.android.zenio.ui.widget.QuickActionItem;
import com.lorvaro.android.zenio.util.AnalyticsUtils;

/**
 * View to edit players.
 */
public class PlayerlistFragment extends ListFragment {

  // tag for logging
  private String TAG = "PlayerSettingsFragment";

  /**
   * Adapter now shown; null until the first fillList, which uses it to find the old cursor to
   * close.
   */
  private PlayerCursorAdapter playerAdapter = null;

  /**
   * Id of the row last tapped; the edit and delete actions read it when they are clicked, not when
   * the popup opens.
   */
  long mPlayer_entryId = -1;
  /**
   * Scratch fields: bindView overwrites them for each row it binds, and
   * callPlayerCreateUpdateActivity refills the first three from the database before launching the
   * editor.
   */
  String mPlayer_firstname = "";
  String mPlayer_lastname = "";
  String mPlayer_email = "";
  String mPlayer_sessions = "";
  /**
   * Copy of the stored current player id, read in onResume and updated by setCurrentPlayer; -1
   * when none is set.
   */
  private long currentPlayerID;

  /**
   * Created once and reused for every delete confirmation, so each use sets its title and buttons
   * again.
   */
  AlertDialog.Builder mDialogBuilder = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // dialog that asks the user to confirm deleting a player with sessions
    mDialogBuilder = new AlertDialog.Builder(getActivity());

    setHasOptionsMenu(true);
    
    AnalyticsUtils.getInstance(getActivity()).trackPageView("/Settings/Playerlist");
  }

  @Override
  public void onResume() {
    super.onResume();
    fillList();
    // Reread on each resume because the stored value can change while the fragment is away; -1 is
    // the default when the key is absent.
    currentPlayerID = getActivity().getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE).getLong("currentPlayerId", -1L);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // Save current selected player id
    mPlayer_entryId = id;

    // Show drop down menu to edit or delete selected player
    final QuickAction mQuickAction = new QuickAction(v);

    QuickActionItem editAction = new QuickActionItem(getResources().getDrawable(android.R.drawable.ic_menu_edit));
    editAction.setTitle(getResources().getString(R.string.edit));
    QuickActionItem deleteAction = new QuickActionItem(getResources().getDrawable(android.R.drawable.ic_menu_delete));
    deleteAction.setTitle(getResources().getString(R.string.delete));

    editAction.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PlayerlistFragment.this.callPlayerCreateUpdateActivity(mPlayer_entryId);
        mQuickAction.dismiss();
      }
    });

    deleteAction.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        /* Check if the selected player is assigned to any session */
        int selPlayerSession = ZenioDbAdapter.getInstance(getActivity()).fetchAllSessionsForPlayer(mPlayer_entryId).size();

        if (selPlayerSession > 0) {

          mDialogBuilder.setCancelable(true);
          mDialogBuilder.setIcon(android.R.drawable.ic_delete);
          mDialogBuilder.setTitle(R.string.delete_question);
          mDialogBuilder.setInverseBackgroundForced(true);

          // set dialog message...
          mDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // if this button is clicked, delete the player and its sessions
              ZenioDbAdapter.getInstance(getActivity()).deletePlayerAndSessions(mPlayer_entryId);

              // Reset current player if deleted player was the current selected
              if (mPlayer_entryId == currentPlayerID) {
                // Cleared in the preferences too. The fillList below rebinds the list, and the
                // last row, once shown, then becomes current.
                setCurrentPlayer(-1L);
              }
              fillList();
            }
          });
          mDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // if this button is clicked, just close
              // the dialog box and do nothing
              dialog.dismiss();
            }
          });

          // create alert dialog
          AlertDialog alert = mDialogBuilder.create();
          // show it
          alert.show();

        } else {

          // No sessions to lose, so the delete runs without asking, followed by the same
          // current-player reset and list refresh as the confirmed path.
          ZenioDbAdapter.getInstance(getActivity()).deletePlayerAndSessions(mPlayer_entryId);

          // Reset current player if deleted player was the current selected
          if (mPlayer_entryId == currentPlayerID) {
            setCurrentPlayer(-1L);
          }
          fillList();
        }

        // Dismissed on both paths; when the dialog is shown it outlives the popup and deletes only
        // if YES is tapped.
        mQuickAction.dismiss();
      }
    });

    mQuickAction.addActionItem(editAction);
    mQuickAction.addActionItem(deleteAction);

    mQuickAction.show();
  }

  /**
   * Builds a new adapter over a fresh query, so added, edited and deleted players all appear. If
   * building the adapter throws, the exception text is shown as a short toast.
   */
  private void fillList() {

    Cursor c = ZenioDbAdapter.getInstance(getActivity()).fetchAllPlayers();
    // Handing the cursor to the activity ties its deactivation, requery and closing to the
    // activity's lifecycle; the old cursor is handed back before being closed.
    getActivity().startManagingCursor(c);
    // The cursor shown so far is released; the new one takes its place below.
    if (playerAdapter != null) {
      getActivity().stopManagingCursor(playerAdapter.getCursor());
      playerAdapter.getCursor().close();
    }

    try {
      playerAdapter = new PlayerCursorAdapter(getActivity(), c);
      setListAdapter(playerAdapter);
    } catch (Exception e) {
      Toast.makeText(getActivity(), "Exception: " + e, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Only logs the editor's outcome; the list itself is refreshed by onResume when this fragment
   * comes back into view.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    String STAG = "onActivityResult(...):";
    switch (requestCode) {
      case REQUEST_CREATE_OR_UPDATE_PLAYER:
        if (resultCode == Activity.RESULT_OK) {
          Log.d(TAG, STAG + "resultCode is: " + "RESULT_OK");
        } else if (resultCode == Activity.RESULT_CANCELED) {
          Log.d(TAG, STAG + "resultCode is: " + "RESULT_CANCELED");
        }
        break;

      default:
        break;
    }
  }

  /**
   * Loads the player's names and email by id and starts PlayerCreateActivity for a result under
   * REQUEST_CREATE_OR_UPDATE_PLAYER, with the isupdate extra set to true. For example, id 7 sends
   * entryid 7 together with the three stored strings.
   */
  private void callPlayerCreateUpdateActivity(long playerID) {

    String STAG = "onActionButton1Click(...):";
    Log.d(TAG, STAG + "going to save new player entry");

    // Open database and read player data
    Cursor c = ZenioDbAdapter.getInstance(getActivity()).fetchPlayer(playerID);
    // data read.
    if (c.moveToFirst()) {
      mPlayer_firstname = c.getString(c.getColumnIndexOrThrow("player_firstname"));
      mPlayer_lastname = c.getString(c.getColumnIndexOrThrow("player_lastname"));
      mPlayer_email = c.getString(c.getColumnIndexOrThrow("player_email"));
    }
    // Closed right after reading, since only its values are passed on in the intent.
    c.close();

    // Launch the PlayerCreateActivity to edit the player
    Intent serverIntent = new Intent(getActivity(), PlayerCreateActivity.class);
    Bundle b = new Bundle();
    b.putLong("entryid", playerID);
    b.putString("firstname", mPlayer_firstname);
    b.putString("lastname", mPlayer_lastname);
    b.putString("email", mPlayer_email);
    serverIntent.putExtras(b);
    serverIntent.putExtra(REQUEST_FLAG_ISUPDATE, true);
    startActivityForResult(serverIntent, REQUEST_CREATE_OR_UPDATE_PLAYER);
  }

  /**
   * Fills each playerlist_item row from the player cursor; besides filling the row it also chooses
   * a current player when none is set.
   */
  private class PlayerCursorAdapter extends CursorAdapter {

    public PlayerCursorAdapter(Context context, Cursor c) {
      super(context, c);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
      long playerID = c.getLong(c.getColumnIndexOrThrow("_id"));
      // Get the data
      mPlayer_firstname = c.getString(c.getColumnIndexOrThrow("player_firstname"));
      mPlayer_lastname = c.getString(c.getColumnIndexOrThrow("player_lastname"));
      mPlayer_email = c.getString(c.getColumnIndexOrThrow("player_email"));
      mPlayer_sessions = c.getString(c.getColumnIndexOrThrow("player_session_count"));

      TextView name = (TextView) v.findViewById(R.id.player_name);
      TextView email = (TextView) v.findViewById(R.id.player_email);
      TextView numberofsessions = (TextView) v.findViewById(R.id.player_sessions);
      ImageView view = (ImageView) v.findViewById(R.id.player_selected);

      if (name != null) {
        // For example, "Doe" and "Jane" give "Doe Jane"; an empty last name gives just "Jane" with
        // no leading space.
        name.setText(mPlayer_lastname + (mPlayer_lastname.length() > 0 ? " " : "") + mPlayer_firstname);
      }
      if (email != null) {
        email.setText(mPlayer_email);
      }
      if (numberofsessions != null) {
        // For example "<sessions label>: 3", where the count is taken as a string straight from
        // the player_session_count column.
        numberofsessions.setText(getResources().getString(R.string.sessions) + ": " + mPlayer_sessions);
      }

      // without a current player, the last player in the list becomes the current selection
      if (currentPlayerID == -1L && c.isLast()) {
        setCurrentPlayer(playerID);
      }
    }

    /**
     * Inflates one row and fills it from the adapter's cursor at its current position;
     * CursorAdapter then calls bindView on the new row as well.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      Cursor c = getCursor();

      final LayoutInflater inflater = LayoutInflater.from(context);
      View v = inflater.inflate(R.layout.playerlist_item, parent, false);

      bindView(v, context, c);

      return v;

    }
  }

  /**
   * commit writes synchronously, and the field is set afterwards so the preference and
   * currentPlayerID agree.
   */
  private void setCurrentPlayer(long playerID) {
    // save the current selected player on the preference store so it's
    // kept across sessions
    SharedPreferences settings = getActivity().getSharedPreferences("ZenioPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("currentPlayerId", playerID);
    editor.commit();

    currentPlayerID = playerID;

  }

  /**
   * Request code passed to startActivityForResult and matched in onActivityResult.
   */
  public final static int REQUEST_CREATE_OR_UPDATE_PLAYER = 0;

  /**
   * Intent extra key, set to true when the editor is opened for an existing player.
   */
  public final static String REQUEST_FLAG_ISUPDATE = "isupdate";

}
