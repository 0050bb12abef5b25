package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.logbook.FreefallProfile;

import app.ui.CategoryChoiceAdapter;

public class FreefallProfileTypeSelectListActivity extends BaseListActivity {
    public FreefallProfileTypeSelectListActivity() {
    }

    private FreefallProfile getSelectedProfileType() {
        // The extra holds an enum constant name. A name that is not a constant makes valueOf
        // throw, and no extra gives null, so no row is checked.
        String s = getIntent().getStringExtra("FreefallProfileType");
        if (s != null) {
            return FreefallProfile.valueOf(s);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getListView().setChoiceMode(1);
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        FreefallProfile selectedProfileType = getSelectedProfileType();
        FreefallProfile newProfileType = (FreefallProfile) ((CategoryChoiceAdapter) getListAdapter()).getItem(i);
        Intent intent = new Intent();
        // The extra is set only when the choice changed; otherwise the OK result carries an empty
        // intent.
        if (selectedProfileType != newProfileType)
            intent.putExtra("FreefallProfileType", newProfileType.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume.
        CategoryChoiceAdapter categorychoiceadapter = new CategoryChoiceAdapter(this);
        setListAdapter(categorychoiceadapter);
        FreefallProfile selectedProfileType = getSelectedProfileType();
        for (int i = 0; i < categorychoiceadapter.getCount(); i++) {
            getListView().setItemChecked(i, categorychoiceadapter.getItems().get(i) == selectedProfileType);
        }
    }
}
