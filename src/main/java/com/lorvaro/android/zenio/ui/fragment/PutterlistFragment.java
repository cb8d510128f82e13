/*
 * Shows every putter in a list and lets the user edit or delete one from a quick-action popup on a
 * tapped row. fillList maps the name, weight, length, lie and loft columns onto the row views with
 * a SimpleCursorAdapter, and runs on each resume and after each confirmed delete, closing the
 * cursor it replaces. Editing opens PutterCreateActivity with the row id under "currentPutterId";
 * deleting goes through a confirmation dialog and removes the putter together with its sessions.
 */
package com.lorvaro.android.zenio.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.ZenioDbAdapter;
import com.lorvaro.android.zenio.ui.PutterCreateActivity;
import com.lorvaro.android.zenio.ui.widget.QuickAction;
import com.lorvaro.android.zenio.ui.widget.QuickActionItem;
import com.lorvaro.android.zenio.util.AnalyticsUtils;

/**
 * Putter list view is used to edit a defined list of putters.
 * 
 */
public class PutterlistFragment extends ListFragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setHasOptionsMenu(true);
    
    AnalyticsUtils.getInstance(getActivity()).trackPageView("/Settings/Putterlist");
  }

  @Override
  public void onResume() {
    super.onResume();
    fillList();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void fillList() {

    // The query runs fresh each time, so changes made in PutterCreateActivity show once this
    // fragment resumes.
    Cursor putterCursor = ZenioDbAdapter.getInstance(getActivity()).fetchAllPutters();
    getActivity().startManagingCursor(putterCursor);
    // The cursor shown so far is released; the new one takes its place below.
    if (getListAdapter() != null) {
      // The cast holds because fillList is the only place in this class that sets the list
      // adapter.
      getActivity().stopManagingCursor(((SimpleCursorAdapter) getListAdapter()).getCursor());
      ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
    }

    // Create an array to specify the fields we want to display in the list
    String[] from = new String[] { "putter_name", "putter_weight", "putter_length", "putter_lie", "putter_loft" };

    // and an array of the views we want to bind those fields to
    int[] to = new int[] { R.id.putter_name, R.id.putter_weight, R.id.putter_length, R.id.putter_lie, R.id.putter_loft };

    // Now create a simple cursor adapter and set it to display
    SimpleCursorAdapter putters = new SimpleCursorAdapter(getActivity(), R.layout.putterlist_item, putterCursor, from, to);
    // Columns and views pair by index, so from[i] fills to[i]; for example putter_loft goes to
    // R.id.putter_loft. As a CursorAdapter it needs an _id column in the cursor.
    setListAdapter(putters);
  }

  @Override
  public void onListItemClick(ListView l, View v, final int position, final long id) {
    super.onListItemClick(l, v, position, id);

    // Show drop down menu to edit or delete selected putter
    final QuickAction mQuickAction = new QuickAction(v);

    QuickActionItem editAction = new QuickActionItem(getResources().getDrawable(android.R.drawable.ic_menu_edit));
    editAction.setTitle(getResources().getString(R.string.edit));
    QuickActionItem deleteAction = new QuickActionItem(getResources().getDrawable(android.R.drawable.ic_menu_delete));
    deleteAction.setTitle(getResources().getString(R.string.delete));

    editAction.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent serverIntent = new Intent(PutterlistFragment.this.getActivity(), PutterCreateActivity.class);
        // Key under which the editor receives the id of the putter to load.
        serverIntent.putExtra("currentPutterId", id);
        startActivity(serverIntent);
        mQuickAction.dismiss();
      }
    });

    deleteAction.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        confirmDeletePutter(id);
        mQuickAction.dismiss();
      }
    });

    mQuickAction.addActionItem(editAction);
    mQuickAction.addActionItem(deleteAction);

    mQuickAction.show();
  }

  /**
   * A new builder per call; setCancelable(false) means back presses and outside taps don't close
   * it, only OK or Cancel. OK deletes the putter and its sessions, then refreshes the list.
   */
  private void confirmDeletePutter(final long putterId) {
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

    dialogBuilder.setMessage(R.string.delete_selected_putter).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        ZenioDbAdapter.getInstance(PutterlistFragment.this.getActivity()).deletePutterAndSessions(putterId);
        fillList();
      }
    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alert = dialogBuilder.create();
    // Title and icon are set on the built dialog rather than on the builder, before it is shown.
    alert.setTitle(R.string.deleting);
    alert.setIcon(android.R.drawable.ic_dialog_alert);
    alert.show();
  }

  /**
   * Opens PutterCreateActivity without a currentPutterId extra, unlike the edit action.
   */
  private class CreatePutterClickListener implements View.OnClickListener {

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
      Intent serverIntent = new Intent(PutterlistFragment.this.getActivity(), PutterCreateActivity.class);
      startActivity(serverIntent);
    }
  }
}
