/*
 * Adds a previous_jump_count integer column, default 0, to the aircraft, location, rig and
 * skydive_type tables for the step to version 4.
 */
package app.logbook;

import android.database.sqlite.SQLiteDatabase;

class DatabaseMigrationV4
{
    void addPreviousJumpCount(SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE aircraft ADD COLUMN previous_jump_count integer default 0");
        db.execSQL("ALTER TABLE location ADD COLUMN previous_jump_count integer default 0");
        db.execSQL("ALTER TABLE rig ADD COLUMN previous_jump_count integer default 0");
        db.execSQL("ALTER TABLE skydive_type ADD COLUMN previous_jump_count integer default 0");
    }
}
