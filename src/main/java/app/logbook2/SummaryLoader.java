package app.logbook2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.logbook.DistanceUnit;
import app.logbook.JumpProfile;
import app.logbook.LogbookDatabaseHelper;

/**
 * Reads the logbook totals for the summary screen into a JumpProfile. The total freefall time
 * adds the previous freefall time of the settings, and the cutaways the previous cutaways of the
 * settings. Altitudes and distances are converted from each jump's own unit into the settings'
 * distance unit.
 */
public class SummaryLoader {
  private final LogbookDatabaseHelper helper;
  private final SettingsStore settings;

  public SummaryLoader(Context context) {
    this.helper = new LogbookDatabaseHelper(context);
    this.settings = new SettingsStore(context);
  }

  public JumpProfile load() {
    JumpProfile profile = new JumpProfile();
    DistanceUnit unit = this.settings.getDistanceUnit();
    profile.setDistanceUnit(unit);

    SQLiteDatabase db = this.helper.getReadableDatabase();
    try {
      readTotals(db, profile);
      profile.setSignedJumpCount(countSignedJumps(db));
      readAltitudes(db, profile, unit);
    } finally {
      db.close();
    }
    return profile;
  }

  private void readTotals(SQLiteDatabase db, JumpProfile profile) {
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(
          "select count(*) as jump_count, max(jump_number) as highest_number,"
              + " sum(freefall_time_seconds) as freefall_total, max(freefall_time_seconds) as freefall_longest,"
              + " max(date) as latest_date, sum(case when cutaway > ? then 1 else 0 end) as cutaway_count"
              + " from log_entry",
          new String[] { "0" });
      if (cursor.moveToFirst()) {
        profile.setJumpCount(valueOf(cursor, "jump_count"));
        profile.setHighestJumpNumber(valueOf(cursor, "highest_number"));
        profile.setTotalFreefallSeconds(valueOf(cursor, "freefall_total") + this.settings.getFreefallTime());
        profile.setLongestFreefallSeconds(valueOf(cursor, "freefall_longest"));
        profile.setLastJumpDate(LogbookDatabaseHelper.getDate(cursor, "latest_date"));
        profile.setCutawayCount(valueOf(cursor, "cutaway_count") + this.settings.getCutaways());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private int countSignedJumps(SQLiteDatabase db) {
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(
          "select count(*) from log_entry where _id in (select log_entry from log_entry_signature)", null);
      return cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * One row per stored altitude unit; each is converted into the given unit. A deployment
   * altitude of 0 counts as not entered, and a jump adds freefall distance only when its exit
   * is above its deployment.
   */
  private void readAltitudes(SQLiteDatabase db, JumpProfile profile, DistanceUnit unit) {
    Cursor cursor = null;
    int highestExit = 0;
    Integer lowestDeployment = null;
    float distance = 0;
    try {
      cursor = db.rawQuery(
          "select altitude_unit, max(exit_altitude) as highest_exit,"
              + " min(case when deployment_altitude > ? then deployment_altitude end) as lowest_deployment,"
              + " sum(case when exit_altitude > deployment_altitude then exit_altitude - deployment_altitude else 0 end) as freefall_distance"
              + " from log_entry group by altitude_unit",
          new String[] { "0" });
      while (cursor.moveToNext()) {
        DistanceUnit rowUnit = DistanceUnit.parse(LogbookDatabaseHelper.getString(cursor, "altitude_unit"));
        int exit = Math.round(DistanceUnit.convert(valueOf(cursor, "highest_exit"), rowUnit, unit));
        highestExit = Math.max(highestExit, exit);
        if (!LogbookDatabaseHelper.isNull(cursor, "lowest_deployment")) {
          int deployment = Math.round(DistanceUnit.convert(valueOf(cursor, "lowest_deployment"), rowUnit, unit));
          lowestDeployment = lowestDeployment == null ? deployment : Math.min(lowestDeployment, deployment);
        }
        distance += DistanceUnit.convert(valueOf(cursor, "freefall_distance"), rowUnit, unit);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    profile.setHighestExitAltitude(highestExit);
    profile.setLowestDeploymentAltitude(lowestDeployment == null ? 0 : lowestDeployment);
    profile.setTotalFreefallDistance(Math.round(distance));
  }

  /** SQL NULL, as aggregates give over no rows, reads 0. */
  private static int valueOf(Cursor cursor, String columnName) {
    Integer value = LogbookDatabaseHelper.getInteger(cursor, columnName);
    return value == null ? 0 : value;
  }
}
