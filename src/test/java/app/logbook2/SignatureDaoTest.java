/*
 * Tests SignatureDao: saving a signature links it to a list of jump ids, and signing again moves
 * only those jumps to the new signature. It also sets a signing time on the linked jumps.
 * listLicenses returns each licence once, sorted. sign builds a Vendor from one licence string and
 * saves it.
 */
package app.logbook2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.logbook.Vendor;

@RunWith(RobolectricTestRunner.class)
public class SignatureDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SignatureDao signatures = new SignatureDao(app);

    /**
     * The licence string serves as file name stem, md5 and licence, e.g. "A" gives A.jpg, md5 A,
     * licence A.
     */
    private void sign(String licence, Integer... jumpIds) {
        Vendor signature = new Vendor();
        signature.setFilename(licence + ".jpg");
        signature.setMd5(licence);
        signature.setLicense(licence);
        signatures.saveSignature(signature, Arrays.asList(jumpIds));
    }

    @Test
    public void signingAgainRelinksOnlyTheGivenJumps() {
        JumpDao jumps = new JumpDao(app);
        // In a fresh database the three jumps get ids 1, 2 and 3, which the sign calls below refer
        // to.
        for (int i = 0; i < 3; i++) {
            jumps.insert(jumps.createNextJump());
        }
        sign("A", 1, 2);
        // Jump 2 moves from A to B; jump 1 stays with A.
        sign("B", 2);

        assertEquals("A", signatures.findSignatureByLogEntry(1).getLicense());
        assertEquals("B.jpg", signatures.findSignatureByLogEntry(2).getFilename());
        assertNull(signatures.findSignatureByLogEntry(3));
        // The signing time goes to the signed jumps only (an unsigned jump reads as the epoch).
        assertTrue(jumps.findJump(2).getLastSignature().getTime() > 0);
        assertEquals(0, jumps.findJump(3).getLastSignature().getTime());
        // One list row per jump: the old link of jump 2 is gone.
        try (Cursor rows = jumps.queryJumpSummaries()) {
            assertEquals(3, rows.getCount());
        }
    }

    @Test
    public void listLicensesIsDistinctAndSorted() {
        // An empty table gives an empty array.
        assertEquals(0, signatures.listLicenses().length);
        sign("C");
        sign("A");
        // C is saved twice and still listed once.
        sign("C");
        sign("B");
        assertArrayEquals(new String[] {"A", "B", "C"}, signatures.listLicenses());
    }
}
