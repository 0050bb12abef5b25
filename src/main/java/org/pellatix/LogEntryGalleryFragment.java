package org.pellatix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;


import app.logbook.ImageType;
import app.logbook.LogEntry2;
import app.logbook.PhotoAttachment;
import app.logbook2.JumpDao;
import app.ui.ImageGridAdapter;

import org.skydiveapplibrary.ui.GalleryGridView;

/**
 * Shows a gallery of the photos and diagrams attached to log entries.
 */
@SuppressWarnings("unused")
public class LogEntryGalleryFragment extends Fragment {
    /**
     * Interface definition for callbacks to be invoked when a LogEntry is pressed
     */
    public interface LogEntryActionListener {
        /**
         * Called when a jump id is pressed
         * @param logEntryContent The bundle holding the log entry id
         */
        void onLogEntryAction(Bundle logEntryContent);
    }

    private LogEntryActionListener actionListener;
    private PhotoAttachment selectedImage;
    private JumpDao logEntryRepository;
    private ImageGridAdapter photoAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener gridLayoutListener;
    /**
     * Keeps the tapped attachment so onActivityResult can act on it after the viewer returns.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectedImage = photoAdapter.getItem(position);

            // Diagrams use request code 4 and photos code 6; onActivityResult branches on the same
            // codes, so change both places together.
            if (selectedImage.getImageType() == ImageType.Diagram) {
                Intent launchIntent = new Intent(LogEntryGalleryFragment.this.getActivity(), LogEntryDiagramActivity.class);

                // A rename comes back under the same extra.
                launchIntent.putExtra("DiagramFilename", selectedImage.getFilename());
                launchIntent.putExtra("ShowGoToLogEntry", true);

                startActivityForResult(launchIntent, 4);
            } else {
                Intent launchIntent = new Intent(LogEntryGalleryFragment.this.getActivity(), LogEntryPhotoActivity.class);

                launchIntent.putExtra("Photo", selectedImage.getFilename());
                launchIntent.putExtra("ShowGoToLogEntry", true);

                startActivityForResult(launchIntent, 6);
            }
        }
    };

    // Handle the result of launching the diagram or photo activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Delete and rename never both run for one result, because rename requires DiagramDelete
        // to be false.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            String diagramName = data.getStringExtra("DiagramFilename");
            boolean deleteDiagram = data.getBooleanExtra("DiagramDelete", false);
            boolean showEntry = data.getBooleanExtra("ShowGoToLogEntry", false);

            // Only asks for confirmation; the attachment is removed in onDeleteConfirmed.
            if (deleteDiagram && selectedImage != null) {
                showDeleteDialog();
            }
            if (!deleteDiagram && selectedImage != null && diagramName != null) {
                renameSelectedDiagram(diagramName);
            }

            if (showEntry && selectedImage != null) {
                Bundle content = new Bundle();
                // The parent entry is the image's getLogEntryId, the id findJump takes.
                content.putInt("LogEntryID", selectedImage.getLogEntryId());
                actionListener.onLogEntryAction(content);
            }
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            boolean deletePhoto = data.getBooleanExtra("PhotoDelete", false);
            boolean showEntry = data.getBooleanExtra("ShowGoToLogEntry", false);

            if (deletePhoto && selectedImage != null) {
                showDeleteDialog();
            }

            if (showEntry && selectedImage != null) {
                Bundle content = new Bundle();
                content.putInt("LogEntryID", selectedImage.getLogEntryId());
                actionListener.onLogEntryAction(content);
            }
        }
    }

    /**
     * Store the activity for callbacks
     * @param activity The activity attaching to get callbacks
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement LogEntryActionListener; any other host fails here
            // at attach time.
            actionListener = (LogEntryActionListener) activity;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEntryRepository = new JumpDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment, container, false);
    }

    // A listener to update the image size on the first layout pass
    private void setupGridIfNeeded(GalleryGridView grid) {
        // Runs on every layout pass, but only the first pass with no adapter builds the grid, once
        // the grid can report its image size.
        if (photoAdapter == null) {
            setupGrid(grid);
        }
    }

    // Delete the selected attachment once the user confirms
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        removeSelectedImage();
    }

    // Update the photo adapter
    private void refreshPhotoAdapter() {
        photoAdapter.setItems(logEntryRepository.loadAllImages());
    }

    // Update the selected log entry with a new recently renamed filename
    private void renameSelectedDiagram(String diagramName) {
        LogEntry2 entry = logEntryRepository.findJump(selectedImage.getLogEntryId());
        List<PhotoAttachment> attachments = entry.getImages();

        // Only the first attachment with the same md5 changes. The md5 drops ".jpg", so
        // "a.jpg" becomes filename "a.jpg" and md5 "a". With no match, the entry is saved
        // unchanged.
        for (int i = 0; i < entry.getImages().size(); i++) {
            if (attachments.get(i).getMd5().equals(selectedImage.getMd5())) {
                attachments.get(i).setFilename(diagramName);
                attachments.get(i).setMd5(diagramName.replace(".jpg",""));
                break;
            }
        }

        logEntryRepository.update(entry);
        refreshPhotoAdapter();
    }

    /**
     * Removes the attachment the user confirmed, then saves the entry and reloads the grid.
     */
    private void removeSelectedImage() {
        LogEntry2 entry = logEntryRepository.findJump(selectedImage.getLogEntryId());
        List<PhotoAttachment> attachments = entry.getImages();

        // The break stops after the first match, since remove shifts later indices down.
        for (int i = 0; i < entry.getImages().size(); i++) {
            if (attachments.get(i).getMd5().equals(selectedImage.getMd5())) {
                attachments.remove(i);
                break;
            }
        }

        logEntryRepository.update(entry);
        refreshPhotoAdapter();
    }

    // Initial setup of the grid view
    private void setupGrid(GalleryGridView photoGrid) {
        // The adapter and its image size are set only once; later calls just reload photos and
        // rebind.
        if (photoAdapter == null) {
            photoAdapter = new ImageGridAdapter(getActivity());
            photoAdapter.setImageSize(photoGrid.getImageSize());
        }

        photoAdapter.setItems(logEntryRepository.loadAllImages());
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(itemClickListener);
    }

    // Set notification for grid load
    @Override
    public void onResume() {
        super.onResume();

        // The grid is looked up in the host activity's views, not in the fragment's own view.
        final GalleryGridView photoGrid = getActivity().findViewById(R.id.gallery_grid);

        ViewTreeObserver viewTreeObserver = photoGrid.getViewTreeObserver();

        // register listener, in place of the one an earlier resume registered
        viewTreeObserver.removeOnGlobalLayoutListener(gridLayoutListener);
        gridLayoutListener = () -> setupGridIfNeeded(photoGrid);
        viewTreeObserver.addOnGlobalLayoutListener(gridLayoutListener);

        // If the adapter has already been set up, reload the images (jumps may have changed
        // meanwhile) and bind it to the grid!
        if (photoAdapter != null) {
            setupGrid(photoGrid);
        }
    }

    // Show a dialog to confirm delete
    private void showDeleteDialog() {
        Context context = new ContextThemeWrapper(getActivity(), R.style.dialog_theme);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.delete_title);
        // Only the positive button deletes; cancel just closes the dialog.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
