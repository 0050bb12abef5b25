/*
 * Fills a new database with starter rows: one aircraft per name in a fixed list, and nine skydive
 * types whose names come from string resources, each paired with a freefall profile. Every seeded
 * row is active and not default, and gets its own random UUID as unique_id.
 */
package app.logbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import org.pellatix.R;

abstract class DefaultDataSeeder
{
	/**
	 * Seventeen names, inserted in this order, so the first name receives the lowest autoincrement
	 * _id.
	 */
	private static final String[] aircraftNames =
	{
		"Caravan",
		"Grand Caravan",
		"Skylane",
		"Stationair",
		"Skyhawk",
		"Pac750",
		"Shorts 330",
		"Pilatus PC-6 Porter",
		"Skyvan",
		"King Air",
		"Casa C-212 Aviocar",
		"DC3",
		"Hercules (C-130)",
		"Robinson R22 Beta",
		"Robinson R44 Raven",
		"Hot Air Balloon",
             "Twin Otter"
	};

	public static void insertDefaultAircraft(SQLiteDatabase db)
	{
		for (String aircraftName : aircraftNames)
		{
			ContentValues values = new ContentValues();
			values.put("name", aircraftName);
			values.put("active", Boolean.TRUE);
			values.put("_default", Boolean.FALSE);
			// A fresh random UUID per row, so each row gets its own identifier rather than the
			// column default.
			values.put("unique_id", UUID.randomUUID().toString());

			db.insert("aircraft", null, values);
		}
	}

	/**
	 * Inserts the nine types in the listed order. The names depend on the device's current string
	 * resources, while each call fixes its profile.
	 */
	public static void insertDefaultSkydiveTypes(SQLiteDatabase db, Context context)
	{
		insertSkydiveType(db, context.getString(R.string.firstHorizontalTypeName), FreefallProfile.Horizontal);
		insertSkydiveType(db, context.getString(R.string.secondHorizontalTypeName), FreefallProfile.Horizontal);
		insertSkydiveType(db, context.getString(R.string.verticalTypeName), FreefallProfile.Vertical);
		insertSkydiveType(db, context.getString(R.string.thirdHorizontalTypeName), FreefallProfile.Horizontal);
		insertSkydiveType(db, context.getString(R.string.fourthHorizontalTypeName), FreefallProfile.Horizontal);
		insertSkydiveType(db, context.getString(R.string.skysurfingTypeName), FreefallProfile.Skysurfing);
		insertSkydiveType(db, context.getString(R.string.fifthHorizontalTypeName), FreefallProfile.Horizontal);
		insertSkydiveType(db, context.getString(R.string.trackingTypeName), FreefallProfile.Tracking);
		insertSkydiveType(db, context.getString(R.string.wingsuitTypeName), FreefallProfile.Wingsuit);
	}

	private static void insertSkydiveType(SQLiteDatabase db, String name, FreefallProfile profile)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("active", Boolean.TRUE);
		values.put("_default", Boolean.FALSE);
		// Stores the enum constant name as text, e.g. Horizontal, since FreefallProfile does not
		// override toString.
		values.put("freefall_profile", profile.toString());
		values.put("unique_id", UUID.randomUUID().toString());

		db.insert("skydive_type", null, values);
	}
}
