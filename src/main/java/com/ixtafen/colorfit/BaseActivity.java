package com.ixtafen.colorfit;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's own screens.
 */
public class BaseActivity extends AppCompatActivity {
}
