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

    /**
     * Needs start date, interval unit and count set; a null unit fails when its calendar field is
     * read.
     */
    private Date computeDueDate() {
        return addInterval(getIntervalCount(), getIntervalUnit(), getStartDate());
    }

    /**
     * Adding months or years keeps the day of month when that day exists and otherwise clamps to
     * the month's last day. A negative count moves back.
     */
    public static Date addInterval(int i, IntervalUnit intervalunit, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(intervalunit.getCalendarField(), i);
        return calendar.getTime();
    }

    // Due soon during the seven days before the due date, past due from then on.
    public static ServiceStatus statusFor(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Field 5 is Calendar.DAY_OF_MONTH, so this is seven days back. With a due date on the
        // 20th, any time from the 13th up to the due moment is DueSoon.
        calendar.add(5, -7);
        Date date1 = calendar.getTime();
        Date date2 = new Date();
        if (date2.compareTo(date1) < 0)
            return ServiceStatus.NotDue;
        if (date2.compareTo(date1) >= 0 && date2.compareTo(date) < 0)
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

    public void setSequence(int i) {
        sequence = i;
    }

    public void setIntervalCount(int i) {
        intervalCount = i;
    }

    public void setIntervalUnit(IntervalUnit intervalunit) {
        intervalUnit = intervalunit;
    }

    public void setStartDate(Date date) {
        startDate = date;
    }

    public void setName(String s) {
        name = s;
    }

    public enum ServiceStatus {
        PastDue,
        DueSoon,
        NotDue
    }
}
