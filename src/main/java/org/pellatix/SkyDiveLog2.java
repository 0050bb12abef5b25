package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.csvimport.DueReminder;
import app.fragments.MainMenuFragment;
import app.fragments.RigListFragment;
import app.fragments.SummaryFragment;
import app.ui.TabsPagerAdapter;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

/**
 * The main screen: a toolbar with the add action over the tabs Jumps, Gallery, Summary, Rigs and
 * Menu. A tapped jump, or the add action, opens the jump editor.
 */
public class SkyDiveLog2 extends SkydiveBaseActivity implements
        LogEntryListFragment.LogEntryListCallback, LogEntryGalleryFragment.LogEntryActionListener {

    private TabsPagerAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main_screen);
        setSupportActionBar((Toolbar) findViewById(ViewIds.u1));

        ViewPager viewPager = findViewById(ViewIds.mainPager);
        tabsAdapter = new TabsPagerAdapter(this, viewPager);
        addTab(new LogEntryListFragment(), StringIds.tabJumps);
        addTab(new LogEntryGalleryFragment(), StringIds.tabGallery);
        addTab(new SummaryFragment(), StringIds.tabSummary);
        addTab(new RigListFragment(), StringIds.tabRigs);
        addTab(new MainMenuFragment(), StringIds.tabMenu);
    }

    private void addTab(Fragment fragment, int titleId) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", getString(titleId));
        tabsAdapter.addFragment(fragment, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DueReminder.getInstance().showIfDue(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.a, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.g1) {
            // A copy of the latest jump with the next number, or a first jump from the settings.
            Bundle content = new Bundle();
            content.putBoolean("LogEntryCopy", true);
            openLogEntry(content);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A jump tapped in the Jumps list; the bundle carries its "LogEntryID". */
    @Override
    public void onLogEntryPressed(Bundle logEntryContent) {
        openLogEntry(logEntryContent);
    }

    /** "Go to log entry" from an image of the Gallery; the bundle carries its "LogEntryID". */
    @Override
    public void onLogEntryAction(Bundle logEntryContent) {
        openLogEntry(logEntryContent);
    }

    private void openLogEntry(Bundle content) {
        Intent intent = new Intent(this, LogEntryEditActivity.class);
        intent.putExtras(content);
        startActivity(intent);
    }
}
