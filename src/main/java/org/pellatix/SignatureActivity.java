/*
 * Collects a drawn signature and a licence for the log entries named in the intent, then stores
 * them in one go. onCreate reads the ids, wires the drawing view and a licence field that suggests
 * licences from earlier signatures. The item with id l1 runs saveSignature: it refuses an empty
 * drawing, saves the image through LogbookFileManager, fills a Vendor from the file name and
 * licence and passes it with the ids to SignatureDao. RESULT_OK is set only on that path.
 */
package org.pellatix;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

import org.skydiveapplibrary.ui.DrawingView;


import app.csvimport.LogbookFileManager;
import app.logbook.Vendor;
import app.logbook2.SignatureDao;

/**
 * Signs the log entries whose ids come in the "LogEntryIDs" extra: the instructor draws a
 * signature and enters a licence. Save writes the image file, links every entry to one new
 * signature row and finishes with RESULT_OK.
 */
public class SignatureActivity extends SkydiveBaseActivity {

    private ArrayList<Integer> logEntryIds;
    private DrawingView drawingView;
    private AutoCompleteTextView licenseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_activity);

        Toolbar tool = findViewById(R.id.u1);
        setSupportActionBar(tool);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.signature_title);
        }

        // A missing extra becomes an empty list, so later code never receives null.
        logEntryIds = getIntent().getIntegerArrayListExtra("LogEntryIDs");
        if (logEntryIds == null) {
            logEntryIds = new ArrayList<>();
        }

        drawingView = findViewById(R.id.signature_drawing);
        licenseView = findViewById(R.id.signature_license);
        // Licences used for earlier signatures are offered while typing.
        licenseView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, new SignatureDao(this).listLicenses()));
        // Suggestions start after the first typed character.
        licenseView.setThreshold(1);

        findViewById(R.id.signature_clear).setOnClickListener((View v) -> drawingView.clear());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.f, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.l1) {
            saveSignature();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSignature() {
        // Nothing drawn means there is no signature to store.
        if (!drawingView.hasChanges()) {
            Toast.makeText(this, R.string.signature_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved file's name is the only link kept to the image.
        File imageFile = new LogbookFileManager(this).saveImageBytes(drawingView.getImageData());

        Vendor signature = new Vendor();
        signature.setFilename(imageFile.getName());
        // The md5 field gets the file name with ".jpg" removed, for example "abc.jpg" becomes
        // "abc".
        signature.setMd5(imageFile.getName().replace(".jpg", ""));
        // Surrounding spaces are trimmed so a licence entry and its suggestion match.
        signature.setLicense(licenseView.getText().toString().trim());

        new SignatureDao(this).saveSignature(signature, logEntryIds);
        setResult(RESULT_OK);
        finish();
    }
}
