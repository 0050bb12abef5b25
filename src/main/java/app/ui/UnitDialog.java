package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.logbook.IntervalUnit;
import org.pellatix.R;

/**
 * Asks for an interval count plus an IntervalUnit and reports both when OK is pressed.
 */
public class UnitDialog extends AlertDialog {

    private int initialValue = 0;
    private IntervalUnit initialUnit = IntervalUnit.Days;
    private final OnUnitSetListener listener;

    public UnitDialog(Context context, int initialValue, IntervalUnit initialUnit, OnUnitSetListener listener) {

        super(context);

        this.listener = listener;

        // The spacing around the custom view is given in pixels.
        setView(View.inflate(context, R.layout.intervalDialog, null), 10, 10, 10, 10);

        DialogInterface.OnClickListener onClickListener;

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                onOkPressed(UnitDialog.this);
            }
        };
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        setButton(-1, context.getString(android.R.string.ok), onClickListener);

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dismiss();
            }
        };
        setButton(-2, context.getString(android.R.string.cancel), onClickListener);

        setTitle(context.getString(R.string.intervalTitle));

        // Both values are applied in show(), after the content views exist.
        this.initialValue = initialValue;
        this.initialUnit  = initialUnit;

    }

    static void onOkPressed(UnitDialog dialog) {
        dialog.submitValue();
    }

    private void submitValue() {

        TextView     textView;
        String       str;
        int          i;
        Spinner      spinner;
        IntervalUnit intervalUnit;

        textView    = findViewById(R.id.intervalValue);
        str         = (textView.getText() == null)? null: textView.getText().toString();
        // Unparseable or empty input falls back to 0.
        i           = FormatUtils.parseIntOrDefault(str, 0);

        spinner      = findViewById(R.id.intervalUnit);
        // The spinner items must be IntervalUnit values for this cast to hold.
        intervalUnit = (IntervalUnit)spinner.getSelectedItem();

        if (listener != null)
            listener.onUnitSet(this, i, intervalUnit);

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
        // A new adapter is set on every show(). The selection is set after it, so the position
        // refers to this adapter's items.
        intervalAdapter = new TitleSpinnerAdapter(context);
        spinner.setAdapter(intervalAdapter);
        spinner.setSelection(intervalAdapter.getPosition(initialUnit));

    }

    public interface OnUnitSetListener {
        void onUnitSet(UnitDialog dialog, int number, IntervalUnit unit);
    }

}
