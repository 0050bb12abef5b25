package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;



/**
 * Edits a block of notes. The text comes in under the "Notes" extra; Save returns the edited text
 * under the same key. Back leaves without a result.
 */
public class NotesEditActivity extends SkydiveBaseActivity {

    private EditText notesText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_edit);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.notesEditTitle);
        }

        notesText = findViewById(R.id.notesText);
        // On recreation the EditText restores the typed text itself.
        if (savedInstanceState == null) {
            notesText.setText(getIntent().getStringExtra("Notes"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.f, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.l1) {
            Intent intent = new Intent();
            intent.putExtra("Notes", notesText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
