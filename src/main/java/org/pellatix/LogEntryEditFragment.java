/*
 * Edits one logbook jump in a form. onCreate picks the source bundle, which is the saved state,
 * the fragment arguments or the activity's intent. restoreState then loads the entry from the copy
 * parked on the application object, from the jump store by id, from a next-jump template, or as a
 * fresh initialised entry. The type, location, aircraft, rig, notes, diagram and photo pickers run
 * as child activities or the photo picker, and their results land in onActivityResult. That
 * handler writes straight into the shared logEntry and sets isUpdated. The four number fields and
 * the cutaway box stay in the form until readFieldsIntoEntry copies them. On exit, confirmExit or
 * canExitWithoutPrompt decide whether to show the save dialog, pendingAction remembers which path
 * asked, and the outcome reaches the host activity through OnRequestReplyListener.
 */
package org.pellatix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


import app.logbook.DistanceUnit;
import app.logbook.FreefallProfile;
import app.logbook.ImageType;
import app.logbook.LogEntry2;
import app.logbook.PhotoAttachment;
import app.logbook.Rig;

import app.logbook2.AircraftDao;
import app.logbook2.JumpDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SkydiveTypeDao;

import app.csvimport.FreefallCalculator;
import app.csvimport.LogbookFileManager;

import app.ui.FormatUtils;
import app.ui.FragmentTransactions;
import app.ui.ImageGridAdapter;
import app.ui.ImageLoader;
import app.ui.JumpNumberDialog;

import org.skydiveapplibrary.ui.ImageGrid;

public class LogEntryEditFragment extends Fragment {
    /**
     * Request codes for the child activities started here. onActivityResult tells results apart
     * only by these values, so each must stay distinct. ACTIVITY_JUMP_PHOTO_SELECT is never passed
     * to startActivityForResult; onPhotoPicked feeds it into the same handler by hand.
     */
    private static final int ACTIVITY_SKYDIVE_TYPE_SELECT = 0;
    private static final int ACTIVITY_LOCATION_SELECT = 1;
    private static final int ACTIVITY_AIRCRAFT_SELECT = 2;
    private static final int ACTIVITY_RIG_SELECT = 3;
    private static final int ACTIVITY_DIAGRAM = 4;
    private static final int ACTIVITY_JUMP_PHOTO_SELECT = 5;
    private static final int ACTIVITY_JUMP_PHOTO_VIEW = 6;
    private static final int ACTIVITY_NOTES = 7;

    /**
     * Codes sent to the host through OnRequestReplyListener. REQUEST_CLOSE_FROM_SAVE and
     * REQUEST_CLOSE_FROM_EDIT also serve as pendingAction values, where zero means no exit is in
     * progress, so none of these codes may be zero.
     */
    static final int REQUEST_CLOSE_FROM_SAVE = 10;
    static final int REQUEST_CLOSE_FROM_EDIT = 20;
    static final int ACTION_CLOSE_NO_SAVE = 30;

    /**
     * Bundle keys read by restoreState. Apart from KEY_LOG_ENTRY, only the presence of a key
     * matters, not its value. KEY_LOG_ENTRY_COPY is never written by saveState, so it can only
     * come from the bundle that started the fragment.
     */
    private static final String KEY_LOG_ENTRY = "LogEntryID";
    private static final String KEY_LOG_ENTRY_COPY = "LogEntryCopy";
    private static final String KEY_LOG_ENTRY_SAVED = "LogEntrySaved";
    private static final String KEY_LOG_ENTRY_UPDATED = "LogEntryUpdated";

    /**
     * The entry being edited, shared by every listener and result branch. It is assigned only in
     * restoreState, so pickers and views keep working on the same object until the next restore.
     */
    private LogEntry2 logEntry;
    /**
     * Read from KEY_LOG_ENTRY with a default of 0. hasId, not this value, says whether an id
     * exists.
     */
    private int logEntryId;
    private JumpDao logEntryRepository;
    private LocationDao locationRepository;
    private AircraftDao aircraftRepository;
    private RigRepository rigRepository;
    private SkydiveTypeDao skydiveTypeRepository;
    private ImageLoader imageLoader;
    private LogbookFileManager fileHelper;
    private ImageGridAdapter imageGridAdapter;
    /**
     * The attachment whose tile was last tapped, or null when a new diagram was started. The
     * diagram and photo-view results rename or remove this very object, so it must be set before
     * those activities launch.
     */
    private PhotoAttachment selectedImage;
    private OnRequestReplyListener replyListener;

    /**
     * Registered in onAttach and used only by addPhotoClickListener.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;

    /**
     * 0 while no exit is pending. Otherwise it holds the REQUEST_CLOSE_ code of the path that
     * opened the save dialog, and onExitChoice reads it to decide whether to close here or hand
     * the close to the host.
     */
    private int pendingAction = 0;
    private boolean isCopy = false;
    private boolean isSaved = false;
    /**
     * Set when the bundle carries KEY_LOG_ENTRY. It chooses update over insert in saveEntry, the
     * edit title, and the extra menu. Its absence counts as a change on exit, so a new entry
     * always gets the save prompt.
     */
    private boolean hasId = false;
    /**
     * Records changes that never show in the number fields, such as a picked type, location, rigs,
     * notes or images. Any OK result sets it, onPause folds form changes into it, and it survives
     * recreation through KEY_LOG_ENTRY_UPDATED.
     */
    private boolean isUpdated = false;
    private final View.OnClickListener aircraftClickListener;
    private final View.OnClickListener skydiveTypeClickListener;
    private final View.OnClickListener locationClickListener;
    /**
     * Runs on every layout pass of the image grid. onResume keeps a single registration of it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener = () -> updateImagesIfEmpty();
    /**
     * Yes in the delete confirmation leads to deleteAndClose, which removes the entry and closes.
     */
    private final DialogInterface.OnClickListener deleteListener =
            (dialog, which) -> onDeleteConfirmed(dialog, which);
    /**
     * The Calculate button fills the freefall field from the two altitude fields.
     */
    private final View.OnClickListener calculateClickListener = view -> onCalculateClick(view);
    private final View.OnClickListener notesClickListener;
    private final JumpNumberDialog.OnNumberSetListener jumpNumberSetListener =
            (dialog, jumpNumber) -> onJumpNumberSet(dialog, jumpNumber);
    private final View.OnClickListener jumpNumberClickListener = view -> onJumpNumberClick(view);
    private final DatePickerDialog.OnDateSetListener dateSetListener =
            (view, year, month, day) -> onDateSet(view, year, month, day);
    private final View.OnClickListener dateClickListener = view -> onDateClick(view);
    private final View.OnClickListener gearClickListener = view -> onGearClick(view);
    private final View.OnClickListener signaturePreviewClickListener;
    private final View.OnClickListener imageTileClickListener;
    private final View.OnClickListener diagramClickListener;
    private final View.OnClickListener addPhotoClickListener;

    /**
     * The anonymous listeners are built here so they can reach the fragment's state. Each list
     * picker passes the current selection's id to the list and leaves the extra out while nothing
     * is chosen.
     */
    public LogEntryEditFragment() {
        aircraftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), AircraftSelectListActivity.class);
                if (logEntry.getAircraft() != null) {
                    intent.putExtra("AircraftID", logEntry.getAircraft().getId());
                }
                startActivityForResult(intent, ACTIVITY_AIRCRAFT_SELECT);
            }
        };
        skydiveTypeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), SkydiveTypeSelectListActivity.class);
                // The skydive type comes back under the same SkydiveTypeID key.
                if (logEntry.getSkydiveType() != null) {
                    intent.putExtra("SkydiveTypeID", logEntry.getSkydiveType().getId());
                }
                startActivityForResult(intent, ACTIVITY_SKYDIVE_TYPE_SELECT);
            }
        };
        locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), LocationSelectListActivity.class);
                if (logEntry.getLocation() != null) {
                    intent.putExtra("LocationID", logEntry.getLocation().getId());
                }
                startActivityForResult(intent, ACTIVITY_LOCATION_SELECT);
            }
        };
        notesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes go out under Notes, and onActivityResult reads the edited text back
                // under the same key.
                Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), NotesEditActivity.class);
                intent.putExtra("Notes", logEntry.getNotes());
                intent.putExtra("Theme", true);
                startActivityForResult(intent, ACTIVITY_NOTES);
            }
        };
        signaturePreviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialogTheme));
                builder.setIcon(R.drawable.photoIcon);
                // The signature is assumed non-null here. The photo is only reachable while
                // refreshViews shows the signature layout, which it hides when there is no
                // signature.
                builder.setTitle(logEntry.getSignature().getLicense());

                ImageView signatureView = new ImageView(LogEntryEditFragment.this.getActivity());
                // Sets a white background behind the signature image in the dialog.
                signatureView.setBackgroundColor(Color.WHITE);

                // Loaded at full-screen size here, while refreshViews loads the same file bounded
                // to 200 by 200 for the preview.
                imageLoader.loadBitmapFullScreen(logEntry.getSignature().getFilename(), signatureView);
                signatureView.setAdjustViewBounds(true);
                builder.setView(signatureView);

                // Close has no listener, so it only dismisses the dialog.
                builder.setNegativeButton(R.string.close, null);
                builder.create().show();
            }
        };

        diagramClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the selection makes the diagram result add a new attachment instead of
                // overwriting whichever tile was tapped last.
                selectedImage = null;

                Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), LogEntryDiagramActivity.class);

                startActivityForResult(intent, ACTIVITY_DIAGRAM);
            }
        };

        addPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restricted to still images. The picked uri arrives in onPhotoPicked, or null if
                // the picker is closed without a choice.
                photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            }
        };

        imageTileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the PhotoAttachment that refreshImageGrid stored on the tile. It is
                // kept in selectedImage so the result branch knows which attachment to rename or
                // remove.
                selectedImage = (PhotoAttachment) view.getTag();
                if (selectedImage.getImageType() == ImageType.Diagram) {
                    Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), LogEntryDiagramActivity.class);
                    // DiagramFilename is passed only here. The addDiagram button starts the same
                    // activity without it.
                    intent.putExtra("DiagramFilename", selectedImage.getFilename());
                    startActivityForResult(intent, ACTIVITY_DIAGRAM);
                } else {
                    Intent intent = new Intent(LogEntryEditFragment.this.getActivity(), LogEntryPhotoActivity.class);
                    intent.putExtra("Photo", selectedImage.getFilename());
                    startActivityForResult(intent, ACTIVITY_JUMP_PHOTO_VIEW);
                }
            }
        };
    }

    private void onDateClick(View button) {
        showDatePicker();
    }

    private void onGearClick(View button) {
        Intent intent = new Intent(getActivity(), GearListSelectActivity.class);
        // The current rig ids go out as a Serializable list, and the chosen ids come back under
        // the same RigIDs key for setRigs.
        intent.putExtra("RigIDs", (Serializable) buildRigIds());
        startActivityForResult(intent, ACTIVITY_RIG_SELECT);
    }

    private void onPhotoPicked(Uri uri) {
        // The picked uri is wrapped as an OK result so it goes through the same handler as the
        // other request codes; a closed picker (no uri) is a cancelled result.
        onActivityResult(ACTIVITY_JUMP_PHOTO_SELECT, uri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().setData(uri));
    }

    private void updateImagesIfEmpty() {
        // Acts only while the adapter has no tile size yet. refreshImageGrid then takes the size
        // from the grid itself. The getView check keeps it from rebuilding tiles when the fragment
        // has no view.
        if (imageGridAdapter.getImageSize() == 0) {
            imageGridAdapter.setImageSize(imageGridAdapter.getImageSize());
            if (getView() != null) {
                refreshImageGrid();
            }
        }
    }

    /**
     * The No button of the save dialog. It exits through onExitChoice without saving.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        onExitChoice(true);
    }

    /**
     * Cancel tells the host ACTION_CLOSE_NO_SAVE and clears pendingAction, so the next exit
     * attempt asks again.
     */
    private void onDiscardCancelled(DialogInterface dialog, int which) {
        onExitChoice(false);
    }

    /**
     * Yes saves first, so the entry is stored before onExitChoice can pop the fragment.
     */
    private void onSaveAndExit(DialogInterface dialog, int which) {
        saveEntry();
        onExitChoice(true);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Presence of the key, not its value, sets hasId. A stored id of 0 written by saveState
        // still counts as an existing entry.
        logEntryId = savedInstanceState.getInt(KEY_LOG_ENTRY, 0);
        hasId = savedInstanceState.containsKey(KEY_LOG_ENTRY);
        isCopy = savedInstanceState.containsKey(KEY_LOG_ENTRY_COPY);
        isSaved = savedInstanceState.containsKey(KEY_LOG_ENTRY_SAVED);
        // Precedence example: a bundle from saveState always has KEY_LOG_ENTRY_SAVED, so after
        // rotation the parked entry wins even when KEY_LOG_ENTRY is also present. Only if the
        // parked copy is null does findJump reload the stored row by id.
        isUpdated = savedInstanceState.containsKey(KEY_LOG_ENTRY_UPDATED);

        // A snapshot lost with the process (null) falls back to the next source.
        if (isSaved && ((SkydiveApplication) getActivity().getApplication()).getParkedJump() != null) {
            logEntry = ((SkydiveApplication) getActivity().getApplication()).getParkedJump();
        } else if (hasId) {
            logEntry = logEntryRepository.findJump(logEntryId);
        } else if (isCopy) {
            // Reached only when no id is present, so a copy starts from createNextJump and is
            // later inserted as a new row.
            logEntry = logEntryRepository.createNextJump();
        } else {
            // A brand-new entry goes through initJump before any view reads it.
            logEntry = new LogEntry2();
            logEntryRepository.initJump(logEntry);
        }
        // Cleared so the flag describes only the bundle just read. saveState sets it again on the
        // next save.
        isSaved = false;
    }

    /**
     * Implemented by the host activity, which onAttach checks. It receives
     * REQUEST_CLOSE_FROM_SAVE, REQUEST_CLOSE_FROM_EDIT or ACTION_CLOSE_NO_SAVE.
     */
    public interface OnRequestReplyListener {
        void onRequestReply(int requestCode);
    }

    /**
     * onCreate reads these arguments only on tablets. On other devices it reads the activity's
     * intent extras instead.
     */
    public static LogEntryEditFragment newInstance(Bundle args) {
        LogEntryEditFragment fragment = new LogEntryEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Form fields are copied in first so typed numbers are stored. hasId decides between update
     * and insert.
     */
    private void saveEntry() {
        readFieldsIntoEntry();

        if (hasId) {
            logEntryRepository.update(logEntry);
        } else {
            logEntryRepository.insert(logEntry);
        }

        // The file manager's unused-image cleanup runs after every save, whether it inserted or
        // updated.
        fileHelper.deleteUnusedImages();
    }

    private void onExitChoice(Boolean exit) {
        // With exit true, a close started by confirmExit finishes here, while one started by
        // canExitWithoutPrompt goes back to the host and clears the pending state. closeActivity
        // does not reset pendingAction.
        if (exit) {
            if (pendingAction == REQUEST_CLOSE_FROM_SAVE) {
                closeActivity();
            } else if (pendingAction == REQUEST_CLOSE_FROM_EDIT) {
                replyListener.onRequestReply(REQUEST_CLOSE_FROM_EDIT);
                pendingAction = 0;
            }
        } else {
            replyListener.onRequestReply(ACTION_CLOSE_NO_SAVE);
            pendingAction = 0;
        }
    }

    private void showDatePicker() {
        // Calendar months are zero-based, as DatePickerDialog expects, so the three fields pass
        // through unchanged.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(logEntry.getDate());

        DatePickerDialog dialog = new DatePickerDialog(
                new ContextThemeWrapper(LogEntryEditFragment.this.getActivity(), R.style.dialogTheme),
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    /**
     * Builds the delete confirmation shown from the menu. Yes goes to deleteListener, and No only
     * dismisses.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LogEntryEditFragment.this.getActivity(), R.style.dialogTheme));
        builder.setMessage(R.string.deleteConfirm);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.deleteLogEntry);
        builder.setPositiveButton(R.string.yes, deleteListener);
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * The value shown and the value written by setJumpNumber are both the entry's jump number.
     */
    private void showJumpNumberDialog() {
        JumpNumberDialog dialog = new JumpNumberDialog(
                new ContextThemeWrapper(LogEntryEditFragment.this.getActivity(), R.style.dialogTheme),
                R.string.jumpNumberTitle,
                logEntry.getJumpNumber(),
                jumpNumberSetListener
        );
        dialog.show();
    }

    /**
     * Offers three answers. Yes saves and exits, No exits without saving, and Cancel stays and
     * reports ACTION_CLOSE_NO_SAVE. All three run through onExitChoice, which reads pendingAction.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LogEntryEditFragment.this.getActivity(), R.style.dialogTheme));
        builder.setMessage(R.string.saveChangesConfirm);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.saveChanges);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> onSaveAndExit(dialog, which));
        builder.setNeutralButton(R.string.no, (dialog, which) -> onDiscardConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onDiscardCancelled(dialog, which));
        builder.create().show();
    }

    private void setAircraftId(int aircraftId) {
        // Stored without touching the views. The refreshViews call in onResume shows the new name
        // once the picker has closed.
        logEntry.setAircraft(aircraftRepository.findById(aircraftId));
    }

    /**
     * The date label is updated at once here, because a date pick happens inside the fragment and
     * no onResume follows.
     */
    private void setDate(Date date) {
        logEntry.setDate(date);
        ((TextView) LogEntryEditFragment.this.getView().findViewById(R.id.date)).setText(
                FormatUtils.formatDate(LogEntryEditFragment.this.getActivity(), logEntry.getDate())
        );
    }

    private void refreshViews() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(getActivity().findViewById(R.id.toolbar));
        String title;
        // An entry with an id shows the edit title. A new or copied entry shows the new-entry
        // title.
        if (hasId) {
            title = getResources().getString(R.string.editLogEntryTitle);
        } else {
            title = getResources().getString(R.string.newLogEntryTitle);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        ((TextView) getView().findViewById(R.id.jumpNumber)).setText(
                FormatUtils.formatInt(logEntry.getJumpNumber())
        );
        ((TextView) getView().findViewById(R.id.date)).setText(
                FormatUtils.formatDate(getActivity(), logEntry.getDate())
        );
        ((TextView) getView().findViewById(R.id.skydiveType)).setText(
                logEntry.getSkydiveType() == null ? "" : logEntry.getSkydiveType().getName()
        );
        ((TextView) getView().findViewById(R.id.location)).setText(
                logEntry.getLocation() == null ? "" : logEntry.getLocation().getName()
        );
        ((TextView) getView().findViewById(R.id.aircraft)).setText(
                logEntry.getAircraft() == null ? "" : logEntry.getAircraft().getName()
        );
        ((TextView) getView().findViewById(R.id.gear)).setText(
                buildRigNames()
        );
        // The number fields are written only when a value exists, so a null leaves the field's
        // current text.
        if (logEntry.getExitAltitude() != null) {
            ((EditText) getView().findViewById(R.id.maxAltitude)).setText(
                    FormatUtils.formatInt(logEntry.getExitAltitude())
            );
        }
        // The field ids do not follow the getter names. Deployment altitude goes to exitAltitude,
        // freefall seconds to openAltitude, and distance to target to landingAltitude.
        // readFieldsIntoEntry and hasUnsavedChanges use the same pairing.
        if (logEntry.getDeploymentAltitude() != null) {
            ((EditText) getView().findViewById(R.id.exitAltitude)).setText(
                    FormatUtils.formatInt(logEntry.getDeploymentAltitude())
            );
        }
        if (logEntry.getFreefallSeconds() != null) {
            ((EditText) getView().findViewById(R.id.openAltitude)).setText(
                    FormatUtils.formatInt(logEntry.getFreefallSeconds())
            );
        }
        if (logEntry.getDistanceToTarget() != null) {
            ((EditText) getView().findViewById(R.id.landingAltitude)).setText(
                    FormatUtils.formatInt(logEntry.getDistanceToTarget())
            );
        }

        ((CheckBox) getView().findViewById(R.id.solo)).setChecked(logEntry.isCutaway());
        ((TextView) getView().findViewById(R.id.notes)).setText(logEntry.getNotes());

        // Hiding the instructor block when there is no signature also hides instructorPhoto, whose
        // click listener reads the signature.
        View instructorView = getView().findViewById(R.id.instructorLayout);
        if (logEntry.getSignature() == null) {
            instructorView.setVisibility(View.GONE);
        } else {
            instructorView.setVisibility(View.VISIBLE);
            ImageView signatureView = getView().findViewById(R.id.instructorPhoto);
            // The preview is bounded to 200 by 200 pixels.
            imageLoader.loadBitmap(logEntry.getSignature().getFilename(), signatureView, new Point(200, 200));

            ((TextView) getView().findViewById(R.id.instructorName)).setText(logEntry.getSignature().getLicense());
        }
    }

    private void setJumpNumber(int jumpNumber) {
        // The jump number label is updated at once, since the dialog returns inside the fragment
        // without an onResume.
        logEntry.setJumpNumber(jumpNumber);
        ((TextView) LogEntryEditFragment.this.getView().findViewById(R.id.jumpNumber)).setText(
                FormatUtils.formatInt(logEntry.getJumpNumber())
        );
    }

    private void setLocationId(int locationId) {
        // Like the other pickers, this only stores the result. onResume redraws the label
        // afterwards.
        logEntry.setLocation(locationRepository.findById(locationId));
    }

    private void setNotes(String notes) {
        // The notes text is shown by the next refreshViews in onResume.
        logEntry.setNotes(notes);
    }

    /**
     * Replaces the whole rig list. The rigs list holds Rig objects, which buildRigNames and
     * buildRigIds cast back.
     */
    private void setRigs(List rigIds) {
        // Clearing and then adding keeps the same list object that buildRigNames and buildRigIds
        // read. The rigs keep the order findRigsByIds returns.
        logEntry.getRigs().clear();
        logEntry.getRigs().addAll(rigRepository.findRigsByIds(rigIds));
    }

    private void setSkydiveTypeId(int skydiveTypeId) {
        logEntry.setSkydiveType(skydiveTypeRepository.findTypeById(skydiveTypeId));
    }

    /**
     * Compares only the four number fields (exit and deployment altitude, freefall seconds,
     * distance to target) and the cutaway box. A field counts only when the entry already holds a
     * value. Picker-driven fields are tracked through isUpdated instead.
     */
    private boolean hasUnsavedChanges() {
        String value = ((EditText) getView().findViewById(R.id.maxAltitude)).getText().toString();

        // Example: an entry with exit altitude 4000 and maxAltitude showing 3500 returns true at
        // once. If the entry's exit altitude is null, whatever was typed there is ignored.
        if ((logEntry.getExitAltitude() != null) && (!logEntry.getExitAltitude().equals(FormatUtils.parseInt(value)))) {
            return true;
        }

        value = ((EditText) getView().findViewById(R.id.exitAltitude)).getText().toString();

        if ((logEntry.getDeploymentAltitude() != null) && (!logEntry.getDeploymentAltitude().equals(FormatUtils.parseInt(value)))) {
            return true;
        }

        value = ((EditText) getView().findViewById(R.id.openAltitude)).getText().toString();
        if ((logEntry.getFreefallSeconds() != null) && (!logEntry.getFreefallSeconds().equals(FormatUtils.parseInt(value)))) {
            return true;
        }

        value = ((EditText) getView().findViewById(R.id.landingAltitude)).getText().toString();
        if ((logEntry.getDistanceToTarget() != null) && (!logEntry.getDistanceToTarget().equals(FormatUtils.parseInt(value)))) {
            return true;
        }

        CheckBox cutawayCheckbox = getView().findViewById(R.id.solo);
        // True exactly when the stored flag and the box differ. For a stored true and an unchecked
        // box, !true is false, which equals false, so the result is true.
        if (!logEntry.isCutaway() == cutawayCheckbox.isChecked()) {
            return true;
        }

        return false;
    }

    private void closeActivity() {
        // The host is told first, then the fragment leaves the back stack.
        replyListener.onRequestReply(REQUEST_CLOSE_FROM_SAVE);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Only the four number fields and the cutaway box live solely in the form; every other field
     * is written to the entry as soon as it is picked.
     */
    private void readFieldsIntoEntry() {
        // Reads through getView, so it needs the fragment's view. onPause and saveEntry both call
        // it while the view exists. All four numbers are overwritten with whatever
        // FormatUtils.parseInt makes of the current text.
        String value = ((EditText) getView().findViewById(R.id.maxAltitude)).getText().toString();
        logEntry.setExitAltitude(FormatUtils.parseInt(value));
        value = ((EditText) getView().findViewById(R.id.exitAltitude)).getText().toString();
        logEntry.setDeploymentAltitude(FormatUtils.parseInt(value));
        value = ((EditText) getView().findViewById(R.id.openAltitude)).getText().toString();
        logEntry.setFreefallSeconds(FormatUtils.parseInt(value));
        value = ((EditText) getView().findViewById(R.id.landingAltitude)).getText().toString();
        logEntry.setDistanceToTarget(FormatUtils.parseInt(value));

        final CheckBox cutawayCheckbox = getView().findViewById(R.id.solo);
        logEntry.setCutaway(cutawayCheckbox.isChecked());
    }

    private void deleteAndClose() {
        // Deletes the stored entry, then closes with REQUEST_CLOSE_FROM_SAVE, the same code a save
        // reports.
        logEntryRepository.delete(logEntry);
        closeActivity();
    }

    /**
     * With no skydive type, or a type without a profile, the Horizontal profile is used. Altitudes
     * are read from the form in the entry's altitude unit, and the seconds are written into the
     * freefall field.
     */
    private void recalculateTotal() {
        EditText exitAltitudeInput = getView().findViewById(R.id.maxAltitude);
        EditText deploymentAltitudeInput = getView().findViewById(R.id.exitAltitude);
        FreefallProfile profile = logEntry.getSkydiveType() == null || logEntry.getSkydiveType().getFreefallProfile() == null
                ? FreefallProfile.Horizontal :
                logEntry.getSkydiveType().getFreefallProfile();
        DistanceUnit altitudeDisplayUnit = logEntry.getAltitudeUnit();
        // The inputs are the maxAltitude and exitAltitude texts as typed, not the entry's values,
        // so unsaved edits count. The result replaces the openAltitude text, which
        // readFieldsIntoEntry later stores as freefall seconds.
        int freefallSeconds = FreefallCalculator.estimateFallTime(
                profile,
                FormatUtils.parseInt(exitAltitudeInput.getText().toString()),
                FormatUtils.parseInt(deploymentAltitudeInput.getText().toString()),
                altitudeDisplayUnit
        );
        ((TextView)getView().findViewById(R.id.openAltitude)).setText(String.valueOf(freefallSeconds));
    }

    private String buildRigNames() {
        StringBuilder names = new StringBuilder();
        // Example: rigs named Main and Spare give "Main, Spare". No separator follows the last
        // name, and no rigs give an empty string.
        for (int i = 0; i < logEntry.getRigs().size(); i++) {
            names.append(((Rig) logEntry.getRigs().get(i)).getName());
            if (i < logEntry.getRigs().size() - 1) {
                names.append(", ");
            }
        }
        return names.toString();
    }

    /**
     * Ids come back in the same order as the rigs.
     */
    private List buildRigIds() {
        List rigIds = new ArrayList();
        for (int i = 0; i < logEntry.getRigs().size(); i++) {
            rigIds.add(((Rig) logEntry.getRigs().get(i)).getId());
        }

        return rigIds;
    }

    /**
     * Rebuilds every tile from the entry's image list. Tiles are created here by hand rather than
     * by attaching the adapter to the grid.
     */
    private void refreshImageGrid() {
        // setItems comes first so getCount and getItem below see the current images.
        imageGridAdapter.setItems(logEntry.getImages());

        ImageGrid photoGrid = getActivity().findViewById(R.id.imageGrid);
        // Cleared first so each refresh rebuilds the tiles instead of appending duplicates.
        photoGrid.removeAllViews();

        // The tile size comes from the grid, which is why updateImagesIfEmpty waits for a layout
        // pass.
        imageGridAdapter.setImageSize(photoGrid.getImageSize());
        for (int i = 0; i < imageGridAdapter.getCount(); i++) {
            ImageView image = (ImageView) imageGridAdapter.getView(i, null, photoGrid);
            // The tag is how imageTileClickListener finds the attachment behind a tile.
            image.setTag(imageGridAdapter.getItem(i));
            image.setOnClickListener(imageTileClickListener);

            photoGrid.addView(image);
        }
    }

    /**
     * Runs from onCreateView on the freshly inflated root, so views are looked up there rather
     * than through getView, which is still null. The three altitude labels get the entry's
     * altitude unit name as the first MessageFormat argument, so logEntry must already be loaded;
     * onCreate does this before the view is created.
     */
    private void bindViews(View rootView) {
        rootView.findViewById(R.id.jumpNumber).setOnClickListener(jumpNumberClickListener);
        rootView.findViewById(R.id.date).setOnClickListener(dateClickListener);
        rootView.findViewById(R.id.location).setOnClickListener(locationClickListener);
        rootView.findViewById(R.id.aircraft).setOnClickListener(aircraftClickListener);
        rootView.findViewById(R.id.gear).setOnClickListener(gearClickListener);
        rootView.findViewById(R.id.skydiveType).setOnClickListener(skydiveTypeClickListener);
        ((TextView)rootView.findViewById(R.id.maxAltitudeLabel))
                .setText((MessageFormat.format(
                                getString(R.string.maxAltitudeFormat),
                                getString(logEntry.getAltitudeUnit().getResourceId())
                        )
                ));
        ((TextView)rootView.findViewById(R.id.exitAltitudeLabel))
                .setText((MessageFormat.format(
                                getString(R.string.exitAltitudeFormat),
                                getString(logEntry.getAltitudeUnit().getResourceId())
                        )
                ));
        ((TextView)rootView.findViewById(R.id.landingAltitudeLabel))
                .setText((MessageFormat.format(
                                getString(R.string.landingAltitudeFormat),
                                getString(logEntry.getAltitudeUnit().getResourceId())
                        )
                ));
        rootView.findViewById(R.id.notes).setOnClickListener(notesClickListener);
        rootView.findViewById(R.id.calculate).setOnClickListener(calculateClickListener);
        rootView.findViewById(R.id.instructorPhoto).setOnClickListener(signaturePreviewClickListener);
        rootView.findViewById(R.id.addPhoto).setOnClickListener(addPhotoClickListener);
        rootView.findViewById(R.id.addDiagram).setOnClickListener(diagramClickListener);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteAndClose();
    }

    private void onCalculateClick(View v) {
        recalculateTotal();
    }

    private void onJumpNumberSet(JumpNumberDialog dialog, int jumpNumber) {
        setJumpNumber(jumpNumber);
    }

    private void onJumpNumberClick(View v) {
        showJumpNumberDialog();
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set keeps the current time of day and replaces only the date. The month arrives
        // zero-based from the picker, so March 5 comes as year, 2, 5.
        calendar.set(year, month, day);
        LogEntryEditFragment.this.setDate(calendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // l1 saves and then closes, and i1 opens the delete confirmation. Any other id goes to the
        // default handling.
        if (id == R.id.l1) {
            saveEntry();
            closeActivity();
            return true;
        } else if (id == R.id.i1) {
            showDiscardDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    void confirmExit() {
        // Only the first call opens the save prompt. Once pendingAction is set, a repeat call
        // closes straight away. A new entry with nothing typed still gets the prompt, because
        // !hasId is true.
        if (pendingAction == 0) {
            pendingAction = REQUEST_CLOSE_FROM_SAVE;

            if (isUpdated || hasUnsavedChanges() || !hasId) {
                showSaveDialog();
                return;
            }
        }
        closeActivity();
    }

    Boolean canExitWithoutPrompt() {
        // Returns false while the dialog is up. The user's answer reaches the host later through
        // onRequestReply with REQUEST_CLOSE_FROM_EDIT or ACTION_CLOSE_NO_SAVE.
        if (isUpdated || hasUnsavedChanges() || !hasId) {
            pendingAction = REQUEST_CLOSE_FROM_EDIT;
            showSaveDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Form changes are folded into isUpdated before the form is copied into the entry. After
        // the copy, form and entry agree and hasUnsavedChanges would return false.
        isUpdated = isUpdated || hasUnsavedChanges();
        readFieldsIntoEntry();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // if the layout is complete, and nothing has been loaded yet...
        ImageGrid imageGrid = getActivity().findViewById(R.id.imageGrid);
        // The grid is looked up through the activity, so this is null when the current layout has
        // no grid.
        if (imageGrid != null) {
            // one listener for the fragment, so a later resume does not add a second one
            imageGrid.getViewTreeObserver().removeOnGlobalLayoutListener(gridLayoutListener);
            imageGrid.getViewTreeObserver().addOnGlobalLayoutListener(gridLayoutListener);
        }

        if (!FragmentTransactions.isTablet(getActivity()) && (getActivity().findViewById(R.id.editContainer) == null)) {
            // not on a tablet and the edit container is missing, so hide this fragment's view
            getView().setVisibility(View.GONE);
        } else {
            // The grid is rebuilt here only once a tile size is known. Until then the layout
            // listener does the first build.
            if (imageGridAdapter.getImageSize() > 0) {
                refreshImageGrid();
            }
            refreshViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    void restoreAndRefresh(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        refreshViews();
        refreshImageGrid();
    }

    Bundle saveState(Bundle outState) {
        ((SkydiveApplication)getActivity().getApplication()).setParkedJump(logEntry);
        // Always set, so a restore from this bundle always tries the parked entry first.
        outState.putBoolean(KEY_LOG_ENTRY_SAVED, true);

        if (hasId) {
            outState.putInt(KEY_LOG_ENTRY, logEntryId);
        }

        if (isUpdated) {
            outState.putBoolean(KEY_LOG_ENTRY_UPDATED, true);
        }

        return outState;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result marks the entry as changed, including a photo pick, a deletion, or a
        // picker answer that the branches below ignore.
        if (resultCode == Activity.RESULT_OK) {
            isUpdated = true;
        }

        if ((requestCode == ACTIVITY_SKYDIVE_TYPE_SELECT) && (resultCode == Activity.RESULT_OK) && data.hasExtra("SkydiveTypeID")) {
            // The hasExtra checks mean the -1 defaults are not used in these three branches.
            setSkydiveTypeId(data.getIntExtra("SkydiveTypeID", -1));
        } else if ((requestCode == ACTIVITY_LOCATION_SELECT) && (resultCode == Activity.RESULT_OK) && data.hasExtra("LocationID")) {
            setLocationId(data.getIntExtra("LocationID", -1));
        } else if ((requestCode == ACTIVITY_AIRCRAFT_SELECT) && (resultCode == Activity.RESULT_OK) && data.hasExtra("AircraftID")) {
            setAircraftId(data.getIntExtra("AircraftID", -1));
        } else if ((requestCode == ACTIVITY_RIG_SELECT) && (resultCode == Activity.RESULT_OK)) {
            // The ids come back as a Serializable list under the key onGearClick sent.
            setRigs((List) data.getSerializableExtra("RigIDs"));
        } else if ((requestCode == ACTIVITY_NOTES) && (resultCode == Activity.RESULT_OK)) {
            setNotes(data.getStringExtra("Notes"));
        } else if ((requestCode == ACTIVITY_DIAGRAM) && (resultCode == Activity.RESULT_OK)) {
            String filename = data.getStringExtra("DiagramFilename");
            boolean isDelete = data.getBooleanExtra("DiagramDelete", false);

            // selectedImage is null after the addDiagram button, so in that case a delete changes
            // nothing and a save adds a new attachment below.
            if (isDelete && (selectedImage != null)) {
                logEntry.getImages().remove(selectedImage);
            }

            if (!isDelete && (selectedImage != null)) {
                selectedImage.setFilename(filename);
                // The md5 is the filename with ".jpg" removed; "jump12.jpg" becomes "jump12".
                // Every occurrence of ".jpg" is removed, not just a trailing one.
                selectedImage.setMd5(filename.replace(".jpg", ""));
            }

            if (!isDelete && (selectedImage == null)) {
                PhotoAttachment newAttachment = new PhotoAttachment();
                newAttachment.setFilename(filename);
                newAttachment.setMd5(filename.replace(".jpg", ""));
                newAttachment.setImageType(ImageType.Diagram);
                logEntry.getImages().add(newAttachment);
            }

            // Every diagram outcome rebuilds the grid, so a renamed, removed or added tile shows
            // at once.
            refreshImageGrid();
        } else if ((requestCode == ACTIVITY_JUMP_PHOTO_VIEW) && (resultCode == Activity.RESULT_OK)) {
            boolean isDelete = data.getBooleanExtra("PhotoDelete", false);

            // Only the tapped photo is removed. Without PhotoDelete the entry is left as it was.
            if (isDelete && (selectedImage != null)) {
                logEntry.getImages().remove(selectedImage);
            }

            refreshImageGrid();
        } else if ((requestCode == ACTIVITY_JUMP_PHOTO_SELECT) && (resultCode == Activity.RESULT_OK)) {
            Uri uri = data.getData();
            File imagePath = fileHelper.importImage(uri);
            // A failed import shows a toast and returns before the grid refresh. isUpdated has
            // already been set above.
            if (imagePath == null) {
                Toast.makeText(getActivity(), getString(R.string.photoImportFailed), Toast.LENGTH_LONG).show();
                return;
            }

            if (imagePath.getName() != null) {
                PhotoAttachment photo = new PhotoAttachment();
                photo.setImageType(ImageType.Photo);
                photo.setFilename(imagePath.getName());
                // The md5 is derived the same way as for diagrams, by removing ".jpg" from the
                // file name.
                photo.setMd5(imagePath.getName().replace(".jpg", ""));

                logEntry.getImages().add(photo);
            }
            refreshImageGrid();
        }
    }

    //region Android Lifecycle Handlers
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registered while attaching, before the fragment reaches the created state, as the
        // activity-result API requires. addPhotoClickListener uses the launcher later.
        photoPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            result -> LogEntryEditFragment.this.onPhotoPicked(result)
        );

        try {
            // The host must implement OnRequestReplyListener. The rethrown ClassCastException
            // names the activity so the cause is visible.
            replyListener = (OnRequestReplyListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onRequestReplyListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data-access and file objects are rebuilt on every create. The adapter is created
        // only when it is still null.
        logEntryRepository = new JumpDao(getActivity());
        locationRepository = new LocationDao(getActivity());
        aircraftRepository = new AircraftDao(getActivity());
        rigRepository = new RigRepository(getActivity());
        skydiveTypeRepository = new SkydiveTypeDao(getActivity());
        imageLoader = new ImageLoader(getActivity());
        fileHelper = new LogbookFileManager(getActivity());

        if (imageGridAdapter == null) {
            imageGridAdapter = new ImageGridAdapter(getActivity());
        }

        // The source is the saved instance state after recreation. Otherwise it is the fragment
        // arguments on tablets, or the activity's intent extras on other devices.
        Bundle arguments = savedInstanceState;
        if (savedInstanceState == null) {
            if (FragmentTransactions.isTablet(getActivity())) {
                arguments = getArguments();
            } else {
                arguments = getActivity().getIntent().getExtras();
            }
        }
        restoreState(arguments);

        // Set that we provide menu items for this fragment
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu c is added only for an entry with an id, and menu f is added every time.
        if (hasId) {
            inflater.inflate(R.menu.c, menu);
        }
        inflater.inflate(R.menu.f, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, and the container only supplies layout
        // parameters.
        View rootView = inflater.inflate(R.layout.logEntryEdit, container, false);

        bindViews(rootView);
        return rootView;
    }
    //endregion
}
