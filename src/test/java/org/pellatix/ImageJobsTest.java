/*
 * Robolectric tests of jump images: adding, redrawing, viewing and deleting diagrams and photos
 * from the jump editor and from the main screen's gallery, and the file rules under them. Screens
 * are driven by catching the intent an activity starts, building the target activity from it and
 * passing that activity's result code and intent back to the caller, so the caller's result
 * handling runs as it would on a device. Other checks call onActivityResult directly, with request
 * code 4 for diagrams and 6 for photos, to reach each result branch. LogbookFileManager and
 * JumpDao share the app's files and database, so each test can compare what the screens show with
 * the stored rows and image files.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.skydiveapplibrary.ui.GalleryGridView;

import app.csvimport.LogbookFileManager;
import app.logbook.ImageType;
import app.logbook.LogEntry2;
import app.logbook.PhotoAttachment;
import app.logbook2.JumpDao;
import app.logbook2.SettingsStore;
import app.ui.ImageGridAdapter;

/** Diagrams and photos on a jump and the gallery, and the result handling they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Both helpers use the same application context as the screens, so the rows and files they
     * read are the ones the activities wrote.
     */
    private final LogbookFileManager files = new LogbookFileManager(RuntimeEnvironment.getApplication());
    private final JumpDao jumps = new JumpDao(RuntimeEnvironment.getApplication());

    @Before
    public void decodeInline() {
        // AsyncTasks run on the calling thread, so image work finishes before the next assertion
        // instead of waiting on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes; later tests use the width to tell
     * which image a viewer shows.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // BigInteger drops leading zero bytes, so the %032x format pads the hash back to 32 hex
        // digits to match the stored MD5 strings.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void draw(View view) {
        // One down-move-up stroke from (20, 20) through (90, 140) to (180, 60), all stamped with
        // the same time, gives the diagram view something to save.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 90, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, 60, 0));
    }

    /** Picks a menu item on the screen the caller launched and hands its result back to the caller. */
    private static <T extends Activity> T answer(Activity caller, Intent launched, T screen, int menuItem) {
        shadowOf(screen).clickMenuItem(menuItem);
        // The launched intent is passed back as the request, so the caller's result handling sees
        // the request it sent; idling then runs any work the result queued.
        shadowOf(caller).receiveResult(launched, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static <T extends Activity> T open(Class<T> type, Intent launched) {
        // Fails early if the caller started a different screen than expected, before an activity
        // is built from that intent.
        assertEquals(type.getName(), launched.getComponent().getClassName());
        return Robolectric.buildActivity(type, launched).setup().visible().get();
    }

    private static View tile(ViewGroup grid, ImageType type) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Returns the first tile whose attached PhotoAttachment has this type, so when two
            // tiles share a type only the earlier one is reachable.
            if (((PhotoAttachment) grid.getChildAt(i).getTag()).getImageType() == type) return grid.getChildAt(i);
        }
        throw new AssertionError("no " + type + " tile");
    }

    private static List<String> tiles(ViewGroup grid) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            PhotoAttachment image = (PhotoAttachment) grid.getChildAt(i).getTag();
            // Each tile is described as "type md5 filename", for example "Diagram a1 a1.jpg", so
            // one list comparison checks order, names and hashes together.
            tiles.add(image.getImageType() + " " + image.getMd5() + " " + image.getFilename());
        }
        return tiles;
    }

    private static LogEntryEditActivity editor(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogEntryEditActivity.class).putExtras(extras);
        // setup runs create, start and resume; the idle lets work posted during startup finish
        // before the test reads any views.
        LogEntryEditActivity editor = Robolectric.buildActivity(LogEntryEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void pick(LogEntryEditActivity editor, File picked) {
        editor.findViewById(R.id.addPhoto).performClick();
        // The photo picker is never shown: its started intent is answered with RESULT_OK and the
        // file's Uri as data.
        Intent picker = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j4DiagramsAndPhotosOnAJump() throws Exception {
        // "LogEntryCopy" opens the editor on a new jump rather than on a stored one.
        LogEntryEditActivity editor = editor(new Intent().putExtra("LogEntryCopy", true));
        ViewGroup grid = editor.findViewById(R.id.imageGrid);

        editor.findViewById(R.id.addDiagram).performClick();
        Intent launched = shadowOf(editor).getNextStartedActivity();
        LogEntryDiagramActivity diagram = open(LogEntryDiagramActivity.class, launched);
        draw(diagram.findViewById(R.id.z));
        // Saving the drawing with menu item l1 hands the result to the editor, which adds one
        // tile.
        answer(editor, launched, diagram, R.id.l1);
        assertEquals(1, grid.getChildCount());

        editor.findViewById(R.id.addPhoto).performClick(); // a closed picker adds nothing and says nothing
        // A cancelled pick returns no data at all.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A Uri to a file that does not exist must show the import-failed toast and leave the grid
        // at one tile.
        pick(editor, new File(editor.getCacheDir(), "missing.png"));
        assertEquals(editor.getString(R.string.photoImportFailed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getChildCount());
        File photo = new File(editor.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(60, 40));
        pick(editor, photo);
        assertEquals(2, grid.getChildCount());

        // The image folder gets a file that no jump refers to; saving the jump must remove it.
        File stray = files.imageFile("stray.jpg");
        assertTrue(stray.createNewFile());
        shadowOf(editor).clickMenuItem(R.id.l1);
        List<PhotoAttachment> rows = jumps.loadAllImages();
        Set<ImageType> types = EnumSet.noneOf(ImageType.class);
        for (PhotoAttachment row : rows) {
            types.add(row.getImageType());
            // Every stored image is named after its content hash: the name is the md5 plus ".jpg",
            // and that md5 matches the file's bytes when hashed now.
            assertEquals(md5(files.imageFile(row.getFilename())), row.getMd5());
            assertEquals(row.getMd5() + ".jpg", row.getFilename());
        }
        // There are two rows and they cover every ImageType value: one diagram and one photo.
        assertEquals(EnumSet.allOf(ImageType.class), types);
        assertEquals(2, rows.size());
        assertFalse(stray.exists());

        // reopen the jump: an unchanged save returns nothing; delete the diagram; view and delete the photo
        editor = editor(new Intent().putExtra("LogEntryID", rows.get(0).getLogEntryId()));
        // The jump is reopened using the id stored on its first image row.
        grid = editor.findViewById(R.id.imageGrid);
        tile(grid, ImageType.Diagram).performClick();
        launched = shadowOf(editor).getNextStartedActivity();
        // Saving an unchanged diagram returns RESULT_CANCELED, so the grid keeps both tiles.
        assertEquals(Activity.RESULT_CANCELED,
                shadowOf(answer(editor, launched, open(LogEntryDiagramActivity.class, launched), R.id.l1)).getResultCode());
        assertEquals(2, grid.getChildCount());
        tile(grid, ImageType.Diagram).performClick();
        launched = shadowOf(editor).getNextStartedActivity();
        // Menu item i1 on the diagram screen makes the editor drop that diagram.
        answer(editor, launched, open(LogEntryDiagramActivity.class, launched), R.id.i1);
        assertEquals(1, grid.getChildCount());

        tile(grid, ImageType.Photo).performClick();
        launched = shadowOf(editor).getNextStartedActivity();
        LogEntryPhotoActivity viewer = open(LogEntryPhotoActivity.class, launched);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = viewer.findViewById(R.id.photoView);
        // The viewer decoded the 60 × 40 file written earlier, so its bitmap is 60 pixels wide.
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        answer(editor, launched, viewer, R.id.i1);
        assertEquals(0, grid.getChildCount());
        shadowOf(editor).clickMenuItem(R.id.l1);
        assertEquals(0, jumps.loadAllImages().size());
        // After saving, no rows remain and the image folder is empty; imageFile("x") is used only
        // to reach that folder.
        assertEquals(0, files.imageFile("x").getParentFile().list().length);
    }

    @Test
    public void failedImageMoveKeepsItsSource() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(30, 20));
        // A directory with a child now sits at the hash-named path that the import moves the file
        // to.
        files.imageFile(md5(picked) + ".jpg/x").mkdirs(); // a folder in the way of the move
        // The import therefore returns null, and the copy in the cache named tempFile.jpg is left
        // in place.
        assertNull(files.importImage(Uri.fromFile(picked)));
        assertTrue(files.cacheFile("tempFile.jpg").isFile());

        new SettingsStore(RuntimeEnvironment.getApplication()).setExternalStorage(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        files.deleteUnusedImages(); // external storage chosen but unavailable: nothing to clean
    }

    @Test
    public void diagramResultBranchesInTheEditor() {
        LogEntryEditActivity editor = editor(new Intent().putExtra("LogEntryCopy", true));
        // The edit fragment is looked up by its tag so results can be fed straight to its
        // onActivityResult.
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag("LogEntryEditTag");
        ViewGroup grid = editor.findViewById(R.id.imageGrid);
        View addDiagram = editor.findViewById(R.id.addDiagram);

        addDiagram.performClick(); // nothing selected: a name adds a diagram, a delete or cancel changes nothing
        // Request code 4 carries diagram results; a tile's md5 is the filename without ".jpg", as
        // the tile list below shows.
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("DiagramFilename", "a1.jpg"));
        addDiagram.performClick();
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("DiagramDelete", true));
        fragment.onActivityResult(4, Activity.RESULT_CANCELED, null);
        addDiagram.performClick();
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("DiagramFilename", "b2.jpg"));
        assertEquals(List.of("Diagram a1 a1.jpg", "Diagram b2 b2.jpg"), tiles(grid));

        // Tapping a tile makes the next result apply to that diagram.
        grid.getChildAt(0).performClick(); // the tapped diagram is renamed, the other stays
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("DiagramFilename", "c3.jpg"));
        assertEquals(List.of("Diagram c3 c3.jpg", "Diagram b2 b2.jpg"), tiles(grid));
        grid.getChildAt(1).performClick(); // a delete wins over a name
        fragment.onActivityResult(4, Activity.RESULT_OK,
                new Intent().putExtra("DiagramDelete", true).putExtra("DiagramFilename", "d4.jpg"));
        assertEquals(List.of("Diagram c3 c3.jpg"), tiles(grid));
    }

    private int jumpWith(PhotoAttachment... images) {
        // initJump prepares the new jump before the images are attached; insert returns the new
        // jump's id.
        LogEntry2 jump = new LogEntry2();
        jumps.initJump(jump);
        for (PhotoAttachment image : images) jump.getImages().add(image);
        return jumps.insert(jump);
    }

    private PhotoAttachment image(ImageType type, int width) throws Exception {
        // saveImageBytes names the file by its content hash, so stripping ".jpg" gives the md5
        // that j4 checks against the file contents.
        File file = files.saveImageBytes(png(width, 40));
        PhotoAttachment image = new PhotoAttachment();
        image.setImageType(type);
        image.setFilename(file.getName());
        image.setMd5(file.getName().replace(".jpg", ""));
        return image;
    }

    private static int position(GalleryGridView grid, String filename) {
        // Searches the adapter rather than the child views, so a filename maps to its index in the
        // gallery data.
        ImageGridAdapter adapter = (ImageGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getFilename().equals(filename)) return i;
        }
        throw new AssertionError("no tile " + filename);
    }

    private static Intent tap(SkyDiveLog2 main, GalleryGridView grid, String filename) {
        // The adapter position is also used as the child index, which expects the grid to show its
        // items from the first one.
        int position = position(grid, filename);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Clicks a button on the most recently shown dialog, then runs what the click posted.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast lets callers pass list elements typed as Object, such as those of the List<?> from
     * getImages.
     */
    private static String filename(Object image) {
        return ((PhotoAttachment) image).getFilename();
    }

    @Test
    public void j7Gallery() throws Exception {
        // The controller is kept so the main screen can later be paused and resumed.
        ActivityController<SkyDiveLog2> controller = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        SkyDiveLog2 main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryGridView grid = main.findViewById(R.id.gallery_grid);
        assertEquals(0, grid.getAdapter().getCount());

        // two jumps logged meanwhile; back on the main screen the gallery shows their images
        PhotoAttachment diagram = image(ImageType.Diagram, 50);
        PhotoAttachment photo = image(ImageType.Photo, 70);
        int diagramJump = jumpWith(diagram);
        int photoJump = jumpWith(photo);
        // Pausing and resuming reloads the gallery, so images saved through JumpDao after startup
        // appear in it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(0);
        // Each cell is laid out as a square whose side equals the grid's computed image size.
        assertTrue(cell.getWidth() > 0 && cell.getWidth() == cell.getHeight() && cell.getWidth() == grid.getImageSize());

        Intent launched = tap(main, grid, diagram.getFilename());
        LogEntryDiagramActivity editor = open(LogEntryDiagramActivity.class, launched);
        // When opened from the gallery, the diagram screen shows menu item k1, which is used later
        // to reach the jump.
        assertTrue(((Toolbar) editor.findViewById(R.id.u1)).getMenu().findItem(R.id.k1).isVisible());
        draw(editor.findViewById(R.id.z));
        answer(main, launched, editor, R.id.l1);
        // A redrawn diagram is saved under a new hash-based name, and both the jump's image row
        // and the gallery item must carry that name.
        String redrawn = shadowOf(editor).getResultIntent().getStringExtra("DiagramFilename");
        assertFalse(redrawn.equals(diagram.getFilename()));
        assertEquals(redrawn, filename(jumps.findJump(diagramJump).getImages().get(0)));
        assertEquals(redrawn, ((ImageGridAdapter) grid.getAdapter()).getItem(position(grid, redrawn)).getFilename());

        launched = tap(main, grid, redrawn);
        answer(main, launched, open(LogEntryDiagramActivity.class, launched), R.id.k1);
        // k1 makes the main screen start the editor on the diagram's jump, passed as "LogEntryID".
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(LogEntryEditActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(diagramJump, entry.getIntExtra("LogEntryID", -1));

        launched = tap(main, grid, redrawn);
        answer(main, launched, open(LogEntryDiagramActivity.class, launched), R.id.i1);
        // Deleting from the gallery asks first; the positive button removes the image from its
        // jump and leaves only the photo tile.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, jumps.findJump(diagramJump).getImages().size());
        assertEquals(1, grid.getAdapter().getCount());

        launched = tap(main, grid, photo.getFilename());
        // Photos open the viewer with their filename in the "Photo" extra.
        assertEquals(photo.getFilename(), launched.getStringExtra("Photo"));
        LogEntryPhotoActivity viewer = open(LogEntryPhotoActivity.class, launched);
        assertTrue(((Toolbar) viewer.findViewById(R.id.u1)).getMenu().findItem(R.id.k1).isVisible());
        // The photo was only viewed, so it stays on its jump.
        assertEquals(1, jumps.findJump(photoJump).getImages().size());
    }

    @Test
    public void galleryResultHandling() throws Exception {
        PhotoAttachment first = image(ImageType.Diagram, 50);
        PhotoAttachment second = image(ImageType.Diagram, 60);
        PhotoAttachment photo = image(ImageType.Photo, 70);
        // Two diagrams share one jump, so a rename can be shown to touch only the tapped one.
        int diagramJump = jumpWith(first, second);
        int photoJump = jumpWith(photo);
        SkyDiveLog2 main = Robolectric.buildActivity(SkyDiveLog2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryGridView grid = main.findViewById(R.id.gallery_grid);
        Fragment gallery = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The gallery fragment is found by type so results can be sent to its
            // onActivityResult.
            if (fragment instanceof LogEntryGalleryFragment) gallery = fragment;
        }

        // rename changes only the tapped diagram of its jump
        tap(main, grid, second.getFilename());
        // The tapped second diagram becomes "n1.jpg" with md5 "n1", and the first keeps its name.
        gallery.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("DiagramFilename", "n1.jpg"));
        List<?> images = jumps.findJump(diagramJump).getImages();
        assertEquals(List.of(first.getFilename(), "n1.jpg"), List.of(filename(images.get(0)), filename(images.get(1))));
        assertEquals("n1", ((PhotoAttachment) images.get(1)).getMd5());

        // a delete with a name only asks; cancelling keeps the image, and nothing is renamed
        tap(main, grid, first.getFilename());
        gallery.onActivityResult(4, Activity.RESULT_OK,
                new Intent().putExtra("DiagramDelete", true).putExtra("DiagramFilename", "n2.jpg"));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(first.getFilename(), filename(jumps.findJump(diagramJump).getImages().get(0)));

        // a photo: go to its jump, then delete it on confirmation
        tap(main, grid, photo.getFilename());
        // Request code 6 carries photo results; "ShowGoToLogEntry" starts the editor on the
        // photo's jump.
        gallery.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("ShowGoToLogEntry", true));
        assertEquals(photoJump, shadowOf(main).getNextStartedActivity().getIntExtra("LogEntryID", -1));
        gallery.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("PhotoDelete", true));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, jumps.findJump(photoJump).getImages().size());
        // The two diagrams remain in the gallery after the photo is gone.
        assertEquals(2, grid.getAdapter().getCount());
    }
}
