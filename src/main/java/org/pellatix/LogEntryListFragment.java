package org.pellatix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;


import org.skydiveapplibrary.data.LogEntryContentProvider;

import app.fragments.BaseFragment;
import app.logbook2.JumpDao;
import app.ui.JumpListAdapter;
import app.ui.JumpNumberDialog;

/**
 * Lists jump entries.
 */
@SuppressWarnings("unused")
public class LogEntryListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Interface callbacks for list events
     */
    public interface LogEntryListCallback {
        void onLogEntryPressed(Bundle logEntryContent);
    }

    /**
     * -1 means nothing pending. A non-negative id waits here until the cursor has rows.
     */
    private int pendingLogEntryId = -1;
    private LogEntryListCallback listCallback;
    private JumpListAdapter jumpListAdapter;

    private final JumpNumberDialog.OnNumberSetListener choiceListener =
        (dialog, number) -> LogEntryListFragment.this.onChoiceSelected(dialog, number);

    /**
     * Compares column 0 (_id) of the adapter's cursor with the id and returns the last matching
     * position, or 0 if nothing matches. A cursor exception keeps the result found so far.
     */
    private int findPositionOfId(int logEntryId) {
        int position = 0;

        try {
            jumpListAdapter.getCursor().moveToFirst();

            while (jumpListAdapter.getCursor().moveToNext()) {
                if (jumpListAdapter.getCursor().getInt(0) == logEntryId) {
                    position = jumpListAdapter.getCursor().getPosition();
                }
            }
        } catch (Exception ex) {
            // Keep the position found so far
        }

        return position;
    }

    private void showChoiceDialog() {
        JumpNumberDialog jumpNumberDialog = new JumpNumberDialog(
            new ContextThemeWrapper(getActivity(), R.style.dialog_theme),
            R.string.go_to_jump_title,
            1,
            choiceListener
        );

        jumpNumberDialog.show();
    }

    // Only applies when the detail container is not shown
    private void showEmptyViewIfNeeded() {
        // The options menu is enabled only in layouts without a detail container.
        if (getActivity().findViewById(R.id.detailContainer) == null) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Scroll to the jump number chosen in the dialog.
     * @param dialog The dialog that was used
     * @param number The chosen jump number
     */
    private void onChoiceSelected(JumpNumberDialog dialog, int number) {
        // The chosen jump number is turned into its log entry id, not used as a list position.
        selectLogEntryId(new JumpDao(getActivity()).idByJumpNumber(number));
    }

    private void selectLogEntryId(int id) {
        int position = findPositionOfId(id);
        getListView().setSelection(position);
    }

    private void launchSignature() {
        // With nothing selected, Sign just leaves multi-select mode. Otherwise it sends the
        // selected ids and then leaves the mode.
        if (jumpListAdapter.getSelectedIds().size() == 0) {
            toggleChoiceMode();
        } else {
            ArrayList<Integer> logEntryIds = new ArrayList<>(jumpListAdapter.getSelectedIds());
            Intent intent = new Intent(LogEntryListFragment.this.getActivity(), SignatureActivity.class);

            intent.putExtra("LogEntryIDs", logEntryIds);
            startActivity(intent);
            toggleChoiceMode();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem clickedItem) {
        boolean handled;

        int clickedItemId = clickedItem.getItemId();

        // Returns true for the three items handled here; everything else goes to the superclass.
        if (clickedItemId == R.id.menu_sign) {
            toggleChoiceMode();
            handled = true;
        } else if (clickedItemId == R.id.menu_sign_selected) {
            launchSignature();
            handled = true;
        } else if (clickedItemId == R.id.menu_go_to_jump) {
            showChoiceDialog();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(clickedItem);
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.log_entry_list, menu);
        inflater.inflate(R.menu.log_entry_actions, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hidden while selecting multiple entries
        menu.findItem(R.id.menu_sign).setVisible(!jumpListAdapter.multiSelect);
        menu.findItem(R.id.menu_go_to_jump).setVisible(!jumpListAdapter.multiSelect);
    }

    // Restart the loader on resume
    @Override
    public void onResume() {
        super.onResume();
        // Loader 1 is the one created in onActivityCreated, so it must exist before this runs.
        if (jumpListAdapter.getSelectedIds().size() > 0) {
            selectLogEntryId(jumpListAdapter.getSelectedIds().get(0));
        }
        LoaderManager.getInstance(this).getLoader(1).forceLoad();
    }

    /**
     * Save the selected id with the fragment
     * @param state The container for the state
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Save the current selection
        if (isChoiceMode()) {
            state.putIntegerArrayList("selectedId", jumpListAdapter.getSelectedIds());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In multi-select, a click toggles the row id and updates both the list's checked state
        // and the checkbox image. Otherwise the row id goes to the host as LogEntryID.
        if (jumpListAdapter.multiSelect) {
            ImageView checkBox = v.findViewById(R.id.selectionIcon);
            boolean isChecked = jumpListAdapter.toggleSelection((int) id);
            getListView().setItemChecked(position, isChecked);
            checkBox.setImageResource(isChecked ? R.drawable.checkboxChecked : R.drawable.checkboxUnchecked);
        } else {
            Bundle content = new Bundle();
            content.putInt("LogEntryID", (int)id);
            listCallback.onLogEntryPressed(content);
        }
    }

    void refreshSelection() {
        // Clear the selection and reload
        selectPendingPosition(-1);
    }

    /**
     * Before the adapter, view and cursor rows exist, the id is stored for onLoadFinished. A
     * stored -1 means nothing pending.
     */
    void selectPendingPosition(int logEntryId) {
        if (jumpListAdapter == null ||
            getView() == null ||
            jumpListAdapter.getCursor() == null ||
            jumpListAdapter.getCursor().getCount() <= 0) {
            pendingLogEntryId = logEntryId;
        } else if (logEntryId >= 0) {
            // A non-negative id checks its row; a negative id clears the checks and reloads.
            getListView().setItemChecked(findPositionOfId(logEntryId), true);
        } else {
            // Clearing the data means we should restart the loader
            getListView().clearChoices();
            LoaderManager.getInstance(this).getLoader(1).forceLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderIndex, Bundle args) {
        // The search arguments are ignored, assume the list query
        return new CursorLoader(getActivity(),
                LogEntryContentProvider.CONTENT_URI, null, null, null, null);
    }

    boolean isChoiceMode() {
        return jumpListAdapter.multiSelect;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clear the data in the adapter.
        jumpListAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dataSet) {
        // The cursor must be swapped in first, because the pending selection searches it.
        jumpListAdapter.swapCursor(dataSet);

        TextView progressText = getActivity().findViewById(R.id.loading_text);

        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }

        // Do delayed selection
        if (pendingLogEntryId >= 0) {
            selectPendingPosition(pendingLogEntryId);
            selectLogEntryId(pendingLogEntryId);
            // Reset so the pending selection runs only once.
            pendingLogEntryId = -1;
        }
    }

    void toggleChoiceMode() {
        // An IllegalStateException while clearing is ignored, so the mode still flips.
        try {
            getListView().clearChoices();
            jumpListAdapter.clearSelection();
        } catch (IllegalStateException e) {
            // Ignore failures while clearing the selection
        }

        if (jumpListAdapter.multiSelect) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            jumpListAdapter.multiSelect = false;
        } else {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            jumpListAdapter.multiSelect = true;
        }

        // Invalidating the menu makes onPrepareOptionsMenu show or hide items for the new mode; redrawing the views
        // updates the checkboxes.
        getActivity().invalidateOptionsMenu();
        getListView().invalidateViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 1 must match the loader fetched in onResume and selectPendingPosition.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    /**
     * Store the activity for callbacks
     * @param activity The activity attaching to get callbacks
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listCallback = (LogEntryListCallback) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads this adapter's mode and cursor, so it must exist before the view is
        // built.
        jumpListAdapter = new JumpListAdapter(getActivity(), null, 0);
        setListAdapter(jumpListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.log_entry_list_fragment, container, false);
        ListView listView = rootView.findViewById(android.R.id.list);

        // Determine mode from saved state
        if (savedInstanceState != null ) {
            // Toggling each saved id on the new adapter restores the selection set.
            ArrayList<Integer> selectedIds = savedInstanceState.getIntegerArrayList("selectedId");
            if (selectedIds != null) {
                jumpListAdapter.multiSelect = true;
                // Load selection from saved state
                for (int id : selectedIds) {
                    jumpListAdapter.toggleSelection(id);
                }
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            jumpListAdapter.multiSelect = false;
        }

        // The loading text shows only until a cursor has been delivered.
        rootView.findViewById(R.id.loading_text).setVisibility(
                jumpListAdapter.getCursor() != null ? View.GONE : View.VISIBLE);
        showEmptyViewIfNeeded();
        return rootView;
    }
}
