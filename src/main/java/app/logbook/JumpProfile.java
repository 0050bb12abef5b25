/*
 * Value object that carries logbook-wide summary figures: counts, altitudes, freefall times and
 * distance, the last jump date and a distance unit. Each field has exactly one getter and one
 * setter. No method derives one figure from another, so a caller must set every figure it later
 * expects to read.
 */
package app.logbook;

import java.util.Date;

/**
 * Plain holder of the logbook's summary numbers. All ints read 0 until set, so an unset value and a real
 * zero look the same; distanceUnit and lastJumpDate stay null until set.
 */
public class JumpProfile {
    /**
     * No other field records a unit, so the altitude and distance ints have no unit stored beside
     * them except this one.
     */
    private DistanceUnit distanceUnit;
    private Date lastJumpDate;
    /**
     * Stored separately from jumpCount; nothing keeps it at or below that count.
     */
    private int signedJumpCount;
    /**
     * Not tied to jumpCount or to any per-jump data; it holds whatever number was last set.
     */
    private int cutawayCount;
    private int highestExitAltitude;
    /**
     * No check ties jumpCount, highestJumpNumber and totalFreefallDistance together. Any order or
     * negative value is stored as given.
     */
    private int jumpCount;
    private int highestJumpNumber;
    /**
     * Because unset reads as 0, a caller cannot tell a missing lowest altitude from a recorded one
     * of 0 by this value alone.
     */
    private int lowestDeploymentAltitude;
    private int totalFreefallDistance;
    /**
     * Total and longest freefall seconds are separate ints. longestFreefallSeconds is never
     * checked against totalFreefallSeconds, so the longest may exceed the total.
     */
    private int totalFreefallSeconds;
    private int longestFreefallSeconds;

    public JumpProfile() {
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public int getSignedJumpCount() {
        return signedJumpCount;
    }

    public int getCutawayCount() {
        return cutawayCount;
    }

    public Date getLastJumpDate() {
        return lastJumpDate;
    }

    public int getHighestExitAltitude() {
        return highestExitAltitude;
    }

    public int getLongestFreefallSeconds() {
        return longestFreefallSeconds;
    }

    public int getLowestDeploymentAltitude() {
        return lowestDeploymentAltitude;
    }

    public int getHighestJumpNumber() {
        return highestJumpNumber;
    }

    public int getTotalFreefallDistance() {
        return totalFreefallDistance;
    }

    public int getTotalFreefallSeconds() {
        return totalFreefallSeconds;
    }

    public int getJumpCount() {
        return jumpCount;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setSignedJumpCount(int signedJumpCount) {
        this.signedJumpCount = signedJumpCount;
    }

    public void setCutawayCount(int cutawayCount) {
        this.cutawayCount = cutawayCount;
    }

    public void setLastJumpDate(Date lastJumpDate) {
        this.lastJumpDate = lastJumpDate;
    }

    public void setHighestExitAltitude(int highestExitAltitude) {
        this.highestExitAltitude = highestExitAltitude;
    }

    public void setLongestFreefallSeconds(int longestFreefallSeconds) {
        this.longestFreefallSeconds = longestFreefallSeconds;
    }

    public void setLowestDeploymentAltitude(int lowestDeploymentAltitude) {
        this.lowestDeploymentAltitude = lowestDeploymentAltitude;
    }

    public void setHighestJumpNumber(int highestJumpNumber) {
        this.highestJumpNumber = highestJumpNumber;
    }

    public void setTotalFreefallDistance(int totalFreefallDistance) {
        this.totalFreefallDistance = totalFreefallDistance;
    }

    public void setTotalFreefallSeconds(int totalFreefallSeconds) {
        this.totalFreefallSeconds = totalFreefallSeconds;
    }

    public void setJumpCount(int jumpCount) {
        this.jumpCount = jumpCount;
    }
}
