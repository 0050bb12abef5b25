/*
 * Tests RigRepository's save and reload of a rig with its components (Contact) and reminders
 * (ServiceItem), the replacement of those child rows on update, and which lists each flag puts a
 * rig in. Two rigs are added: a primary one with children and an archived one. After reload and
 * update, the active, archived, primary and all lists are checked before and after retireRig.
 */
package app.logbook2;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logbook.Contact;
import app.logbook.IntervalUnit;
import app.logbook.Rig;
import app.logbook.ServiceItem;

/** Save and reload of rigs with their components and reminders; the lists each flag puts a rig in. */
@RunWith(RobolectricTestRunner.class)
public class RigRepositoryTest {

    private static Contact component(String name, String serial, String notes) {
        Contact c = new Contact();
        c.setName(name);
        c.setSerialNumber(serial);
        c.setNotes(notes);
        return c;
    }

    /**
     * The done date is stored as the start date, and the interval is a count plus a unit.
     */
    private static ServiceItem reminder(String name, Date done, int count, IntervalUnit unit) {
        ServiceItem r = new ServiceItem();
        r.setName(name);
        r.setStartDate(done);
        r.setIntervalCount(count);
        r.setIntervalUnit(unit);
        return r;
    }

    @Test
    public void saveReloadUpdateRetire() {
        RigRepository repo = new RigRepository(RuntimeEnvironment.getApplication());
        // Month 0 is January.
        Date done = new GregorianCalendar(2024, 0, 31).getTime();
        Rig rig = new Rig();
        rig.setName("Javelin");
        rig.setPrimary(true);
        rig.setNotes("blue");
        rig.setPreviousJumpCount(12);
        rig.getComponents().add(component("Reserve", "SN1", "PD 143"));
        rig.getComponents().add(component("AAD", "C3", "Cypres"));
        rig.getServiceItems().add(reminder("Repack", done, 6, IntervalUnit.Months));
        // addRig gives the rig its id, which findRigById uses later.
        repo.addRig(rig);
        Rig other = new Rig();
        other.setName("Old");
        other.setArchived(true);
        repo.addRig(other);

        Rig back = repo.findRigById(rig.getId());
        // Total jumps equals the 12 previous jumps, since no log_entry row uses this rig.
        assertEquals("Javelin|true|false|blue|12|12", back.getName() + "|" + back.isPrimary() + "|" + back.isArchived()
            + "|" + back.getNotes() + "|" + back.getPreviousJumpCount() + "|" + back.getTotalJumps());
        assertEquals(2, back.getComponents().size());
        // Components come back in the order they were added, so index 0 is Reserve.
        Contact c = (Contact) back.getComponents().get(0);
        assertEquals("Reserve/SN1/PD 143", c.getName() + "/" + c.getSerialNumber() + "/" + c.getNotes());
        ServiceItem r = (ServiceItem) back.getServiceItems().get(0);
        assertEquals("Repack", r.getName());
        assertEquals(done, r.getStartDate());
        assertEquals(6, r.getIntervalCount());
        assertEquals(IntervalUnit.Months, r.getIntervalUnit());

        // update replaces the child rows
        back.getComponents().remove(1);
        ((Contact) back.getComponents().get(0)).setSerialNumber("SN2");
        back.getServiceItems().add(reminder("AAD service", done, 4, IntervalUnit.Years));
        repo.updateRig(back);
        back = repo.findRigById(rig.getId());
        assertEquals(1, back.getComponents().size());
        assertEquals("SN2", ((Contact) back.getComponents().get(0)).getSerialNumber());
        assertEquals(2, back.getServiceItems().size());
        assertEquals(IntervalUnit.Years, ((ServiceItem) back.getServiceItems().get(1)).getIntervalUnit());

        // active group, archived group, primary rigs, all rigs; retiring clears all but the full list
        assertEquals("Javelin", repo.listActiveRigs().get(0).getName());
        assertEquals(1, repo.listActiveRigs().size());
        assertEquals("Old", repo.listArchivedRigs().get(0).getName());
        assertEquals(1, repo.listPrimaryRigs().size());
        assertEquals(2, repo.listAllRigs().size());
        // Retiring leaves the rig inactive and not primary, still in listAllRigs, and with no
        // components or reminders.
        repo.retireRig(back);
        assertTrue(repo.listActiveRigs().isEmpty());
        assertTrue(repo.listPrimaryRigs().isEmpty());
        // listAllRigs puts Javelin first here.
        assertEquals("Javelin|false", repo.listAllRigs().get(0).getName() + "|" + repo.listAllRigs().get(0).isActive());
        assertEquals(2, repo.listAllRigs().size());
        back = repo.findRigById(rig.getId());
        assertTrue(back.getComponents().isEmpty() && back.getServiceItems().isEmpty());
    }
}
