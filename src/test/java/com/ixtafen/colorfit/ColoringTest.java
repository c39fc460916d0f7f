/*
 * Robolectric tests of colouring on the workbench: filling a region and undoing it, picking a
 * colour with a long press, zooming with pinches, resetting the picture, colour pages locked
 * behind missions, shades from the gradient strip, recent pens and the swipe between palettes and
 * pens. The static helpers here open the first pattern, read the board's foreground bitmap and
 * build touch gestures, and BrushTest uses them as well. touch and tap take image pixels and map
 * them through the view's image matrix. pinch, pinchEvent, tapOnWindow and the palette drags use
 * view or window coordinates instead. Most helpers end by letting the test support idle, so the
 * posted work finishes before the asserts run.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.PaintBoard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.util.AppPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringTest {
    @After
    public void tearDown() {
        // The colour page lock test sets this parameter. Setting it back to null keeps later tests
        // free of mission locks.
        SDKAgent.setOnlineParam("switch_mission", null);
        TestSupport.reset();
    }

    /** Opens the first pattern of the home list (the ring) on the workbench. */
    static MainActivity openFirstPattern() throws InterruptedException {
        MainActivity main = TestSupport.launchMain().get();
        // Clicks the image of the first item in the home list. The idle that follows lets the
        // workbench open before the activity is returned.
        main.recyclerView.findViewById(R.id.im).performClick();
        TestSupport.idle();
        return main;
    }

    static Bitmap picture(MainActivity main) {
        // The board is the first child of the view stub once a pattern is open. Pixels that are
        // painted show up in its foreground bitmap, and unpainted ones read as transparent.
        return ((PaintBoard) ((ViewGroup) main.viewStub).getChildAt(0)).getForegroundBitmap();
    }

    /** Sends a gesture to the picture at the given image pixels, a point per event. */
    static void touch(TintView tintView, float[]... imagePoints) {
        // All events share one down time, and each one is stamped 16 ms after the previous.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < imagePoints.length; i++) {
            // The point is cloned because mapPoints writes in place, so the caller's arrays stay
            // in image pixels. The image matrix turns image pixels into view coordinates.
            float[] p = imagePoints[i].clone();
            tintView.getImageMatrix().mapPoints(p);
            // The first point is a DOWN, the last an UP and every other point a MOVE. A single
            // point would send only a DOWN and never lift.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == imagePoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, p[0], p[1], 0);
            tintView.dispatchTouchEvent(event);
            event.recycle();
        }
        TestSupport.idle();
    }

    static void tap(TintView tintView, float x, float y) {
        // Two equal points make a DOWN and an UP at the same spot.
        touch(tintView, new float[]{x, y}, new float[]{x, y});
    }

    @Test
    public void fillsTheTappedRegionAndUndoesAndRedoesIt() throws Exception {
        MainActivity main = openFirstPattern();
        ViewGroup firstPage = (ViewGroup) main.colorPager.getChildAt(0);
        // Picks the second swatch of the bottom row on the first colour page.
        View swatch = ((ViewGroup) firstPage.findViewById(R.id.rowBottom)).getChildAt(1);
        swatch.performClick();
        int color = main.tintView.getColor();
        assertTrue(swatch.isSelected());
        // The first pick shows the zoom hint, until the picture is touched.
        assertEquals(View.VISIBLE, main.bottomHelpContainer.getVisibility());
        assertEquals(View.INVISIBLE, main.help.getVisibility());

        // The centre (256, 256) and the point (256, 100) are expected to fill together as one
        // region, while the corner (20, 20) must stay empty.
        tap(main.tintView, 256, 256);
        Bitmap picture = picture(main);
        assertEquals(color, picture.getPixel(256, 256));
        assertEquals(color, picture.getPixel(256, 100));
        assertEquals(Color.TRANSPARENT, picture.getPixel(20, 20));
        assertTrue(main.backward.isEnabled());

        // The fill is the only history step, so one undo clears it and disables backward while
        // enabling forward.
        main.backward.performClick();
        assertEquals(Color.TRANSPARENT, picture.getPixel(256, 256));
        assertFalse(main.backward.isEnabled());
        assertTrue(main.forward.isEnabled());

        main.forward.performClick();
        assertEquals(color, picture.getPixel(256, 256));
    }

    /** Sends a two-finger gesture: pointer 0 stays at (x, y), pointer 1 moves right by each step. */
    static void pinch(TintView tintView, float x, float y, float... spreads) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both pointers start on the same point, and only pointer 1 moves afterwards.
        coords[0].x = coords[1].x = x;
        coords[0].y = coords[1].y = y;
        // The pointer count is 1 here, so only pointer 0 goes down.
        tintView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        int time = 0;
        for (float spread : spreads) {
            coords[1].x = x + spread;
            // On the first step time is still 0, so pointer index 1 goes down, with its index
            // shifted into the action. Later steps are MOVEs. With spreads 100, 100, 300 the gap
            // between the fingers goes 100, 100, 300, which is a spread outwards.
            int action = time == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            tintView.dispatchTouchEvent(MotionEvent.obtain(down, down + (time += 16), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer 1 lifts 16 ms after the last step, and pointer 0 lifts 16 ms after that. This
        // closes the gesture.
        tintView.dispatchTouchEvent(MotionEvent.obtain(down, down + time + 16, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        tintView.dispatchTouchEvent(MotionEvent.obtain(down, down + time + 32, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        TestSupport.idle();
    }

    @Test
    public void aLongPressPicksTheColourUnderTheFingerAndAPinchZoomsWithoutFilling() throws Exception {
        MainActivity main = openFirstPattern();
        // The centre is filled with shade 2, and then shade 6 is chosen. A long press on the
        // centre must bring the colour back to shade 2.
        tapShade(main, 2);
        int filledColor = main.tintView.getColor();
        tap(main.tintView, 256, 256);
        tapShade(main, 6);

        float[] p = {256, 256};
        main.tintView.getImageMatrix().mapPoints(p);
        long down = SystemClock.uptimeMillis();
        main.tintView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Runs a second of main-thread time while the finger stays down, before sending the UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.tintView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // A frame is drawn before the colour is read, as tapShade does after its tap.
        drawWindow(main);
        assertEquals(filledColor, main.tintView.getColor());

        float scale = main.tintView.getCurrentScale();
        // This pinch is given in view coordinates, not image pixels. The pixel (5, 5) staying
        // transparent shows that zooming filled nothing.
        pinch(main.tintView, 10, 10, 100, 100, 300);
        assertTrue(main.tintView.getCurrentScale() > scale);
        assertEquals(Color.TRANSPARENT, picture(main).getPixel(5, 5));
    }

    @Test
    public void resetClearsThePictureOnYes() throws Exception {
        MainActivity main = openFirstPattern();
        tap(main.tintView, 256, 256);
        main.reset.performClick();
        TestSupport.idle();
        // Presses the yes button of the confirmation dialog that the reset button opens.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestSupport.idle();
        assertEquals(Color.TRANSPARENT, picture(main).getPixel(256, 256));
        // Backward is disabled afterwards, so the reset leaves no step to undo.
        assertFalse(main.backward.isEnabled());
    }

    @Test
    public void colourPagesFromTheThirdLockUntilTheirRewardIsUnlocked() throws Exception {
        SDKAgent.setOnlineParam("switch_mission", "1");
        // The controller is kept so the activity can be paused and resumed once the reward flag
        // changes.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = TestSupport.launchMain();
        MainActivity main = controller.get();
        main.recyclerView.findViewById(R.id.im).performClick();
        // This is a plain click with no idle before the checks.
        assertTrue(main.missionLockEnabled);
        assertFalse(currentPage(main, 1).isLocked());
        ColorGroupLayout third = currentPage(main, 2);
        assertTrue(third.isLocked());

        int color = main.tintView.getColor();
        ((ViewGroup) third.findViewById(R.id.rowUpper)).getChildAt(0).performClick();
        TestSupport.idle();
        assertEquals(color, main.tintView.getColor());
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("CommonDialog");
        assertEquals(CommonDialog.Type.MISSION, dialog.getArguments().getSerializable("KEY_TYPE"));
        assertEquals("colorGroup2", ((Mission) dialog.getArguments().getParcelable("KEY_MISSION")).reward);

        // After the flag is cleared, a pause and resume is enough for the third page to be shown
        // unlocked.
        AppPreferences.setFlagDefaultTrue(main, "colorGroup2", false);
        controller.pause().resume();
        assertFalse(currentPage(main, 2).isLocked());
    }

    private static ColorGroupLayout currentPage(MainActivity main, int page) {
        // Selects the page and idles, then finds it as the child whose left edge equals the
        // pager's scroll. Child order is not used to find the page. If no child matches, the test
        // fails.
        main.colorPager.setCurrentItem(page);
        TestSupport.idle();
        for (int i = 0; i < main.colorPager.getChildCount(); i++) {
            View child = main.colorPager.getChildAt(i);
            if (child.getLeft() == main.colorPager.getScrollX()) {
                return (ColorGroupLayout) child;
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void aShadeOfTheChosenColourBecomesTheColourAndTheFirstPen() throws Exception {
        MainActivity main = openFirstPattern();
        ViewGroup firstPage = (ViewGroup) main.colorPager.getChildAt(0);
        ((ViewGroup) firstPage.findViewById(R.id.rowUpper)).getChildAt(1).performClick();
        // The shades of the chosen swatch are expected to be the gradient_color2 array.
        int[] shades = main.getResources().getIntArray(R.array.gradient_color2);

        tapShade(main, 7);

        // The picked shade must reach three places: the tint view, the colour preview's background
        // and the first pen in the recent pens.
        assertEquals(shades[7], main.tintView.getColor());
        assertEquals(shades[7], ((android.graphics.drawable.ColorDrawable) main.colorPreHolder.getBackground()).getColor());
        assertEquals(shades[7], ((PenView) ((ViewGroup) ((ViewGroup) main.penContainer.getChildAt(0)).getChildAt(0)).getChildAt(0)).getColor());

        tap(main.tintView, 256, 256);
        assertEquals(shades[7], picture(main).getPixel(256, 256));
    }

    /** Taps the window at a point of the view, as a finger would. */
    static void tapOnWindow(View view, float x, float y) {
        // The view's position in the window is added to the point. The events then go to the root
        // view and travel down the hierarchy as a real finger's would, unlike performClick.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The DOWN and the UP carry the same event time, down + 50.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, action, at[0] + x, at[1] + y, 0));
        }
        TestSupport.idle();
    }

    /** Taps a cell of the shade strip, then draws a frame, in which the strip reports it. */
    static void tapShade(MainActivity main, int cell) {
        View strip = main.gradientColorStrip;
        // The strip's content width, without padding, is split into 9 equal cells, and the tap
        // lands in the middle of the chosen cell. For example, with a content width of 900, cells
        // are 100 wide, so cell 7 is tapped 750 to the right of the left padding.
        float width = (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 9f;
        tapOnWindow(strip, strip.getPaddingLeft() + width * (cell + 0.5f), strip.getHeight() / 2f);
        drawWindow(main);
    }

    /** Draws a frame of the window. */
    static void drawWindow(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // Draws the decor view into a throwaway bitmap the size of the window, so that drawing
        // code runs the way a real frame would run it.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
    }

    @Test
    public void aPenShownAfterSwatchTapsTakesAndKeepsTheShadeItHolds() throws Exception {
        MainActivity main = openFirstPattern();
        ViewGroup firstPage = (ViewGroup) main.colorPager.getChildAt(0);
        // Red is shade 2 of gradient_color1 and blue is shade 6 of gradient_color5. These match
        // the two swatch-and-shade picks below.
        int red = main.getResources().getIntArray(R.array.gradient_color1)[2];
        int blue = main.getResources().getIntArray(R.array.gradient_color5)[6];
        View redSwatch = ((ViewGroup) firstPage.findViewById(R.id.rowUpper)).getChildAt(0);
        tapOnWindow(redSwatch, redSwatch.getWidth() / 2f, redSwatch.getHeight() / 2f);
        tapShade(main, 2);
        View blueSwatch = ((ViewGroup) firstPage.findViewById(R.id.rowBottom)).getChildAt(1);
        tapOnWindow(blueSwatch, blueSwatch.getWidth() / 2f, blueSwatch.getHeight() / 2f);
        tapShade(main, 6);
        assertEquals(blue, main.tintView.getColor());

        // A swipe up on the palettes brings the recent pens in place of the colour pages.
        EndlessScrollFrameLayout palettes = main.endlessScrollFrameLayout;
        View pages = (View) main.colorPager.getParent();
        int[] at = new int[2];
        palettes.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // The finger starts 2 pixels above the bottom of the palettes and moves to 2 pixels below
        // their top. The loop runs one step more than the number of heights. Math.min keeps that
        // last step, the UP, at the final height. Events are 100 ms apart.
        float[] ys = {palettes.getHeight() - 2, palettes.getHeight() * 0.6f, palettes.getHeight() * 0.3f, 2};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, action, at[0] + palettes.getWidth() / 2f, at[1] + ys[Math.min(i, ys.length - 1)], 0));
        }
        // Two seconds of main-thread time let the change settle. The pens then sit at the top, and
        // the pages sit one palette height above it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, main.penContainer.getTop());
        assertEquals(-palettes.getHeight(), pages.getTop());

        ViewGroup pens = (ViewGroup) ((ViewGroup) main.penContainer.getChildAt(0)).getChildAt(0);
        PenView pen = null;
        // The last pen holding red is the one kept. If there is none, pen stays null and the width
        // check throws.
        for (int i = 0; i < pens.getChildCount(); i++) {
            PenView candidate = (PenView) pens.getChildAt(i);
            if (candidate.getColor() == red) {
                pen = candidate;
            }
        }
        // A width above zero shows the pen has been laid out, so the window tap lands on it.
        assertTrue(pen.getWidth() > 0);
        tapOnWindow(pen, pen.getWidth() / 2f, pen.getHeight() / 2f);
        assertEquals(red, main.tintView.getColor());
        // Drawing a frame must not change the colour the pen gave.
        drawWindow(main);
        assertEquals(red, main.tintView.getColor());
        tap(main.tintView, 256, 256);
        assertEquals(red, picture(main).getPixel(256, 256));
    }

    /** Sends one event of a pinch at (10, 10): pointer 1 lies spread to the right of pointer 0. */
    static void pinchEvent(TintView tintView, long down, int action, int pointers, float spread) {
        // Pointer 0 stays at (10, 10), and pointer 1 sits spread pixels to its right on the same
        // row. The pointers argument decides whether one pointer or both are sent.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = coords[0].y = coords[1].y = 10;
        coords[1].x = 10 + spread;
        tintView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchZoomsWithAPenChosenAndASecondPinchInTheGestureZoomsOnFromThere() throws Exception {
        MainActivity main = openFirstPattern();
        main.findViewById(R.id.tool_pen).performClick();
        TestSupport.idle();
        float scale = main.tintView.getCurrentScale();
        pinch(main.tintView, 10, 10, 100, 100, 200);
        assertTrue(main.tintView.getCurrentScale() > scale);

        long down = SystemClock.uptimeMillis();
        // Pointer index 1, shifted into place, to be combined with POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Finger 0 stays down for the whole second gesture. Finger 1 spreads from 100 to 150 and
        // then lifts.
        pinchEvent(main.tintView, down, MotionEvent.ACTION_DOWN, 1, 0);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, 100);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_MOVE, 2, 100);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_MOVE, 2, 150);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_POINTER_UP | second, 2, 150);
        scale = main.tintView.getCurrentScale();
        // The second finger comes down again nearer the first and spreads out.
        pinchEvent(main.tintView, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, 100);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_MOVE, 2, 100);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_MOVE, 2, 130);
        // Scale is checked before finger 1 lifts. Growing the gap from 100 to 130 must zoom
        // further from the scale left by the earlier spread.
        assertTrue(main.tintView.getCurrentScale() > scale);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_POINTER_UP | second, 2, 130);
        pinchEvent(main.tintView, down, MotionEvent.ACTION_UP, 1, 0);
        TestSupport.idle();
    }

    @Test
    public void aSwatchPickedAgainAfterOneOnTheNextPageIsTheColourAgain() throws Exception {
        MainActivity main = openFirstPattern();
        ColorGroupLayout first = currentPage(main, 0);
        View swatch = ((ViewGroup) first.findViewById(R.id.rowUpper)).getChildAt(0);
        // The first swatch of page 0 is tapped and its colour recorded.
        tapOnWindow(swatch, swatch.getWidth() / 2f, swatch.getHeight() / 2f);
        int color = main.tintView.getColor();

        View other = ((ViewGroup) currentPage(main, 1).findViewById(R.id.rowUpper)).getChildAt(0);
        tapOnWindow(other, other.getWidth() / 2f, other.getHeight() / 2f);
        // The swatch on page 1 gives another colour and clears the selection of the first swatch.
        // Tapping the first swatch again must restore both its colour and its selection.
        assertTrue(main.tintView.getColor() != color);
        assertFalse(swatch.isSelected());

        currentPage(main, 0);
        tapOnWindow(swatch, swatch.getWidth() / 2f, swatch.getHeight() / 2f);
        assertEquals(color, main.tintView.getColor());
        assertTrue(swatch.isSelected());
    }

    /** Drags the palettes from one height to the next, an event every given milliseconds, and lets go. */
    private static void dragPalettes(MainActivity main, long[] times, float... ys) {
        EndlessScrollFrameLayout palettes = main.endlessScrollFrameLayout;
        int[] at = new int[2];
        palettes.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // Each height is a fraction of the palettes' height. Each time is an offset from the
            // shared down time. The first event is a DOWN, the last an UP and the rest MOVEs.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + times[i], action,
                    at[0] + palettes.getWidth() / 2f, at[1] + ys[i] * palettes.getHeight(), 0));
        }
    }

    @Test
    public void aSlowSwipeUpPastHalfThatStopsBeforeTheReleaseStillPagesUpAndADragDuringThePagingIsIgnored() throws Exception {
        MainActivity main = openFirstPattern();
        int height = main.endlessScrollFrameLayout.getHeight();
        // The drag threshold plus one pixel, as a fraction of the height. Each later point is
        // placed that much further along, so the drag is already past the threshold when the
        // measured movement begins.
        float start = (main.endlessScrollFrameLayout.dragThreshold + 1) / height;
        View pages = (View) main.colorPager.getParent();
        // Up by more than half the height after the drag starts, a pause, and a release that sags a pixel.
        dragPalettes(main, new long[]{0, 100, 200, 700, 800}, 0.98f, 0.98f - start, 0.28f - start, 0.28f - start, 0.28f - start + 1f / height);
        // While the pages move, a drag down the other way.
        dragPalettes(main, new long[]{0, 100, 200, 300, 400}, 0.02f, 0.02f + start, 0.5f + start, 0.9f + start, 0.9f + start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The end state matches a single page-up: the pens are at the top and the pages are one
        // height above.
        assertEquals(0, main.penContainer.getTop());
        assertEquals(-height, pages.getTop());
    }
}
