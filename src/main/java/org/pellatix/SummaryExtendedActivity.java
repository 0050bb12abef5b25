/*
 * Builds four jump-count tables, for aircraft, locations, skydive types and rigs, each time the
 * screen resumes. Each count method walks its data source, passes every item's name and total to
 * addCounter, which keeps only positive counts, and then sorts the list with sorted. fillTable
 * empties the table it is given and refills it from that list. The four tables share no state;
 * they are filled one after another in onResume.
 */
package org.pellatix;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.logbook.Canopy;
import app.logbook.JumpCounter;
import app.logbook.LogEntry;
import app.logbook.LogEntryBackup;
import app.logbook.Rig;
import app.logbook2.AircraftDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SkydiveTypeDao;
import app.ui.FormatUtils;
import app.ui.LayoutUtils;


/**
 * Jump counts per aircraft, location, skydive type and rig, each including the item's previous
 * jump count. Items without any jump are left out; the others are listed most jumps first.
 */
public class SummaryExtendedActivity extends SkydiveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_extended);
        // The toolbar with id u1 becomes the action bar. getSupportActionBar may return null, so
        // the up arrow and the title are only set when an action bar exists.
        setSupportActionBar(findViewById(R.id.u1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.summaryExtendedTitle);
        }
    }

    @Override
    protected void onResume() {
        // Counts are rebuilt on every resume rather than once in onCreate, so totals changed on
        // another screen show when the user comes back. fillTable empties each table first, so
        // repeated resumes never stack duplicate rows.
        super.onResume();
        fillTable(R.id.aircraftCountTable, R.string.summaryAircraftColumn, countAircraft());
        fillTable(R.id.locationCountTable, R.string.summaryLocationColumn, countLocations());
        fillTable(R.id.skydiveTypeCountTable, R.string.summarySkydiveTypeColumn, countSkydiveTypes());
        fillTable(R.id.rigCountTable, R.string.summaryRigColumn, countRigs());
    }

    private List<JumpCounter> countAircraft() {
        List<JumpCounter> counters = new ArrayList<>();
        // findAll yields plain Objects, so each one is cast to LogEntry; an element of any other
        // type would throw ClassCastException here.
        for (Object item : new AircraftDao(this).findAll()) {
            LogEntry aircraft = (LogEntry) item;
            addCounter(counters, aircraft.getName(), aircraft.getTotalJumps());
        }
        return sorted(counters);
    }

    private List<JumpCounter> countLocations() {
        List<JumpCounter> counters = new ArrayList<>();
        for (Object item : new LocationDao(this).findAll()) {
            LogEntryBackup location = (LogEntryBackup) item;
            addCounter(counters, location.getName(), location.getTotalJumps());
        }
        return sorted(counters);
    }

    private List<JumpCounter> countSkydiveTypes() {
        List<JumpCounter> counters = new ArrayList<>();
        for (Canopy type : new SkydiveTypeDao(this).listAllTypes()) {
            addCounter(counters, type.getName(), type.getTotalJumps());
        }
        return sorted(counters);
    }

    private List<JumpCounter> countRigs() {
        List<JumpCounter> counters = new ArrayList<>();
        // listAllRigs reads every rig (archived ones too), like the other three tables.
        for (Rig rig : new RigRepository(this).listAllRigs()) {
            addCounter(counters, rig.getName(), rig.getTotalJumps());
        }
        return sorted(counters);
    }

    /**
     * Counts of 0 or below are dropped, so an item with no jumps produces no row. For example,
     * counts 3, 0 and 7 give two counters.
     */
    private static void addCounter(List<JumpCounter> counters, String label, int count) {
        if (count > 0) {
            JumpCounter counter = new JumpCounter();
            counter.setLabel(label);
            counter.setCount(count);
            counters.add(counter);
        }
    }

    private static List<JumpCounter> sorted(List<JumpCounter> counters) {
        // Sorts the list in place and hands back the same list. Comparing b to a gives descending
        // order, and Integer.compare cannot overflow the way subtraction could. Collections.sort
        // is stable, so ties keep the source order; counts 3, 7, 3 become 7, 3, 3.
        Collections.sort(counters, (a, b) -> Integer.compare(b.getCount(), a.getCount()));
        return counters;
    }

    /**
     * A heading row, then one row per counter, or a single "no jumps" row.
     */
    private void fillTable(int tableId, int titleId, List<JumpCounter> counters) {
        TableLayout table = findViewById(tableId);
        // Clearing first is what makes repeated calls from onResume safe.
        table.removeAllViews();
        table.addView(createRow(getString(titleId), getString(R.string.summaryJumpsColumn), true,
                LayoutUtils.RowPosition.First));

        if (counters.isEmpty()) {
            table.addView(createRow(getString(R.string.summaryNoJumps), "", false,
                    LayoutUtils.RowPosition.Last));
            return;
        }
        for (int i = 0; i < counters.size(); i++) {
            JumpCounter counter = counters.get(i);
            // Only the final row is styled Last; the heading is always First. With three counters,
            // indices 0 and 1 get Middle and index 2 gets Last.
            LayoutUtils.RowPosition position = (i == counters.size() - 1)
                    ? LayoutUtils.RowPosition.Last : LayoutUtils.RowPosition.Middle;
            // The count is formatted with FormatUtils.formatInt, not Integer.toString, so every
            // table shows numbers the same way.
            table.addView(createRow(counter.getLabel(), FormatUtils.formatInt(counter.getCount()), false, position));
        }
    }

    private TableRow createRow(String label, String count, boolean heading, LayoutUtils.RowPosition position) {
        TableRow row = new TableRow(this);
        LayoutUtils.styleRow(this, row, position);

        TextView labelCell = new TextView(this);
        labelCell.setText(label);
        // false aligns the label to the left, true the count to the right.
        LayoutUtils.styleCell(this, labelCell, false, heading, false, 0);
        row.addView(labelCell);

        TextView countCell = new TextView(this);
        countCell.setText(count);
        // The heading flag goes to both cells, so the title row styles its label and its count
        // column alike.
        LayoutUtils.styleCell(this, countCell, true, heading, false, 0);
        row.addView(countCell);
        return row;
    }
}
