package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.pellatix.R;

/**
 * Asks for one integer and reports it through the listener when OK is pressed. Cancel closes the
 * dialog without a callback.
 */
public class JumpNumberDialog extends AlertDialog {

    private int initialValue = 0;
    private final OnNumberSetListener listener;

    public JumpNumberDialog(Context context, int titleResId, int initialValue, OnNumberSetListener listener) {

        super(context);

        this.listener = listener;

        // The spacing around the custom view is given in pixels.
        setView(View.inflate(context, R.layout.numberDialog, null), 10, 10, 10, 10);

        DialogInterface.OnClickListener onClickListener;

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                onOkPressed(JumpNumberDialog.this);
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

        setTitle(titleResId);

        // Only stored here. show() writes it into the input, because findViewById finds the field
        // only after super.show() has built the content.
        this.initialValue = initialValue;

    }

    static void onOkPressed(JumpNumberDialog dialog) {
        dialog.submitValue();
    }

    private void submitValue() {

        TextView textView;
        String  str;
        int     i;

        textView = findViewById(R.id.numberInput);
        str = (textView.getText() == null)? null: textView.getText().toString();
        // Input that FormatUtils can't parse, including empty text, falls back to 0.
        i = FormatUtils.parseIntOrDefault(str, 0);

        // The listener may be null. The dialog still closes.
        if (listener != null)
            listener.onNumberSet(this, i);

        dismiss();

    }

    @Override
    public void show() {
        super.show();
        ((TextView)findViewById(R.id.numberInput)).setText(FormatUtils.formatInt(initialValue));
    }

    public interface OnNumberSetListener {
        void onNumberSet(JumpNumberDialog dialog, int number);
    }

}
