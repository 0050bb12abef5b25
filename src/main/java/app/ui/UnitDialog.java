/*
 * Dialog for choosing an interval as a count and an IntervalUnit. The constructor stores the
 * initial values, inflates the intervalDialog layout, and wires OK to read the count field with 0
 * as default and the unit from the spinner. OK then passes both to the optional listener and
 * dismisses; Cancel only dismisses. show() fills the widgets after super.show(), setting the count
 * text and attaching a new TitleSpinnerAdapter with the initial unit selected.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.logbook.IntervalUnit;
import org.pellatix.R;

public class UnitDialog extends AlertDialog {

    private int initialValue = 0;
    /**
     * Days is only a field default; the constructor always overwrites it.
     */
    private IntervalUnit initialUnit = IntervalUnit.Days;
    private final OnUnitSetListener listener;

    public UnitDialog(Context context, int initialValue, IntervalUnit initialUnit, OnUnitSetListener listener) {

        super(context);

        this.listener = listener;

        // Adds 10 pixels of spacing on each side of the inflated view.
        setView(View.inflate(context, R.layout.intervalDialog, null), 10, 10, 10, 10);

        DialogInterface.OnClickListener onClickListener;

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOkPressed(UnitDialog.this);
            }
        };
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), onClickListener);

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), onClickListener);

        setTitle(context.getString(R.string.intervalTitle));

        this.initialValue = initialValue;
        this.initialUnit  = initialUnit;

    }

    static void onOkPressed(UnitDialog dialog) {
        dialog.submitValue();
    }

    private void submitValue() {

        TextView     textView;
        String       text;
        int          count;
        Spinner      spinner;
        IntervalUnit intervalUnit;

        textView    = findViewById(R.id.intervalValue);
        text        = (textView.getText() == null)? null: textView.getText().toString();
        count       = FormatUtils.parseIntOrDefault(text, 0);

        spinner      = findViewById(R.id.intervalUnit);
        // The selected item is cast to IntervalUnit, so the spinner's adapter must hold
        // IntervalUnit values.
        intervalUnit = (IntervalUnit)spinner.getSelectedItem();

        if (listener != null)
            listener.onUnitSet(this, count, intervalUnit);

        dismiss();

    }

    @Override
    public void show() {

        Context         context;
        TextView        textView;
        Spinner         spinner;
        BaseListAdapter intervalAdapter;

        super.show();

        textView = findViewById(R.id.intervalValue);
        textView.setText(FormatUtils.formatInt(initialValue));

        context = getContext();
        spinner = findViewById(R.id.intervalUnit);
        // A new adapter is attached each time show runs, replacing any earlier one.
        intervalAdapter = new TitleSpinnerAdapter(context);
        spinner.setAdapter(intervalAdapter);
        // The selection is the adapter position of initialUnit, so the spinner opens on the unit
        // given to the constructor.
        spinner.setSelection(intervalAdapter.getPosition(initialUnit));

    }

    public interface OnUnitSetListener {
        void onUnitSet(UnitDialog dialog, int number, IntervalUnit unit);
    }

}
