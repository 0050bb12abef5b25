/*
 * Wing-load calculator screen. onCreate reads the weight unit from the settings once, shows it in
 * both weight labels, and wires the spinner and the calculate button. Changing the spinner runs
 * showInputs, which hides the row of the value being solved for and clears any old result. The
 * button runs calculate, which reads all four inputs through readValue, passes them to
 * WingParameter.calculate, and picks the result text by the selected parameter.
 */
package org.pellatix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import app.csvimport.WingParameter;
import app.logbook.WeightUnit;
import app.logbook2.SettingsStore;
import app.numparse.FloatParser;
import app.ui.FormatUtils;
import app.ui.OptionSpinnerAdapter;


/**
 * Computes wing loading, canopy size or extra weight from the other values. Weights are entered in
 * the weight unit of the settings.
 */
public class WingLoadCalculatorActivity extends SkydiveBaseActivity {
    /**
     * Its items are WingParameter values from OptionSpinnerAdapter; getParameter casts the
     * selected item to that type.
     */
    private Spinner parameterSpinner;
    private EditText jumperWeightInput;
    private EditText rigWeightInput;
    private EditText canopySizeInput;
    private EditText wingLoadingInput;
    private View canopySizeRow;
    private View wingLoadingRow;
    private TextView resultText;
    /**
     * Read only once, in onCreate. A unit changed in the settings shows on this screen only after
     * the activity is created again.
     */
    private WeightUnit weightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wing_load_calculator);

        setSupportActionBar(findViewById(R.id.u1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.a1);
        }

        weightUnit = new SettingsStore(this).getWeightUnit();
        String unitLabel = getString(weightUnit.getLabelResId());
        ((TextView) findViewById(R.id.jumper_weight_label)).setText(getString(R.string.jumper_weight_label, unitLabel));
        ((TextView) findViewById(R.id.rig_weight_label)).setText(getString(R.string.rig_weight_label, unitLabel));

        jumperWeightInput = findViewById(R.id.jumper_weight_input);
        rigWeightInput = findViewById(R.id.rig_weight_input);
        canopySizeInput = findViewById(R.id.canopy_size_input);
        wingLoadingInput = findViewById(R.id.wing_loading_input);
        canopySizeRow = findViewById(R.id.canopy_size_row);
        wingLoadingRow = findViewById(R.id.wing_loading_row);
        resultText = findViewById(R.id.wing_result_text);

        parameterSpinner = findViewById(R.id.wing_parameter_spinner);
        parameterSpinner.setAdapter(new OptionSpinnerAdapter(this));
        parameterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showInputs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Run once directly so the visible rows match the starting selection. It must come after
        // setAdapter, because getParameter reads the spinner's selected item.
        showInputs();

        findViewById(R.id.calculate_button).setOnClickListener(view -> calculate());
    }

    private WingParameter getParameter() {
        return (WingParameter) parameterSpinner.getSelectedItem();
    }

    /**
     * Hides the input of the value being computed; extra weight needs both canopy size and loading.
     */
    private void showInputs() {
        WingParameter parameter = getParameter();
        // CanopySize hides the canopy row and WingLoading hides the loading row; any other
        // parameter, such as ExtraWeight, shows both rows.
        canopySizeRow.setVisibility(parameter == WingParameter.CanopySize ? View.GONE : View.VISIBLE);
        wingLoadingRow.setVisibility(parameter == WingParameter.WingLoading ? View.GONE : View.VISIBLE);
        // The result is cleared so an answer computed for one parameter never stays on screen
        // under another.
        resultText.setText("");
    }

    /**
     * Empty or unreadable text counts as 0, which calculate turns into a 0 result where it divides.
     */
    private static float readValue(EditText input) {
        try {
            return FloatParser.parseFloat(input.getText().toString());
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    private void calculate() {
        WingParameter parameter = getParameter();
        // All four inputs are read whatever their visibility, so a hidden field's leftover text is
        // still passed along together with the weight unit.
        float result = WingParameter.calculate(parameter, readValue(jumperWeightInput), readValue(rigWeightInput),
                weightUnit, readValue(canopySizeInput), readValue(wingLoadingInput));
        String value = FormatUtils.formatFloat(result);

        if (parameter == WingParameter.CanopySize) {
            resultText.setText(getString(R.string.result_canopy_size, value));
        } else if (parameter == WingParameter.ExtraWeight) {
            // Only the extra-weight result is a weight, so it alone gets the unit label as a
            // second format argument.
            resultText.setText(getString(R.string.result_extra_weight, value, getString(weightUnit.getLabelResId())));
        } else {
            // Any parameter other than the two above falls through to the wing-loading text.
            resultText.setText(getString(R.string.result_wing_loading, value));
        }
    }
}
