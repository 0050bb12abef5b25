package org.pellatix;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every activity: applies the chosen language and sends the up button to Back.
 */
public class SkydiveBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
