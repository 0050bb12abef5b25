/*
 * Checks the date rules of rig service reminders in plain JUnit. It covers adding day, month and
 * year intervals with month-end clamping, the status of a single due date relative to now, and a
 * rig's status taken as the worst status among its reminders. All dates are built in the local
 * time zone at midnight.
 */
package app.logbook;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Due-date rules of rig reminders (plain JUnit). */
public class RigRulesTest {
    /**
     * Milliseconds in one day, used to place dates whole days from now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Date date(int year, int month, int day) {
        // Calendar months are zero-based, so the tests pass Calendar constants rather than
        // numbers.
        return new GregorianCalendar(year, month, day).getTime();
    }

    @Test
    public void addIntervalClampsAtMonthEnds() {
        // 31 January plus one month clamps to the last day of February: the 29th in the leap year
        // 2024, the 28th in 2023.
        assertEquals(date(2024, Calendar.FEBRUARY, 29), ServiceItem.addInterval(1, IntervalUnit.Months, date(2024, Calendar.JANUARY, 31)));
        assertEquals(date(2023, Calendar.FEBRUARY, 28), ServiceItem.addInterval(1, IntervalUnit.Months, date(2023, Calendar.JANUARY, 31)));
        // A negative count moves backwards with the same clamping, so 31 May minus one month gives
        // 30 April.
        assertEquals(date(2024, Calendar.APRIL, 30), ServiceItem.addInterval(-1, IntervalUnit.Months, date(2024, Calendar.MAY, 31)));
        assertEquals(date(2025, Calendar.FEBRUARY, 28), ServiceItem.addInterval(1, IntervalUnit.Years, date(2024, Calendar.FEBRUARY, 29)));
        // Day intervals do not clamp: 31 January 2024 plus 30 days passes 29 February and lands on
        // 1 March.
        assertEquals(date(2024, Calendar.MARCH, 1), ServiceItem.addInterval(30, IntervalUnit.Days, date(2024, Calendar.JANUARY, 31)));
    }

    // Margins of hours keep a daylight-saving change inside the week from mattering.
    @Test
    public void statusForSevenDaysBeforeDue() {
        long now = System.currentTimeMillis();
        assertEquals(ServiceItem.ServiceStatus.NotDue, ServiceItem.statusFor(new Date(now + 8 * DAY)));
        // Seven days ahead, less three hours, already counts as DueSoon, while eight days ahead is
        // NotDue.
        assertEquals(ServiceItem.ServiceStatus.DueSoon, ServiceItem.statusFor(new Date(now + 7 * DAY - 3 * 3600000)));
        assertEquals(ServiceItem.ServiceStatus.DueSoon, ServiceItem.statusFor(new Date(now + 60000)));
        assertEquals(ServiceItem.ServiceStatus.PastDue, ServiceItem.statusFor(new Date(now - 60000)));
    }

    /**
     * A reminder whose interval runs from daysAgo days back, so it falls due in intervalDays -
     * daysAgo days.
     */
    private static ServiceItem reminder(int daysAgo, int intervalDays) {
        ServiceItem item = new ServiceItem();
        item.setStartDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
        item.setIntervalCount(intervalDays);
        item.setIntervalUnit(IntervalUnit.Days);
        return item;
    }

    @Test
    public void rigStatusIsTheWorstReminder() {
        Rig rig = new Rig();
        // A rig with no reminders reports NotDue.
        assertEquals(ServiceItem.ServiceStatus.NotDue, rig.getServiceStatus());
        rig.getServiceItems().add(reminder(0, 180));
        assertEquals(ServiceItem.ServiceStatus.NotDue, rig.getServiceStatus());
        // Due in 180 - 177 = 3 days, so DueSoon. The 30-day reminder next to it stays NotDue.
        rig.getServiceItems().add(reminder(177, 180));
        rig.getServiceItems().add(reminder(0, 30));
        assertEquals(ServiceItem.ServiceStatus.DueSoon, rig.getServiceStatus());
        // Due 20 days ago. It is inserted mid-list, so the result does not depend on the position
        // of the worst reminder.
        rig.getServiceItems().add(1, reminder(200, 180));
        assertEquals(ServiceItem.ServiceStatus.PastDue, rig.getServiceStatus());
    }
}
