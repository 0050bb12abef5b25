/*
 * Tests, under Robolectric, how JumpDao stores log_entry_image rows keyed by md5. An image whose
 * md5 already has a row takes that row's file name in place of its own, both through insertImages
 * and through update of a jump. The image helper builds an attachment for a given owning jump id,
 * and rows flattens attachments into "jumpId type md5 filename" strings, so results are compared
 * as sets whatever order the rows come back in. The test then checks that loadAllImages lists the
 * newer jump first and that findJump returns only that jump's images.
 */
package app.logbook2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logbook.ImageType;
import app.logbook.LogEntry2;
import app.logbook.PhotoAttachment;

/** log_entry_image rows: a known md5 reuses the stored file name; rows read back to their jump. */
@RunWith(RobolectricTestRunner.class)
public class ImageRowsTest {

    /**
     * Jump images are built with owning id 0; rows passed straight to insertImages carry their
     * jump's real id.
     */
    private static PhotoAttachment image(ImageType type, String md5, String filename, int jumpId) {
        PhotoAttachment image = new PhotoAttachment();
        image.setImageType(type);
        image.setMd5(md5);
        image.setFilename(filename);
        image.setLogEntryId(jumpId);
        return image;
    }

    /**
     * Comparing sets drops row order, and two identical rows would collapse into one string.
     */
    private static Set<String> rows(List<PhotoAttachment> images) {
        Set<String> rows = new HashSet<>();
        for (PhotoAttachment image : images) {
            rows.add(image.getLogEntryId() + " " + image.getImageType() + " " + image.getMd5() + " " + image.getFilename());
        }
        return rows;
    }

    @Test
    public void knownMd5KeepsItsStoredFileName() {
        JumpDao dao = new JumpDao(RuntimeEnvironment.getApplication());
        LogEntry2 first = new LogEntry2();
        dao.initJump(first);
        first.getImages().add(image(ImageType.Diagram, "m1", "m1.jpg", 0));
        int firstId = dao.insert(first);
        LogEntry2 second = new LogEntry2();
        dao.initJump(second);
        int secondId = dao.insert(second);

        // an import adds images by owning jump (logEntryId): m1 is known under m1.jpg, m2 is new
        PhotoAttachment known = image(ImageType.Photo, "m1", "copy.jpg", secondId);
        // insertImages changes the file name on the passed object itself, which is why known is
        // kept in a variable and checked after the call.
        dao.insertImages(Arrays.asList(known, image(ImageType.Photo, "m2", "m2.jpg", secondId)));
        assertEquals("m1.jpg", known.getFilename());

        // saving a jump goes the same way
        LogEntry2 saved = dao.findJump(firstId);
        saved.getImages().add(image(ImageType.Photo, "m2", "other.jpg", 0));
        dao.update(saved);

        List<PhotoAttachment> all = dao.loadAllImages();
        // secondId was inserted after firstId, so its row comes first.
        assertEquals(secondId, all.get(0).getLogEntryId()); // newest jump first
        assertEquals(new HashSet<>(Arrays.asList(
                firstId + " Diagram m1 m1.jpg", firstId + " Photo m2 m2.jpg",
                secondId + " Photo m1 m1.jpg", secondId + " Photo m2 m2.jpg")), rows(all));
        assertEquals(new HashSet<>(Arrays.asList(secondId + " Photo m1 m1.jpg", secondId + " Photo m2 m2.jpg")),
                rows(new ArrayList<PhotoAttachment>(dao.findJump(secondId).getImages())));
    }
}
