/*
 * Dialog that asks for one integer. The constructor inflates the numberDialog layout and wires OK
 * to read the numberInput field, convert it with 0 as the default, report it to the optional
 * listener and dismiss. Cancel only dismisses. show() writes the initial value into the field
 * after super.show(), which builds the dialog content so that the field can be found.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.pellatix.R;

public class JumpNumberDialog extends AlertDialog {

    private int initialValue = 0;
    private final OnNumberSetListener listener;

    public JumpNumberDialog(Context context, int titleResId, int initialValue, OnNumberSetListener listener) {

        super(context);

        this.listener = listener;

        // The four 10s are the left, top, right and bottom spacing, in pixels, around the inflated
        // view.
        setView(View.inflate(context, R.layout.numberDialog, null), 10, 10, 10, 10);

        DialogInterface.OnClickListener onClickListener;

        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOkPressed(JumpNumberDialog.this);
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

        setTitle(titleResId);

        this.initialValue = initialValue;

    }

    static void onOkPressed(JumpNumberDialog dialog) {
        dialog.submitValue();
    }

    private void submitValue() {

        TextView textView;
        String  text;
        int     number;

        textView = findViewById(R.id.numberInput);
        text = (textView.getText() == null)? null: textView.getText().toString();
        number = FormatUtils.parseIntOrDefault(text, 0);

        // Without a listener the number is discarded, but the dialog still closes.
        if (listener != null)
            listener.onNumberSet(this, number);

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
