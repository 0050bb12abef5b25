package org.pellatix;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Shows the settings (SettingsFragment with xml/preferences) under a toolbar with an up button.
 */
public class SettingsActivity extends SkydiveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settings_activity);

        setSupportActionBar((Toolbar) findViewById(ViewIds.u1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringIds.Y0);
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
