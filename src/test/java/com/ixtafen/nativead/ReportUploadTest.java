/*
 * Tests install and stats reporting against a local AdServer. System properties point the report
 * URLs at that server. Before and after each test, reflection clears NativeAdManager's instance
 * and re-arms InstallReporter's reupload flag. Teardown also clears the store referrer and closes
 * the server. Failed reports must be kept and sent later: a failed install report goes under key
 * "s" in ".installRef" until the network returns, and stats counts carry over into the next
 * upload.
 */
package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import example.AdServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install report and the stats, sent to this machine's ad server, and sent again after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {
    private static final String REFERRER = "utm_source=com.ew.coloring.mandala&utm_content=alpha.png";
    private Application app;
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This also runs before each test, so state left by an earlier test class is cleared too.
        resetStatics();
        server = new AdServer(0);
        System.setProperty("nativead.install.url", server.url("/install"));
        System.setProperty("nativead.stats.url", server.url("/stats"));
    }

    @After
    public void tearDown() throws Exception {
        // The store referrer is cleared so a later test does not see this install.
        InstallReferrerClient.setStoreReferrer(null);
        System.clearProperty("nativead.install.url");
        System.clearProperty("nativead.stats.url");
        server.close();
        resetStatics();
    }

    /** NativeAdManager keeps the first Application it saw; InstallReporter tries a saved report once a process. */
    private static void resetStatics() throws Exception {
        Field instance = NativeAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field pending = InstallReporter.class.getDeclaredField("pendingReupload");
        pending.setAccessible(true);
        // A fresh flag set to true lets the one retry per process run again in the next test.
        pending.set(null, new AtomicBoolean(true));
    }

    /** The store knows how the app was installed, and tells the app's receiver. */
    private void installFromReferrer() {
        // The two numbers come back as the click and install parameters of the report.
        InstallReferrerClient.setStoreReferrer(new ReferrerDetails(REFERRER, 1700000000L, 1700000100L));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()));
        // Draining the looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri nextInstallReport() throws InterruptedException {
        // The server queues query strings, so a leading "?" lets Uri parse them. After 10 seconds
        // poll gives null, which makes every parameter null and fails the assertions.
        return Uri.parse("?" + server.installs.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void theInstallReferrerIsReported() throws Exception {
        installFromReferrer();

        Uri report = nextInstallReport();
        assertEquals(REFERRER, report.getQueryParameter("ref"));
        assertEquals("1700000000", report.getQueryParameter("click"));
        assertEquals("1700000100", report.getQueryParameter("install"));
    }

    @Test
    public void aFailedInstallReportIsSentAgainWhenTheNetworkReturns() throws Exception {
        // The manager is created with the Application before any activity is resumed.
        NativeAdManager.getInstance(app);
        // The manager watches the network from the first resumed activity on.
        Robolectric.buildActivity(Activity.class).setup();
        // The port is kept and the server is closed so that the install report fails.
        int port = server.port();
        server.close();
        installFromReferrer();
        SharedPreferences saved = app.getSharedPreferences(".installRef", Context.MODE_PRIVATE);
        // The failed report is saved on another thread, so the test waits up to about 5 seconds
        // for key "s" to appear.
        for (int i = 0; i < 500 && !saved.contains("s"); i++) {
            Thread.sleep(10);
        }
        assertTrue(saved.contains("s"));

        // Reopening on the same port keeps the configured install URL valid.
        server = new AdServer(port);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(REFERRER, nextInstallReport().getQueryParameter("ref"));
    }

    @Test
    public void countsOfAFailedStatsUploadAreSentWithTheNextOne() throws Exception {
        StatsUploader uploader = new StatsUploader(app);
        AdConfig2.AppEntry entry = new AdConfig2.AppEntry();
        entry.pkg = "com.example.alpha";
        entry.imageUrl = server.url("/images/alpha.png");
        // Two impressions and one click are recorded before the first upload.
        uploader.onAttach(entry);
        uploader.onAttach(entry);
        uploader.onClick(entry);
        // This upload gets an HTTP 500 response, and whatever the server recorded from it is then
        // dropped.
        server.status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        uploader.uploadStats();
        server.stats.clear();

        server.status = HttpURLConnection.HTTP_OK;
        // One more impression is added, so the next batch carries 2 + 1 = 3 impressions and the
        // earlier click.
        uploader.onAttach(entry);
        uploader.uploadStats();
        JSONObject stats = new JSONObject(server.stats.poll(10, TimeUnit.SECONDS)).getJSONArray("a").getJSONObject(0);
        assertEquals(3, stats.getInt("s"));
        assertEquals(1, stats.getInt("c"));
        // The counts were cleared after the successful upload, so this upload adds nothing to the
        // server's queue.
        uploader.uploadStats();
        assertTrue(server.stats.isEmpty());
    }

    @Test
    public void aClickWithoutAnImpressionInItsBatchIsSent() throws Exception {
        StatsUploader uploader = new StatsUploader(app);
        AdConfig2.AppEntry alpha = new AdConfig2.AppEntry();
        alpha.pkg = "com.example.alpha";
        AdConfig2.AppEntry beta = new AdConfig2.AppEntry();
        beta.pkg = "com.example.beta";
        uploader.onAttach(alpha);
        uploader.uploadStats();
        // The first batch, which holds only alpha's impression, is taken off the queue and
        // ignored.
        server.stats.poll(10, TimeUnit.SECONDS);

        // Alpha is still on screen when it is clicked; only beta comes into view.
        uploader.onClick(alpha);
        uploader.onAttach(beta);
        uploader.uploadStats();
        JSONArray batch = new JSONObject(server.stats.poll(10, TimeUnit.SECONDS)).getJSONArray("a");
        int alphaClicks = 0;
        for (int i = 0; i < batch.length(); i++) {
            // Each batch entry names its package under "i" and its click count under "c".
            if (alpha.pkg.equals(batch.getJSONObject(i).getString("i"))) {
                alphaClicks = batch.getJSONObject(i).getInt("c");
            }
        }
        assertEquals(1, alphaClicks);
    }
}
