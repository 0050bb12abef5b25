package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.csvimport.DueReminder;
import app.fragments.MainMenuFragment;
import app.fragments.RigListFragment;
import app.fragments.SummaryFragment;
import app.ui.TabsPagerAdapter;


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
        setContentView(R.layout.main_screen);
        setSupportActionBar(findViewById(R.id.u1));

        ViewPager viewPager = findViewById(R.id.mainPager);
        tabsAdapter = new TabsPagerAdapter(this, viewPager);
        addTab(new LogEntryListFragment(), R.string.tabJumps);
        addTab(new LogEntryGalleryFragment(), R.string.tabGallery);
        addTab(new SummaryFragment(), R.string.tabSummary);
        addTab(new RigListFragment(), R.string.tabRigs);
        addTab(new MainMenuFragment(), R.string.tabMenu);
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
        getMenuInflater().inflate(R.menu.a, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.g1) {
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
