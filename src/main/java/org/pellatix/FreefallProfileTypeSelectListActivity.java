/*
 * Single-choice picker over the FreefallProfile values from CategoryChoiceAdapter. The current
 * choice arrives as a constant name in the FreefallProfileType extra and leaves the same way.
 * onResume rebuilds the adapter and checks the matching row; a tap returns RESULT_OK and finishes.
 */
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
        String profileName = getIntent().getStringExtra("FreefallProfileType");
        if (profileName != null) {
            // valueOf throws IllegalArgumentException for a name that is not a FreefallProfile
            // constant. A missing extra gives null, so no row is checked.
            return FreefallProfile.valueOf(profileName);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long l) {
        FreefallProfile selectedProfileType = getSelectedProfileType();
        FreefallProfile newProfileType = (FreefallProfile) ((CategoryChoiceAdapter) getListAdapter()).getItem(position);
        Intent intent = new Intent();
        // Enum constants compare by identity. The extra is added only when the pick differs, so
        // re-tapping the current type returns RESULT_OK with no extra.
        if (selectedProfileType != newProfileType)
            intent.putExtra("FreefallProfileType", newProfileType.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        CategoryChoiceAdapter adapter = new CategoryChoiceAdapter(this);
        setListAdapter(adapter);
        FreefallProfile selectedProfileType = getSelectedProfileType();
        for (int i = 0; i < adapter.getCount(); i++) {
            getListView().setItemChecked(i, adapter.getItems().get(i) == selectedProfileType);
        }
    }
}
