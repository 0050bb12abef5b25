package org.pellatix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.csvimport.WingParameter;
import app.logbook.WeightUnit;
import app.logbook2.SettingsStore;
import app.numparse.FloatParser;
import app.ui.FormatUtils;
import app.ui.OptionSpinnerAdapter;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Computes wing loading, canopy size or extra weight from the other values. Weights are entered in
 * the weight unit of the settings.
 */
public class WingLoadCalculatorActivity extends SkydiveBaseActivity {
    private Spinner parameterSpinner;
    private EditText jumperWeightInput;
    private EditText rigWeightInput;
    private EditText canopySizeInput;
    private EditText wingLoadingInput;
    private View canopySizeRow;
    private View wingLoadingRow;
    private TextView resultText;
    private WeightUnit weightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.wing_load_calculator);

        setSupportActionBar((Toolbar) findViewById(ViewIds.u1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringIds.a1);
        }

        weightUnit = new SettingsStore(this).getWeightUnit();
        String unitLabel = getString(weightUnit.getLabelResId());
        ((TextView) findViewById(ViewIds.jumper_weight_label)).setText(getString(StringIds.jumper_weight_label, unitLabel));
        ((TextView) findViewById(ViewIds.rig_weight_label)).setText(getString(StringIds.rig_weight_label, unitLabel));

        jumperWeightInput = findViewById(ViewIds.jumper_weight_input);
        rigWeightInput = findViewById(ViewIds.rig_weight_input);
        canopySizeInput = findViewById(ViewIds.canopy_size_input);
        wingLoadingInput = findViewById(ViewIds.wing_loading_input);
        canopySizeRow = findViewById(ViewIds.canopy_size_row);
        wingLoadingRow = findViewById(ViewIds.wing_loading_row);
        resultText = findViewById(ViewIds.wing_result_text);

        parameterSpinner = findViewById(ViewIds.wing_parameter_spinner);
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
        showInputs();

        findViewById(ViewIds.calculate_button).setOnClickListener(view -> calculate());
    }

    private WingParameter getParameter() {
        return (WingParameter) parameterSpinner.getSelectedItem();
    }

    /**
     * Hides the input of the value being computed; extra weight needs both canopy size and loading.
     */
    private void showInputs() {
        WingParameter parameter = getParameter();
        canopySizeRow.setVisibility(parameter == WingParameter.CanopySize ? View.GONE : View.VISIBLE);
        wingLoadingRow.setVisibility(parameter == WingParameter.WingLoading ? View.GONE : View.VISIBLE);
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
        float result = WingParameter.calculate(parameter, readValue(jumperWeightInput), readValue(rigWeightInput),
                weightUnit, readValue(canopySizeInput), readValue(wingLoadingInput));
        String value = FormatUtils.formatFloat(result);

        if (parameter == WingParameter.CanopySize) {
            resultText.setText(getString(StringIds.result_canopy_size, value));
        } else if (parameter == WingParameter.ExtraWeight) {
            resultText.setText(getString(StringIds.result_extra_weight, value, getString(weightUnit.getLabelResId())));
        } else {
            resultText.setText(getString(StringIds.result_wing_loading, value));
        }
    }
}
