/*
 * Service reminder due intervalCount intervalUnits after startDate. getStatus computes that due
 * date with addInterval, then statusFor classifies it against the current clock. The status is
 * never stored, so each call can give a different answer. startDate and intervalUnit must be set
 * before getStatus, or the Calendar calls throw NullPointerException.
 */
package app.logbook;

import java.util.Calendar;
import java.util.Date;

public class ServiceItem {
    private int sequence;
    private String name;
    private Date startDate;
    private IntervalUnit intervalUnit;
    private int intervalCount;

    public ServiceItem() {
    }

    private Date computeDueDate() {
        return addInterval(getIntervalCount(), getIntervalUnit(), getStartDate());
    }

    /**
     * Calendar.add keeps month arithmetic on real calendar days. For example, the 31st of a month
     * plus 1 Months lands on the last day of the next month when that month is shorter.
     */
    public static Date addInterval(int count, IntervalUnit unit, Date date) {
        // Calendar.getInstance uses the default time zone, so day and month steps follow local
        // calendar days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(unit.getCalendarField(), count);
        return calendar.getTime();
    }

    // Due soon during the seven days before the due date, past due from then on.
    public static ServiceStatus statusFor(Date dueDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dueDate);
        // Seven days back. With a due date on the 20th, any time from the 13th up to the due
        // moment is DueSoon.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        Date dueSoonFrom = calendar.getTime();
        Date now = new Date();
        // At the boundaries, a now equal to dueSoonFrom counts as DueSoon and a now equal to
        // dueDate counts as PastDue.
        if (now.compareTo(dueSoonFrom) < 0)
            return ServiceStatus.NotDue;
        if (now.compareTo(dueSoonFrom) >= 0 && now.compareTo(dueDate) < 0)
            return ServiceStatus.DueSoon;
        else
            return ServiceStatus.PastDue;
    }

    public ServiceStatus getStatus() {
        return statusFor(computeDueDate());
    }

    public int getIntervalCount() {
        return intervalCount;
    }

    public IntervalUnit getIntervalUnit() {
        return intervalUnit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getName() {
        return name;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setIntervalCount(int intervalCount) {
        this.intervalCount = intervalCount;
    }

    public void setIntervalUnit(IntervalUnit intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public enum ServiceStatus {
        PastDue,
        DueSoon,
        NotDue
    }
}
