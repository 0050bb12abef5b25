package org.pellatix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;



/**
 * An activity that displays a list of data
 */
public abstract class BaseListActivity extends SkydiveBaseActivity {

    /**
     * Assigned in onCreate; getListView falls back to android.R.id.list while it is still null.
     */
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Built once and forwards each click to the subclass's onListItemClick.
     */
    private final AdapterView.OnItemClickListener itemClickListener = (adapterView, view, i, l) -> BaseListActivity.this.onListItemClicked(adapterView, view, i, l);

    private void onListItemClicked(AdapterView listView, View view, int i, long l)
    {
        onListItemClick((ListView)listView, view, i, l);
    }

    /**
     * Initialize the components of this activity.
     * @param savedInstanceState Previous state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Returns the list adapter currently in use
     * @return The list adapter
     */
    ListAdapter getListAdapter()
    {
        return listAdapter;
    }

    /**
     * Returns the list view
     * @return The list view
     */
    ListView getListView()
    {
        // Returns null if onCreate has not run and the layout has no android.R.id.list view.
        if (listView == null)
        {
            listView = findViewById(android.R.id.list);
        }
        return listView;
    }

    /**
     * Receives clicks from the list view wired up in onCreate.
     */
    abstract void onListItemClick(ListView listView, View view, int position, long l);

    /**
     * Sets the list adapter for a list
     * @param listAdapter The new adapter
     */
    void setListAdapter(ListAdapter listAdapter) {
        // Needs listView to be set by onCreate; this method does not look it up. The stored
        // adapter and the view's adapter change together.
        synchronized (this) {
            this.listAdapter = listAdapter;
            listView.setAdapter(listAdapter);
        }
    }
}
