/*
 * Stand-in for the support library's AppCompatActivity; the framework Activity and its theme draw
 * the screen.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
