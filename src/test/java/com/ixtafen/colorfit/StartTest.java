/*
 * Runs SplashActivity under native graphics. The first test draws the logo while draining the main
 * looper until the splash finishes. It then checks that MainActivity is started next and that the
 * work table has one row per asset that is not a button. The second test makes the window lose and
 * regain focus after the reveal, and checks that MainActivity is still started exactly once.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.colorfit.dao.DaoMaster;
import com.ixtafen.colorfit.util.DatabaseHelper;
import com.ixtafen.common.util.ResConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashFillsThePatternTableAndHandsOverToMain() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.windowFocusChanged(true);
        SplashActivity splash = controller.get();
        // The logo only advances as it is drawn.
        View logo = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The bitmap is sized to the logo's laid-out bounds, and each frame is drawn onto a new
        // Canvas over it.
        Bitmap frame = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
        // The loop is capped at 1000 frames with a 2 ms sleep and a looper drain each time, so a
        // splash that never finishes ends up failing the assertion below.
        for (int i = 0; i < 1000 && !splash.isFinishing(); i++) {
            logo.draw(new Canvas(frame));
            TestSupport.idle();
            Thread.sleep(2);
        }

        // This is asserted separately because the loop above also stops at its cap.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        int patterns = 0;
        for (String name : splash.getAssets().list(ResConfig.resFolder)) {
            // Asset names containing "button" are not patterns. For example, 10 entries with 2
            // button images should give 8 rows.
            if (!name.contains("button")) {
                patterns++;
            }
        }
        // The database is opened through the app's helper on the splash context, and the rows are
        // counted through a DAO session.
        SQLiteDatabase db = new DatabaseHelper(splash).getReadableDatabase();
        assertEquals(patterns, new DaoMaster(db).newSession().getWorkDao().count());
        db.close();
    }

    @Test
    public void theLogoStaysWholeWhenTheWindowRegainsFocusAfterItsReveal() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.windowFocusChanged(true);
        SplashActivity splash = controller.get();
        View logo = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap frame = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888);
        // The reveal ends while the pattern table is still being filled, and the user leaves and comes back.
        for (int i = 0; i < 1000 && !splash.adReady.get(); i++) {
            logo.draw(new Canvas(frame));
        }
        // The window loses focus and then regains it, as when the user leaves the app and comes
        // back.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        for (int i = 0; i < 40; i++) {
            logo.draw(new Canvas(frame));
        }
        // This allows up to 500 rounds of 10 ms, about 5 seconds, for the background work and the
        // hand-over to finish.
        for (int i = 0; i < 500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so a null on the second call shows
        // that only one activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
