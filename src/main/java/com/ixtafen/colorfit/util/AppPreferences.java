/*
 * Reads and writes app settings as static wrappers over the default SharedPreferences for the
 * given Context. Each setter uses apply(), so the value is visible to later reads at once, while
 * the disk write happens in the background. Getters supply defaults when a key was never stored:
 * -1 for the version code and both timestamps, 0 for the save count, and true for firstTime. The
 * generic flag methods all read and write the same store by key, so one key read through getFlag
 * and through getFlagDefaultTrue gives different answers until it is first written.
 */
package com.ixtafen.colorfit.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixtafen.colorfit.GestureHelp;

public class AppPreferences {

  public static void setVersionCode(Context context, int value) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putInt("versionCode", value).apply();
  }

  public static int getVersionCode(Context context) {
    // -1 means no version code has been recorded yet, for example on a first launch.
    return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("versionCode", -1);
  }

  public static void setSaveCount(Context context, int value) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putInt("saveCount", value).apply();
  }

  public static int getSaveCount(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("saveCount", 0);
  }

  public static boolean isFirstTime(Context context) {
    // Defaults to true, so this stays true until setFirstTime(context, false) is called.
    return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("firstTime", true);
  }

  public static void setFirstTime(Context context, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean("firstTime", value).apply();
  }

  public static boolean getFlag(Context context, String key) {
    // An unset key reads as false; getFlagDefaultTrue reads the same key with a true default.
    return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(key, false);
  }

  public static void setFlag(Context context, String key, boolean flag) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean(key, flag).apply();
  }

  public static boolean getGestureHelp(Context context, GestureHelp help) {
    // The key is the enum constant's name, so renaming a constant makes its stored value
    // unreachable, and the default is false.
    return PreferenceManager.getDefaultSharedPreferences(context).
            getBoolean(help.name(), false);
  }

  public static void setGestureHelp(Context context, GestureHelp help, boolean flag) {
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean(help.name(), flag).apply();
  }

  public static void setWeight(Context context, String theme, int weight) {
    // Each theme gets its own key; theme "sea" is stored under "weight_sea".
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit().putInt("weight_" + theme, weight).apply();
  }

  public static boolean getFlagDefaultTrue(Context context, String key) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean(key, true);
  }

  public static void setFlagDefaultTrue(Context context, String key, boolean flag) {
    // The write is identical to setFlag; only the paired getter's default differs.
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit().putBoolean(key, flag).apply();
  }

  public static boolean getFlagWithDefault(Context context, String key, boolean defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
  }

  public static void setFlagWithDefault(Context context, String key, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
  }

  public static long getLastOpenTime(Context context) {
    // -1 marks that no open time has been stored.
    return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_open_time", -1);
  }

  public static void setLastOpenTime(Context context, long value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_open_time", value).apply();
  }

  public static boolean getFiveDayRepeat(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("five_day_repeat", false);
  }

  public static void setFiveDayRepeat(Context context, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("five_day_repeat", value).apply();
  }

  public static long getStartTime(Context context) {
    // -1 marks that no start time has been stored.
    return PreferenceManager.getDefaultSharedPreferences(context).getLong("startTime", -1);
  }

  public static void setStartTime(Context context, long value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("startTime", value).apply();
  }

}
