/*
 * Robolectric tests of saving a coloured pattern and of what the gallery does with the saved work:
 * continue, start anew, delete, share, save to the album and print. The static helpers chain
 * together: saveAWork colours and saves a work, galleryRow opens the gallery and finds its row,
 * clickInDialog presses a button in the latest dialog, and sharedStream waits for the share to
 * start the chooser. Each step clicks a view and then idles the main looper. SlowRenderMain holds
 * the watermark render on two latches so a test can close the screen mid-share. ShadowPrintManager
 * keeps the adapter passed to print so the test can lay it out itself.
 */
package com.ixtafen.colorfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;

import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.dao.DaoMaster;
import com.ixtafen.colorfit.dao.Work;
import com.ixtafen.colorfit.dao.WorkDao;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.colorfit.util.DatabaseHelper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    @After
    public void tearDown() {
        SDKAgent.setOnlineParam("switch_master_ad", null);
        SDKAgent.setOnlineParam("switch_save_dialog_ad", null);
        TestSupport.reset();
    }

    /** Opens the ring, fills it, leaves with the home button and saves in the dialog. */
    static MainActivity saveAWork() throws Exception {
        MainActivity main = ColoringTest.openFirstPattern();
        ColoringTest.tap(main.tintView, 256, 256);
        main.playHome.performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestSupport.idle();
        return main;
    }

    /** The gallery row of the first saved work. */
    static View galleryRow(MainActivity main) {
        main.gallery.performClick();
        TestSupport.idle();
        // Finds the row through its print button and climbs two parents; returns null when no
        // print button exists, which means no work is in the gallery.
        return main.recyclerView.findViewById(R.id.print) == null ? null : (View) main.recyclerView.findViewById(R.id.print).getParent().getParent();
    }

    static void clickInDialog(int id) {
        // Acts on the latest dialog, so it must run after that dialog is shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void savingKeepsThePictureInTheGalleryAndTheListContinuesIt() throws Exception {
        MainActivity main = saveAWork();
        // The tint that the tap used, compared below with the stored picture's pixel at the same
        // point.
        int color = main.tintView.getColor();
        assertEquals(View.GONE, main.workBench.getVisibility());

        View row = galleryRow(main);
        assertNotNull(row);
        assertEquals(View.VISIBLE, main.galleryHome.getVisibility());
        // unique() expects exactly one work marked for the gallery: the one just saved.
        Work work = new DaoMaster(new DatabaseHelper(main).getReadableDatabase()).newSession().getWorkDao()
                .queryBuilder().where(WorkDao.Properties.ShowInGallery.eq(true)).unique();
        assertTrue(work.getHasModified());
        assertEquals(color, BitmapFactory.decodeFile(work.getPaintPath()).getPixel(256, 256));
        assertTrue(new File(work.getThumbPath()).isFile());

        // galleryHome goes back to the pattern list. Reopening the first pattern must restore the
        // saved colour.
        main.galleryHome.performClick();
        TestSupport.idle();
        main.recyclerView.findViewById(R.id.im).performClick();
        TestSupport.idle();
        assertEquals(color, ColoringTest.picture(main).getPixel(256, 256));
        // Nothing changed since, so leaving asks nothing.
        main.onBackPressed();
        TestSupport.idle();
        assertEquals(View.GONE, main.workBench.getVisibility());
    }

    @Test
    public void leavingWithoutSavingKeepsNothing() throws Exception {
        MainActivity main = ColoringTest.openFirstPattern();
        ColoringTest.tap(main.tintView, 256, 256);
        // Going back after a change asks whether to save, and no discards the change.
        main.onBackPressed();
        TestSupport.idle();
        // With no ad params set, shouldShowAd is false for the save dialog.
        assertFalse(main.shouldShowAd(AdConfig2.saveDialogAdOn));
        clickInDialog(R.id.no);
        assertEquals(View.GONE, main.workBench.getVisibility());
        assertNull(galleryRow(main));
    }

    @Test
    public void theSaveDialogMakesRoomForANativeAdOnlyWithAdsOnAndNoVip() throws Exception {
        SDKAgent.setOnlineParam("switch_master_ad", "1");
        SDKAgent.setOnlineParam("switch_save_dialog_ad", "1");
        SDKAgent.setNativeAvailable(true);
        MainActivity main = ColoringTest.openFirstPattern();
        ColoringTest.tap(main.tintView, 256, 256);
        main.onBackPressed();
        TestSupport.idle();
        // 260 dp in pixels: 260 at density 1.0, 520 at 2.0; the cast drops any fraction.
        int adHeight = (int) (260 * main.getResources().getDisplayMetrics().density);
        assertEquals(adHeight, ShadowDialog.getLatestDialog().findViewById(R.id.ad_view_holder).getLayoutParams().height);
        clickInDialog(R.id.no);

        // unlock_all makes the user vip, so the same dialog no longer reserves the 260 dp for the
        // ad.
        AppPreferences.setFlag(main, "unlock_all", true);
        main.refreshLocks();
        main.recyclerView.findViewById(R.id.im).performClick();
        TestSupport.idle();
        ColoringTest.tap(main.tintView, 256, 256);
        main.onBackPressed();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ad_view_holder).getLayoutParams().height != adHeight);
    }

    @Test
    public void theGalleryContinuesStartsAnewAndDeletesAWork() throws Exception {
        MainActivity main = saveAWork();
        int color = main.tintView.getColor();
        // Tapping a gallery work offers continue or new. Continue keeps the saved colour at 256,
        // 256.
        galleryRow(main).findViewById(R.id.im).performClick();
        TestSupport.idle();
        clickInDialog(R.id.continue_);
        assertEquals(color, ColoringTest.picture(main).getPixel(256, 256));
        main.playHome.performClick();
        TestSupport.idle();

        galleryRow(main).findViewById(R.id.im).performClick();
        TestSupport.idle();
        // New starts the same pattern blank, so the tapped pixel is transparent.
        clickInDialog(R.id.new_);
        assertEquals(Color.TRANSPARENT, ColoringTest.picture(main).getPixel(256, 256));
        main.playHome.performClick();
        TestSupport.idle();

        galleryRow(main).findViewById(R.id.delete).performClick();
        TestSupport.idle();
        // Confirming the delete leaves the gallery list empty.
        clickInDialog(R.id.yes);
        assertEquals(0, main.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheWatermarkedPictureThroughTheFileProvider() throws Exception {
        MainActivity main = saveAWork();
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // Registers a resolvable chooser, so starting ACTION_CHOOSER finds an activity under
        // Robolectric.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        galleryRow(main).findViewById(R.id.share).performClick();
        TestSupport.idle();
        clickInDialog(R.id.more);
        Uri stream = sharedStream(main);
        assertEquals("content", stream.getScheme());
        assertEquals(main.getString(R.string.authorities), stream.getAuthority());
        // The content URI's last segment names the file that must exist in cache/images.
        assertTrue(new File(new File(main.getCacheDir(), "images"), stream.getLastPathSegment()).isFile());
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(main.tintView.getColor(), shared.getPixel(256, 256));
            // In the shared picture the pixel at 20, 20 is white, while the tapped pixel keeps its
            // tint.
            assertEquals(Color.WHITE, shared.getPixel(20, 20));
        }
    }

    /** Waits for the share thread to start the chooser, and gives the picture it sends. */
    static Uri sharedStream(MainActivity main) throws InterruptedException {
        Intent started = null;
        // Polls up to 300 times 10 ms (3 s), idling each round, until an activity is started. The
        // chooser intent wraps the send intent under EXTRA_INTENT, and that intent carries the
        // picture as EXTRA_STREAM.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(10);
            TestSupport.idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The home screen, whose picture for sharing takes until the test lets it go on. */
    public static class SlowRenderMain extends MainActivity {
        /**
         * Counted down when the render begins, so the test knows the share is inside it.
         */
        final CountDownLatch rendering = new CountDownLatch(1);
        /**
         * The test counts this down to let the render finish.
         */
        final CountDownLatch proceed = new CountDownLatch(1);

        @Override
        Bitmap renderWatermarkedBitmap() {
            rendering.countDown();
            try {
                // Blocks the rendering thread until proceed opens; an interrupt is rethrown
                // unchecked.
                proceed.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.renderWatermarkedBitmap();
        }
    }

    @Test
    public void aShareStillGoesOutWhenTheScreenIsClosedWhileThePictureRenders() throws Exception {
        TestSupport.registerStore();
        // Built directly from the splash intent, not through launchMain, so the overriding
        // subclass is the activity under test.
        ActivityController<SlowRenderMain> controller = Robolectric.buildActivity(SlowRenderMain.class, TestSupport.runSplash()).setup();
        SlowRenderMain main = controller.get();
        TestSupport.idle();
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        main.recyclerView.findViewById(R.id.im).performClick();
        TestSupport.idle();
        ColoringTest.tap(main.tintView, 256, 256);
        main.playHome.performClick();
        TestSupport.idle();
        clickInDialog(R.id.ok);
        galleryRow(main).findViewById(R.id.share).performClick();
        TestSupport.idle();
        clickInDialog(R.id.more);

        // Waits up to 5 s for the render to start, then destroys the activity before releasing it.
        // The share must still start the chooser and write its file.
        assertTrue(main.rendering.await(5, TimeUnit.SECONDS));
        controller.pause().stop().destroy();
        main.proceed.countDown();
        Uri stream = sharedStream(main);
        assertTrue(new File(new File(main.getCacheDir(), "images"), stream.getLastPathSegment()).isFile());
    }

    @Test
    public void saveToAlbumWritesThePicturesFolderWhenAllowedAndExplainsWhenNot() throws Exception {
        MainActivity main = saveAWork();
        View row = galleryRow(main);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        row.findViewById(R.id.save).performClick();
        TestSupport.idle();
        // Saving first asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A denial shows the permission_denied toast, hides loading and leaves Pictures without
        // files.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.loading.getVisibility());
        assertFalse(pictures.exists() && pictures.list().length > 0);

        // When a rationale is due, the tap shows permission_rationale. The grant that follows
        // saves exactly one file to Pictures.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        row.findViewById(R.id.save).performClick();
        TestSupport.idle();
        assertEquals(main.getString(R.string.permission_rationale), ShadowToast.getTextOfLatestToast());
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(main.getString(R.string.saved_to_album), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pictures.list().length);
        assertEquals(View.GONE, main.loading.getVisibility());
    }

    /** Stands for the system's print service: keeps the job it is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        /**
         * Static, so the test can read it after the app's print call returns; it holds the last
         * adapter printed and is only set in print.
         */
        static PrintDocumentAdapter job;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = documentAdapter;
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPrintManager.class)
    public void printHandsAOnePagePhotoJobToThePrintService() throws Exception {
        MainActivity main = saveAWork();
        galleryRow(main).findViewById(R.id.print).performClick();
        TestSupport.idle();
        // A4 at 300 dpi with no margins; the old attributes, cancellation signal and extras are
        // all passed as null.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // The callback stores the layout info, and info[0] is read right after onLayout returns,
        // so the adapter must call onLayoutFinished before returning.
        ShadowPrintManager.job.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo layoutInfo, boolean changed) {
                info[0] = layoutInfo;
            }
        }, null);
        assertEquals(1, info[0].getPageCount());
        // Robolectric has no PDF backend, so the page itself is not written here.
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_PHOTO, info[0].getContentType());
    }
}
