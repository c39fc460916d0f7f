/*
 * Opens the app's SQLite file named "db" at schema version 1, dropping all tables on upgrade.
 */
package com.ixtafen.colorfit.util;

import android.content.Context;

import com.ixtafen.colorfit.dao.DaoMaster;

public class DatabaseHelper extends DaoMaster.DevOpenHelper {
  public DatabaseHelper(Context context) {
    super(context, "db", null);
  }
}
