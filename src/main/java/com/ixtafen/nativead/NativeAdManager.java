/*
 * Singleton that builds native ad lists for activities from an online JSON config, or from a
 * bundled test.json. It also caches ad images on disk and tracks connectivity and the activity
 * lifecycle. loadAd filters and splits the config's entries for each listener and keeps
 * per-activity state in maps keyed by class name, which onActivityDestroyed clears. downloadImage
 * fetches images and records them in download preferences, loadImage decodes them, and each
 * finished download is announced to every registered listener through the main-thread handler. A
 * debounced connectivity receiver is registered on the first activity resume and dropped when the
 * UI is hidden; going online flushes ad deliveries held back while offline.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ew.sdk.SDKAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NativeAdManager {
    private static NativeAdManager instance;
    /**
     * Single background thread, used only to upload stats when the UI is hidden.
     */
    private ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private boolean networkAvailable;
    /**
     * In-memory record of downloads, checked before the download preferences. It is synchronized
     * because download tasks add to it from worker threads.
     */
    private Set<String> downloadedUrls = Collections.synchronizedSet(new HashSet<String>());
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Message what 1 carries a finished image URL sent by
            // downloadImage, and every listener of every activity gets onImageReady for it.
            switch (msg.what) {
            case 1:
                String url = (String) msg.obj;
                for (Set<AdListener> set : listenersByActivity.values()) {
                    for (AdListener listener : set) {
                        listener.onImageReady(url);
                    }
                }
                break;
            }
        }
    };
    boolean testMode;
    /**
     * Delay before a connectivity change is applied; a burst of broadcasts within this window
     * collapses into the last one.
     */
    private static long networkDelayMs = 1000;
    private Runnable pendingNetworkTask;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: for broadcasts at 0 ms and 400 ms, the first task is cancelled, and only
            // the 400 ms state is applied, at 1400 ms.
            final boolean available = AppUtils.isNetworkAvailable(context);

            if (pendingNetworkTask != null) {
                mainHandler.removeCallbacks(pendingNetworkTask);
                pendingNetworkTask = null;
            }

            pendingNetworkTask = new Runnable() {
                @Override
                public void run() {
                    setNetworkAvailable(available);
                    pendingNetworkTask = null;
                }
            };
            mainHandler.postDelayed(pendingNetworkTask, networkDelayMs);

            // The install upload retry runs at once on every broadcast that reports connectivity;
            // it does not wait for the delay.
            if (available) {
                InstallReporter.reuploadInstall(context);
            }
        }
    };

    /**
     * True until the first activity resume registers the connectivity receiver. It is set back to
     * true when the UI is hidden, so the next resume registers the receiver again.
     */
    private boolean firstResume = true;
    private boolean receiverRegistered = false;
    /**
     * Per activity class name, the full-list deliveries held back while offline;
     * setNetworkAvailable posts them when the network returns.
     */
    private Map<String, Set<Runnable>> pendingRunnables = new HashMap<>();
    /**
     * Listeners that were given ads, per activity class name; they also receive the image-ready
     * messages.
     */
    private Map<String, Set<AdListener>> listenersByActivity = new HashMap<>();
    /**
     * Listeners whose requests arrived while ads were disabled; onActivityResumed retries them for
     * the same activity class.
     */
    private Map<String, Set<AdListener>> pendingListeners = new HashMap<>();
    private SharedPreferences weightPrefs;
    private String currentActivity;
    /**
     * Together with pendingListener, the activity class and listener waiting for onPendingReady;
     * set by setPendingListener and fired once when that class resumes.
     */
    private String pendingActivity;
    private AdListener pendingListener;
    private PriorityExecutor downloadExecutor;
    private ExecutorService imageExecutor;
    /**
     * 32 << 20 is 33,554,432 bytes (32 MiB); initImageCache trims the image directory when its
     * total size exceeds this.
     */
    private static long maxCacheBytes = 32 << 20;
    private File imageDir;
    private SharedPreferences downloadPrefs;
    StatsUploader statsUploader;
    private boolean uploadStats;
    /**
     * Per listener, the surplus entries beyond the placement count, which the view holder rotates
     * in after a click.
     */
    Map<AdListener, List<AdConfig2.AppEntry>> adItems = new HashMap<>();
    /**
     * Per listener, how many replacements have been handed out; the view holder takes this modulo
     * the surplus list size.
     */
    Map<AdListener, Integer> adIndexes = new HashMap<>();
    /**
     * Decode options shared by all image loads; the constructor sets a sample size of 2 on narrow
     * screens.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Ads are on only when the SDK's check flag is off, the online param native_switch is exactly
     * "1", and native_ads is not empty.
     */
    static boolean isEnabled() {
        return !SDKAgent.getCheckCtrl() && "1".equals(SDKAgent.getOnlineParam("native_switch")) && !TextUtils.isEmpty(SDKAgent.getOnlineParam("native_ads"));
    }

    public void requestAd(Activity activity, AdListener listener) {
        loadAd(activity, listener, true);
    }

    /**
     * With ads enabled or in test mode, registers the listener under the activity's class name,
     * parses the config and delivers ads. Otherwise it parks the listener until a later resume of
     * that class finds ads enabled. updateCache is true for direct requests, which also drop the
     * listener from the parked set; the resume path passes false because it is looping over that
     * same set.
     */
    public void loadAd(final Activity activity, final AdListener listener, boolean updateCache) {
        if (testMode || isEnabled()) {
            final String idActivity = activity.getClass().getName();
            Set<AdListener> set = listenersByActivity.get(idActivity);
            if (set == null) {
                set = new HashSet<AdListener>();
            }
            set.add(listener);
            listenersByActivity.put(idActivity, set);
            if (updateCache && pendingListeners.containsKey(idActivity)) {
                pendingListeners.get(idActivity).remove(listener);
            }

            String config;
            if (testMode) {
                AssetManager assets = activity.getAssets();
                BufferedReader reader = null;
                String line;
                StringBuilder sb = new StringBuilder();
                try {
                    // Test mode reads the whole config from test.json in the assets, joining lines
                    // without separators. A read failure leaves an empty or partial string for the
                    // parser.
                    reader = new BufferedReader(new InputStreamReader(assets.open("test.json")));
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    AppUtils.closeQuietly(reader);
                }
                config = sb.toString();
            } else {
                config = SDKAgent.getOnlineParam("native_ads");
            }

            try {
                // Parse errors and other failures in this block are printed, and the listener gets
                // no callback.
                final AdConfig2 adConfig = AdConfig2.parse(this, config, listener.nonSquare);
                final List<AdConfig2.AppEntry> all = new ArrayList<>();
                final AdConfig2.AdPlacement placement = listener.banner ? adConfig.bannerConfig : adConfig.listConfig;
                for (int i = 0; i < adConfig.apps.size(); i++) {
                    AdConfig2.AppEntry entry = adConfig.apps.get(i);
                    // Entries whose package is already installed are skipped, and banner listeners
                    // get only entries flagged for banners. Each remaining weight is replaced by
                    // the stored one, if any.
                    if (AppUtils.isPackageInstalled(activity, entry.pkg)) continue;
                    if (listener.banner && !entry.bannerAd) continue;
                    entry.weight = getWeight(entry.pkg, entry.weight);
                    all.add(entry);
                }
                // Sorting uses AppEntry's own ordering, so the first placement.count entries are
                // the ones shown.
                Collections.sort(all);

                // Example: with placement.count 3 and five entries, the iterator passes three and
                // moves entries four and five into pendingItems, leaving three in all. While
                // offline the surplus is recorded as empty, so no replacements are offered.
                if (all.size() > placement.count) {
                    Iterator<AdConfig2.AppEntry> iterator = all.iterator();
                    for (int i = 0; i < placement.count; i++) {
                        iterator.next();
                    }
                    List<AdConfig2.AppEntry> pendingItems = new ArrayList<>();
                    while (iterator.hasNext()) {
                        pendingItems.add(iterator.next());
                        iterator.remove();
                    }
                    adItems.put(listener, networkAvailable ? pendingItems : Collections.<AdConfig2.AppEntry>emptyList());
                } else {
                    adItems.put(listener, Collections.<AdConfig2.AppEntry>emptyList());
                }

                // Restarts the replacement rotation for this listener.
                adIndexes.put(listener, 0);

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdsLoaded(all, placement);
                    }
                };

                // Online, the full list is delivered on a later main-loop pass. Offline, it is
                // delivered at once, limited to entries whose images are already on disk.
                if (networkAvailable) {
                    mainHandler.post(runnable);
                } else {
                    List<AdConfig2.AppEntry> list = new ArrayList<>();
                    for (AdConfig2.AppEntry item : all) {
                        if (isDownloaded(item.imageUrl)) {
                            list.add(item);
                        }
                    }
                    listener.onAdsLoaded(list, placement);

                    // If any image is missing, the full-list delivery is parked under the activity
                    // name; setNetworkAvailable posts it when the network returns, so the listener
                    // gets onAdsLoaded a second time.
                    if (list.size() < all.size()) {
                        Set<Runnable> runnableSet = pendingRunnables.get(idActivity);
                        if (runnableSet == null) {
                            runnableSet = new HashSet<Runnable>();
                            pendingRunnables.put(idActivity, runnableSet);
                        }
                        runnableSet.add(runnable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String id = activity.getClass().getName();
            Set<AdListener> set = pendingListeners.get(id);
            if (set == null) {
                set = new HashSet<>();
            }
            set.add(listener);
            pendingListeners.put(id, set);
            AdLog.debug("pendingNativeAdAdapters add, from:" + id);
        }
    }

    /**
     * Ties the listener to the activity class resumed last, so onPendingReady fires when that
     * class resumes again.
     */
    void setPendingListener(AdListener listener) {
        pendingActivity = currentActivity;
        pendingListener = listener;
    }

    private void checkDependency() {
        try {
            AppCompatImageView.class.getName();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("miss dependency com.android.support:appcompat-v7");
        }
    }

    /**
     * The first call creates the manager from the given context; later calls return that instance
     * and ignore their argument.
     */
    public static NativeAdManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                instance = new NativeAdManager(context);
            }
        }

        return instance;
    }

    private NativeAdManager(final Context context) {
        // If checkDependency throws, construction fails with a RuntimeException that names the
        // appcompat library.
        checkDependency();

        weightPrefs = context.getSharedPreferences(".ad_weight", Context.MODE_PRIVATE);
        downloadPrefs = context.getSharedPreferences(".ad_download", Context.MODE_PRIVATE);
        // Seeds the in-memory download set with every key stored in the download preferences.
        Map<String, ?> map = downloadPrefs.getAll();
        if (map != null) {
            for (String key : map.keySet()) {
                downloadedUrls.add(key);
            }
        }

        statsUploader = new StatsUploader(context);

        // Below 600 pixels of width, images decode at half width and height, for example 400x400
        // to 200x200, which is a quarter of the pixels.
        if (context.getResources().getDisplayMetrics().widthPixels < 600) {
            decodeOptions.inSampleSize = 2;
        }

        // The manifest meta-data native.ad.test turns on test mode. Any failure reading it,
        // including a missing meta-data bundle, leaves test mode off.
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData.containsKey("native.ad.test")) {
                testMode = metaData.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stats upload is off in test mode. Otherwise it is on only if the online param
        // upload_stats is "1" when the manager is built.
        if (testMode) {
            uploadStats = false;
        } else {
            String stats = SDKAgent.getOnlineParam("upload_stats");
            if ("1".equals(stats)) {
                uploadStats = true;
            }
        }

        initImageCache(context);

        final Application application = (Application) context.getApplicationContext();
        // Initial network state; later changes arrive only through networkReceiver, after its
        // delay.
        networkAvailable = AppUtils.isNetworkAvailable(application);

        // Once the UI is hidden, stop watching connectivity and upload stats
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    firstResume = true;
                    // The flag keeps unregisterReceiver from being called for a receiver that is
                    // not registered, which would throw.
                    if (receiverRegistered) {
                        try {
                            application.unregisterReceiver(networkReceiver);
                            receiverRegistered = false;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Stats go out only when enabled and the last applied network state is online,
                    // and the upload runs off the main thread.
                    if (uploadStats && networkAvailable) {
                        backgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                statsUploader.uploadStats();
                            }
                        });
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        });

        // Tracks the resumed activity and releases per-activity state
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getName();
                if (firstResume) {
                    firstResume = false;
                    //noinspection ResultOfMethodCallIgnored
                    application.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    receiverRegistered = true;
                }

                // The pending listener fires only when the same activity class resumes, and it is
                // then cleared so it fires once.
                if (currentActivity.equals(pendingActivity) && pendingListener != null) {
                    pendingListener.onPendingReady();
                    pendingActivity = null;
                    pendingListener = null;
                }

                // Listeners parked while ads were disabled are loaded now, if ads are enabled.
                // Passing false stops loadAd from removing entries from the set being looped over;
                // the set is dropped after the loop.
                if (pendingListeners.containsKey(currentActivity) && isEnabled()) {
                    Set<AdListener> listeners = pendingListeners.get(currentActivity);
                    for (AdListener listener : listeners) {
                        loadAd(activity, listener, false);
                    }
                    listeners.clear();
                    pendingListeners.remove(currentActivity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // State is keyed by class name, so destroying one instance also clears the state
                // of any other live instance of the same activity class.
                String id = activity.getClass().getName();
                pendingRunnables.remove(id);
                pendingListeners.remove(id);
                Set<AdListener> set = listenersByActivity.remove(id);
                if (set != null) {
                    for (AdListener listener : set) {
                        adItems.remove(listener);
                        adIndexes.remove(listener);
                    }
                }

                // A pending listener tied to this class is discarded, while pendingActivity is
                // kept.
                if (id.equals(pendingActivity)) {
                    pendingListener = null;
                }
            }
        });
    }

    /**
     * Acts only on a change of state. Going online posts every parked full-list delivery and
     * clears them; going offline just records the state.
     */
    void setNetworkAvailable(boolean available) {
        if (networkAvailable != available) {
            networkAvailable = available;
            if (available) {
                if (!pendingRunnables.isEmpty()) {
                    for (Set<Runnable> set : pendingRunnables.values()) {
                        for (Runnable runnable : set) {
                            mainHandler.post(runnable);
                        }
                    }
                    pendingRunnables.clear();
                }
            }
        }
    }

    /**
     * Stored weight for a package, or the config's weight when none has been saved.
     */
    public int getWeight(String pkg, int defWeight) {
        return weightPrefs.getInt(pkg, defWeight);
    }

    /**
     * Stores zero for the package; the click handler calls this, so later loads use weight 0 for
     * that package.
     */
    public void resetWeight(String pkg) {
        weightPrefs.edit().putInt(pkg, 0).apply();
    }

    /**
     * A URL counts as downloaded if it is in the in-memory set or its hash key is in the download
     * preferences, which survive restarts.
     */
    public boolean isDownloaded(String url) {
        if (downloadedUrls.contains(url)) return true;

        //noinspection SimplifiableIfStatement
        if (downloadPrefs.contains(hashKey(url))) return true;
        return false;
    }

    /**
     * Records the URL in the preferences, keyed by hash, and in memory. A repeat call for a URL
     * already in the set writes nothing.
     */
    public void markDownloaded(String url) {
        if (!downloadedUrls.contains(url)) {
            downloadPrefs.edit().putBoolean(hashKey(url), true).apply();
            downloadedUrls.add(url);
        }
    }

    /**
     * The key is the String.hashCode value; for example, a URL whose hash is 42 gets key "42", so
     * two URLs with equal hashes share a key and an image file.
     */
    private String hashKey(String url) {
        return String.valueOf(url.hashCode());
    }

    /**
     * A downloaded image is decoded on the image pool and set on the main thread. The weak
     * reference lets the view be collected in the meantime, and nothing is set if the view is gone
     * or decoding fails. Otherwise the view is cleared now and a download is queued; its
     * completion reaches listeners through onImageReady, not this view.
     */
    void loadImage(ImageView imageView, final String url) {
        if (isDownloaded(url)) {
            final WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(imageView);
            imageExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String path = getImagePath(url);
                    final Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                    final ImageView imageView = imageViewWeakReference.get();
                    if (bitmap != null && imageView != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        } else {
            imageView.setImageBitmap(null);
            downloadImage(url);
        }
    }

    /**
     * 清除过期广告图片
     */
    private void initImageCache(Context context) {
        // The cached pool decodes images for loadImage, and downloadExecutor runs the downloads.
        imageExecutor = Executors.newCachedThreadPool();
        downloadExecutor = new PriorityExecutor();
        imageDir = context.getFilesDir();
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        imageDir = new File(imageDir, "ad_image");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        // Adds up the file sizes in the cache directory to compare with maxCacheBytes.
        File[] files = imageDir.listFiles();
        long size = 0;

        for (File file : files) {
            size += file.length();
        }

        // Over the limit, files are sorted oldest first by modification time and the older half is
        // deleted; with seven files, the three oldest go.
        if (size > maxCacheBytes) {
            List<File> list = new ArrayList<>();
            list.addAll(Arrays.asList(files));

            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File o1, File o2) {
                    return o1.lastModified() > o2.lastModified() ? 1 : o1.lastModified() == o2.lastModified() ? 0 : -1;
                }
            });

            for (int i = 0; i < list.size() / 2; i++) {
                list.get(i).delete();
                // The file is named after its download marker, which goes too so the image is
                // downloaded again.
                downloadPrefs.edit().remove(list.get(i).getName().replace(".png", "")).apply();
            }
        }
    }

    /**
     * Cache files live in the ad_image directory under the app's files directory, named by hash
     * key plus ".png".
     */
    public String getImagePath(String url) {
        File file = new File(imageDir, hashKey(url));
        return file.getAbsolutePath() + ".png";
    }

    /**
     * URLs already queued for download by this manager. A URL stays here after its task ends, so
     * it is queued at most once, even if the download fails.
     */
    private Set<String> enqueuedUrls = new HashSet<>();

    public void downloadImage(final String url) {
        // add returns false for a URL already queued, which skips it.
        if (enqueuedUrls.add(url)) {
            AdLog.debug("enqueueDownload " + url);
            downloadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    URL u;
                    try {
                        // A malformed URL ends the task before any file is created.
                        u = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        AdLog.debug("MalformedURLException " + url);
                        return;
                    }

                    OutputStream out = null;
                    InputStream in = null;
                    try {
                        String path = getImagePath(url);
                        // The file is written straight to its final path. The URL is marked
                        // downloaded only after the copy completes and the output is closed.
                        out = new FileOutputStream(path);
                        in = new BufferedInputStream(u.openStream());
                        byte[] buf = new byte[8192];
                        AppUtils.copyStream(in, out, buf);
                        out.flush();

                        AppUtils.closeQuietly(out);
                        markDownloaded(url);
                        AdLog.debug("download success " + url);

                        // Tells the main-thread handler which URL finished, so that every listener
                        // can be notified.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = url;
                        mainHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an IO failure the URL is not marked, so loadImage will still treat it
                        // as missing.
                        AdLog.debug("download failed " + url);
                    } finally {
                        AppUtils.closeQuietly(in);
                        AppUtils.closeQuietly(out);
                    }
                }
            });
        }
    }
}
