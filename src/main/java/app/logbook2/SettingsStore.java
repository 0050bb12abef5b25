/*
 * Wraps the app's default SharedPreferences for unit system, storage location, default jump values
 * and theme. Each getter reads one key with a fallback: "US", "Internal", 0 or "Auto". Each setter
 * writes one key and saves it with apply(). The preferences object is fetched in the constructor,
 * and reloadPreferences fetches it again.
 */
package app.logbook2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.Objects;

import app.logbook.DistanceUnit;
import app.logbook.UnitSystem;
import app.logbook.WeightUnit;

public class SettingsStore {
  private final Context context;
  /**
   * This field is not final so that reloadPreferences can replace it.
   */
  private SharedPreferences prefs;

  private UnitSystem getUnitOfMeasure() {
    // The stored string must be a UnitSystem constant name. setUnitOfMeasure writes name(), so the
    // round trip holds, and "US" is used when the key is absent.
    return UnitSystem.valueOf(this.prefs.getString("unit_of_measure", "US"));
  }

  public void reloadPreferences() {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
  }

  public WeightUnit getWeightUnit() {
    // Only US maps to pounds. Every other unit system gives kilograms, and getDistanceUnit splits
    // the same way between feet and meters.
    if (getUnitOfMeasure() == UnitSystem.US) {
      return WeightUnit.Pounds;
    }
    return WeightUnit.Kilograms;
  }

  DistanceUnit getDistanceUnit() {
    if (getUnitOfMeasure() == UnitSystem.US) {
      return DistanceUnit.Feet;
    }
    return DistanceUnit.Meters;
  }

  public boolean isExternalStorage() {
    // Only the exact string "External" counts as external. A missing key or any other value means
    // internal.
    String storageLocation = this.prefs.getString("storage_location", "Internal");
    Objects.requireNonNull(storageLocation);
    return storageLocation.equals("External");
  }

  Integer getDeployAltitude() {
    // This returns 0 when the key was never set, and getExitAltitude behaves the same way.
    return Integer.valueOf(this.prefs.getInt("deploy_alt", 0));
  }

  Integer getExitAltitude() {
    return Integer.valueOf(this.prefs.getInt("exit_alt", 0));
  }

  public int getFreefallTime() {
    return this.prefs.getInt("freefall_time", 0);
  }

  public int getCutaways() {
    return this.prefs.getInt("cutaways", 0);
  }

  public SettingsStore(Context context) {
    this.context = context;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Sets the process-wide AppCompat night mode from the "theme" key.
   */
  public void applyTheme() {
    String theme = this.prefs.getString("theme", "Auto");
    switch (theme) {
      case "Light" :
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        return;
      case "Dark" :
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        return;
      case "Auto" :
        // API 29 and later follow the system setting. Older versions follow the battery saver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
          return;
        } else {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
          return;
        }
      default :
        // Unrecognised value: reset to Auto and apply again
        this.prefs.edit().putString("theme", "Auto").apply();
        // The recursion ends because apply() updates the in-memory preferences at once, so the
        // second call reads "Auto" and takes that case.
        applyTheme();
        return;
    }
  }

  public void setUnitOfMeasure(UnitSystem unitSystem) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("unit_of_measure", unitSystem.name());
    editor.apply();
  }

  public void setCutaways(int value) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putInt("cutaways", value);
    editor.apply();
  }

  /**
   * value must not be null, because it is unboxed before being stored.
   */
  public void setDeployAltitude(Integer value) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putInt("deploy_alt", value.intValue());
    editor.apply();
  }

  public void setExitAltitude(Integer value) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putInt("exit_alt", value.intValue());
    editor.apply();
  }

  public void setFreefallTime(int time) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putInt("freefall_time", time);
    editor.apply();
  }

  public void setExternalStorage(boolean value) {
    SharedPreferences.Editor editor = this.prefs.edit();
    // This writes the same two strings that isExternalStorage compares against.
    editor.putString("storage_location", value ? "External" : "Internal");
    editor.apply();
  }
}
