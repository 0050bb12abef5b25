/*
 * Stores signatures as Vendor objects in the "signature" table and links log entries to them
 * through "log_entry_signature". saveSignature inserts one signature and points each given log
 * entry at it, replacing any earlier link and stamping the entry's last_signature_utc, all in one
 * transaction. The reads return a log entry's signature through a join, the distinct licenses, or
 * every signature ordered by license. Each public method opens its own database from the helper
 * and closes it before returning.
 */
package app.logbook2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.logbook.LogbookDatabaseHelper;
import app.logbook.Vendor;

public class SignatureDao {
  /**
   * Each method gets a database from this helper and closes it when it finishes.
   */
  private final LogbookDatabaseHelper helper;

  /**
   * Must mirror saveSignature: filename, md5 and license use the columns of the same names.
   */
  private Vendor readSignature(Cursor cursor) {
    Vendor signature = new Vendor();
    signature.setId(LogbookDatabaseHelper.getInteger(cursor, "_id"));
    signature.setFilename(LogbookDatabaseHelper.getString(cursor, "filename"));
    signature.setMd5(LogbookDatabaseHelper.getString(cursor, "md5"));
    signature.setLicense(LogbookDatabaseHelper.getString(cursor, "license"));
    return signature;
  }

  /**
   * The new row id is used only for the links and is not stored back into signature. With an empty
   * list, the signature row is still inserted, but no log entries are linked to it.
   */
  public void saveSignature(Vendor signature, List<Integer> logEntryIds) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    db.beginTransaction();
    try {
      ContentValues values = new ContentValues();
      values.put("filename", signature.getFilename());
      values.put("md5", signature.getMd5());
      values.put("license", signature.getLicense());
      long signatureId = db.insert("signature", null, values);
      // The time is taken once, so every entry signed in this call gets the same
      // last_signature_utc.
      Date signedAt = new Date(System.currentTimeMillis());
      for (Integer logEntryId : logEntryIds) {
        int rowId = logEntryId.intValue();
        // Deleting first leaves each log entry with exactly one link, to the new signature. Older
        // signature rows stay in the table. A duplicate id in the list just repeats the delete and
        // insert, so it still ends with one link.
        db.delete("log_entry_signature", "log_entry = ?", new String[]{String.valueOf(rowId)});
        ContentValues mapping = new ContentValues();
        mapping.put("log_entry", Integer.valueOf(rowId));
        mapping.put("signature", Long.valueOf(signatureId));
        db.insert("log_entry_signature", null, mapping);
        ContentValues update = new ContentValues();
        update.put("last_signature_utc", LogbookDatabaseHelper.formatDateTime(signedAt));
        db.update("log_entry", update, "_id = ?", new String[]{String.valueOf(rowId)});
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * Returns the signature linked to the log entry through the join, or null when the entry has no
   * link.
   */
  public Vendor findSignatureByLogEntry(int logEntryId) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      String sql = "select " + "signature" + "." + "_id" + ", " + "signature" + "." + "filename" + ", " + "signature" + "." + "md5" + ", " + "signature" + "." + "license" + " from " + "signature" + " inner join " + "log_entry_signature" + " on " + "signature" + "." + "_id" + " = " + "log_entry_signature" + "." + "signature" + " where " + "log_entry_signature" + "." + "log_entry" + " = ?";
      cursor = db.rawQuery(sql, new String[]{String.valueOf(logEntryId)});
      if (cursor.moveToFirst()) {
        return readSignature(cursor);
      }
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  public String[] listLicenses() {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      // Grouping by license gives one row per distinct license, sorted, so the cursor count is
      // exactly the array size that the loop fills.
      cursor = db.query("signature", new String[]{"license"}, null, null, "license", null, "license");
      String[] licenses = new String[cursor.getCount()];
      int idx = 0;
      while (cursor.moveToNext()) {
        licenses[idx] = LogbookDatabaseHelper.getString(cursor, "license");
        idx++;
      }
      return licenses;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  /**
   * Returns every signature row, ordered by license.
   */
  public List<Vendor> listSignatures() {
    List<Vendor> signatures = new ArrayList();
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("signature", LogbookDatabaseHelper.signatureColumns, null, null, null, null, "license");
      while (cursor.moveToNext()) {
        Vendor signature = readSignature(cursor);
        signatures.add(signature);
      }
      return signatures;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      db.close();
    }
  }

  public SignatureDao(Context appContext) {
    this.helper = new LogbookDatabaseHelper(appContext);
  }
}
