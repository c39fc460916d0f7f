/*
 * Robolectric tests of the drawing tools on the workbench: pen strokes at two sizes, the eraser,
 * undo and redo through the board's history and the backward and forward buttons, undo after a
 * second home screen opens, the brush list loaded from resources, and the lock views over brushes.
 * Most tests open the first pattern, send touches in image pixels and read the board's foreground
 * bitmap, all through ColoringTest's static helpers. Each test ends by setting the switch_mission
 * online parameter back to null and resetting the shared test support, so state set by one test
 * does not reach the next.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.HistoryManager;
import com.ixtafen.paintboard.PaintBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {
    @After
    public void tearDown() {
        // The lock test sets this parameter to "1". Clearing it after every test keeps later tests
        // from starting with mission locks on.
        SDKAgent.setOnlineParam("switch_mission", null);
        TestSupport.reset();
    }

    /** A horizontal stroke across the top of the ring pattern, outside the ring, at image row y. */
    private static void stroke(TintView tintView, float y) {
        // Seven points run from x 40 to 240 in steps of 40. touch makes the first a DOWN, the last
        // an UP and the five between MOVEs. The final point repeats the one before it, so the
        // finger lifts where the last move ended and the stroke gains no extra length.
        ColoringTest.touch(tintView, new float[]{40, y}, new float[]{80, y}, new float[]{120, y}, new float[]{160, y},
                new float[]{200, y}, new float[]{240, y}, new float[]{240, y});
    }

    private static void setSize(MainActivity main, int progress) {
        // Calls the seek bar's listener directly, with fromUser true, the way a drag of the bar
        // would. The tests only use the extremes 0 and 100.
        shadowOf(main.seekbar).getOnSeekBarChangeListener().onProgressChanged(main.seekbar, progress, true);
    }

    @Test
    public void aBrushPaintsAStrokeTheEraserClearsItAndUndoBringsItBack() throws Exception {
        MainActivity main = ColoringTest.openFirstPattern();
        int color = main.tintView.getColor();
        main.findViewById(R.id.tool_pen).performClick();
        assertEquals(TintView.Mode.DRAW, main.tintView.getMode());
        assertEquals(View.VISIBLE, main.seekbarContainer.getVisibility());

        // The thin stroke goes on row 20 and the thick one on row 60. Column 140 is then sampled,
        // which lies inside both strokes' x range of 40 to 240.
        setSize(main, 0);
        stroke(main.tintView, 20);
        setSize(main, 100);
        stroke(main.tintView, 60);
        Bitmap picture = ColoringTest.picture(main);
        assertEquals(color, picture.getPixel(140, 20));
        assertEquals(color, picture.getPixel(140, 60));
        // The largest size reaches rows the smallest does not.
        assertEquals(Color.TRANSPARENT, picture.getPixel(140, 26));
        // Row 66 is 6 rows below the thick stroke, just as row 26 is 6 rows below the thin one. So
        // the same offset tells the two sizes apart.
        assertEquals(color, picture.getPixel(140, 66));
        // Row 200 is far from both strokes, and staying transparent shows that a stroke does not
        // spread over the picture.
        assertEquals(Color.TRANSPARENT, picture.getPixel(140, 200));

        main.findViewById(R.id.tool_eraser).performClick();
        assertEquals(TintView.Mode.ERASE, main.tintView.getMode());
        // The bitmap read earlier is checked again, so the board's changes must show in that same
        // bitmap. The eraser runs only along row 60, and row 20 keeping its colour shows that
        // erasing stays on its path.
        stroke(main.tintView, 60);
        assertEquals(Color.TRANSPARENT, picture.getPixel(140, 60));
        assertEquals(color, picture.getPixel(140, 20));

        // One undo takes back only the erase step, so the thick stroke on row 60 returns.
        main.backward.performClick();
        assertEquals(color, picture.getPixel(140, 60));

        main.findViewById(R.id.tool_fill).performClick();
        assertEquals(TintView.Mode.COLOR, main.tintView.getMode());
    }

    @Test
    public void strokesUndoAndRedoOneByOneAndAStrokeBesideThePictureAddsNoStep() throws Exception {
        MainActivity main = ColoringTest.openFirstPattern();
        int color = main.tintView.getColor();
        main.findViewById(R.id.tool_pen).performClick();
        // Reaches the PaintBoard as the first child of the view stub, the same path that picture()
        // uses.
        HistoryManager history = ((PaintBoard) ((ViewGroup) main.viewStub).getChildAt(0)).getHistoryManager();
        // Left of the picture, in the margin of the view.
        ColoringTest.touch(main.tintView, new float[]{-40, 40}, new float[]{-40, 80}, new float[]{-40, 120},
                new float[]{-40, 160}, new float[]{-40, 160});
        // Negative image x lies outside the picture. That gesture must record no history step and
        // must leave the backward button disabled.
        assertFalse(history.canUndo());
        assertFalse(main.backward.isEnabled());

        setSize(main, 100);
        stroke(main.tintView, 20);
        stroke(main.tintView, 60);
        Bitmap picture = ColoringTest.picture(main);
        // The two strokes make two history steps, and the backward button follows canUndo.
        assertTrue(history.canUndo());
        assertTrue(main.backward.isEnabled());

        // Undo goes newest first: the first click removes the row 60 stroke and keeps row 20.
        // Forward becomes enabled once there is something to redo.
        main.backward.performClick();
        TestSupport.idle();
        assertEquals(Color.TRANSPARENT, picture.getPixel(140, 60));
        assertEquals(color, picture.getPixel(140, 20));
        assertTrue(main.backward.isEnabled());
        assertTrue(main.forward.isEnabled());
        main.backward.performClick();
        TestSupport.idle();
        assertEquals(Color.TRANSPARENT, picture.getPixel(140, 20));
        // After the second undo both steps are gone, so canUndo and the button both turn false.
        assertFalse(history.canUndo());
        assertFalse(main.backward.isEnabled());

        // Two redos put back both strokes in order. Forward is then disabled because nothing is
        // left to redo, and backward is enabled again.
        main.forward.performClick();
        TestSupport.idle();
        main.forward.performClick();
        TestSupport.idle();
        assertEquals(color, picture.getPixel(140, 60));
        assertTrue(main.backward.isEnabled());
        assertFalse(main.forward.isEnabled());
    }

    @Test
    public void undoKeepsWorkingWhenASecondHomeScreenOpensAPattern() throws Exception {
        MainActivity main = ColoringTest.openFirstPattern();
        int color = main.tintView.getColor();
        main.findViewById(R.id.tool_pen).performClick();
        setSize(main, 100);
        stroke(main.tintView, 60);
        assertEquals(color, ColoringTest.picture(main).getPixel(140, 60));

        // A second launch of the app starts a second home screen over the first.
        ColoringTest.openFirstPattern();
        // The backward button of the first activity must still undo its own stroke, even after the
        // second openFirstPattern call.
        main.backward.performClick();
        TestSupport.idle();
        assertEquals(Color.TRANSPARENT, ColoringTest.picture(main).getPixel(140, 60));
    }

    @Test
    public void brushStylesLoadInOrderWithTheEraserLast() {
        Brush[] brushes = Brush.getBrushes(RuntimeEnvironment.getApplication());
        // Seven brushes are defined. Each must have at least one mask image and a size range where
        // the minimum is below the maximum.
        assertEquals(7, brushes.length);
        for (int i = 0; i < brushes.length; i++) {
            // Compares "is last" with isEraser, so the last brush must be the eraser and every
            // other brush must not be one.
            assertEquals(i == brushes.length - 1, brushes[i].isEraser);
            assertTrue(brushes[i].maskImageIds.length > 0);
            assertTrue(brushes[i].minSize < brushes[i].maxSize);
        }
        assertEquals("Pencil", brushes[0].name);
        // The default brush is expected to be an eraser.
        assertTrue(Brush.getDefaultBrush(RuntimeEnvironment.getApplication()).isEraser);
    }

    @Test
    public void brushesBehindLocksOpenTheirMissionOrThePurchaseUntilUnlocked() throws Exception {
        // Turning the switch on before launch should make every lock view visible.
        SDKAgent.setOnlineParam("switch_mission", "1");
        MainActivity main = TestSupport.launchMain().get();
        for (View lock : main.locks) {
            assertEquals(View.VISIBLE, lock.getVisibility());
        }

        // The first lock opens the mission dialog, whose mission gives "brush3" as its reward. The
        // third lock opens the no-ads purchase dialog instead.
        main.locks[0].performClick();
        TestSupport.idle();
        CommonDialog dialog = (CommonDialog) main.getSupportFragmentManager().findFragmentByTag("CommonDialog");
        assertEquals("brush3", ((Mission) dialog.getArguments().getParcelable("KEY_MISSION")).reward);
        dialog.dismiss();
        TestSupport.idle();

        main.locks[2].performClick();
        TestSupport.idle();
        dialog = (CommonDialog) main.getSupportFragmentManager().findFragmentByTag("CommonDialog");
        assertEquals(CommonDialog.Type.PURCHASE_NOADS, dialog.getArguments().getSerializable("KEY_TYPE"));

        // Setting "brush4" to false hides only the second lock. The first lock stays visible until
        // remove_ads is set. Each flag change is followed by refreshLocks before the check.
        AppPreferences.setFlagDefaultTrue(main, "brush4", false);
        AppPreferences.setFlag(main, "remove_ads", false);
        main.refreshLocks();
        assertEquals(View.INVISIBLE, main.locks[1].getVisibility());
        assertEquals(View.VISIBLE, main.locks[0].getVisibility());
        AppPreferences.setFlag(main, "remove_ads", true);
        main.refreshLocks();
        assertEquals(View.INVISIBLE, main.locks[0].getVisibility());
    }
}
