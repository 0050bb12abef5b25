/*
 * Calculates one of three canopy figures from the other two: wing loading, canopy size or extra
 * weight. Weights arrive in the caller's unit, and each calculation first converts the jumper plus
 * rig total to pounds. Each constant also carries the string resource for its label.
 */
package app.csvimport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.logbook.WeightUnit;
import org.pellatix.R;

/**
 * Each constant names the value derived from the other two, with its label's string resource.
 */
public enum WingParameter {
	WingLoading(R.string.wing_loading),
	CanopySize(R.string.canopy_size),
	ExtraWeight(R.string.extra_weight);
	
	private final int labelResId;
	
	private WingParameter(int labelResId) {
		this.labelResId = labelResId;
	}
	
	/**
	 * The parameter picks which value to compute. Inputs not used by that calculation are ignored,
	 * and a null parameter gives 0.
	 */
	public static float calculate(WingParameter parameter, float weight, float rigWeight, WeightUnit unit, float canopySize, float wingLoading) {
		if (parameter == WingLoading) {
			return wingLoadingValue(weight,rigWeight,unit,canopySize);
		}
		if (parameter == CanopySize) {
			return canopySizeValue(weight,rigWeight,unit,wingLoading);
		}
		if (parameter == ExtraWeight) {
			return extraWeightValue(weight,rigWeight,unit,canopySize,wingLoading);
		}
		return 0.0f;
	}
	
	private static float canopySizeValue(float weight, float rigWeight, WeightUnit unit, float wingLoading) {
		// A zero wing loading returns 0 instead of dividing by zero.
		if (wingLoading == 0.0f) {
			return 0.0f;
		}
		WeightUnit canopyUnit = WeightUnit.Pounds;
		float totalWeight = WeightUnit.convert(weight + rigWeight, unit, canopyUnit);
		return totalWeight / wingLoading;
	}
	
	private static float extraWeightValue(float weight, float rigWeight, WeightUnit unit, float canopySize, float wingLoading) {
		WeightUnit canopyUnit = WeightUnit.Pounds;
		float totalWeight_lb = WeightUnit.convert(weight + rigWeight, unit, canopyUnit);
		// The weight the canopy would carry at the given loading, minus the current weight. For
		// example, 170 × 1.2 − 190 lb = 14 lb, which is then converted back to the caller's unit.
		// A negative value means the current weight is already over that loading.
		float extra_lb = canopySize * wingLoading - totalWeight_lb;
		return WeightUnit.convert(extra_lb, canopyUnit, unit);
	}
	
	private static float wingLoadingValue(float weight, float rigWeight, WeightUnit unit, float canopySize) {
		if (canopySize == 0.0f) {
			return 0.0f;
		}
		WeightUnit canopyUnit = WeightUnit.Pounds;
		float totalWeight = WeightUnit.convert(weight + rigWeight, unit, canopyUnit);
		// For example, a 190 lb total under a 190 canopy gives a loading of 1.0.
		return totalWeight / canopySize;
	}
	
	/**
	 * Returns a new mutable list of all constants in declaration order.
	 */
	public static List valueList() {
		ArrayList<WingParameter> result = new ArrayList<WingParameter>();
		Collections.addAll(result,WingParameter.values());
		return result;
	}
	
	public int getLabelResId() {
		return labelResId;
	}
}
