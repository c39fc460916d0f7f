/*
 * Counts impressions and clicks per AppEntry from AdImageView listener callbacks and sends them in
 * one JSON POST. uploadStats copies both concurrent maps into local snapshots and clears them, so
 * callbacks keep counting into the live maps during the request; on a non-200 reply or any
 * exception the snapshot is added back so those counts go with the next upload. A call that finds
 * the uploading flag set returns at once, and the request runs on the calling thread.
 */
package com.ixtafen.nativead;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ixtafen.nativead.AdConfig2.AppEntry;

import org.json.JSONArray;
import org.json.JSONObject;

class StatsUploader implements AdImageView.Listener {

    private String packageName;
    private Map<AppEntry, Integer> impressions = new ConcurrentHashMap<>();
    private Map<AppEntry, Integer> clicks = new ConcurrentHashMap<>();
    private AtomicBoolean uploading = new AtomicBoolean();

    public StatsUploader(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public void onAttach(AppEntry entry) {
        // The first attach of an entry stores 1 and later ones add 1; counting relies on AppEntry
        // equality as a map key.
        Integer count = impressions.get(entry);
        if (count != null) {
            count++;
        } else {
            count = 1;
        }
        impressions.put(entry, count);
    }

    @Override
    public void onClick(AppEntry entry) {
        Integer count = clicks.get(entry);
        if (count != null) {
            count++;
        } else {
            count = 1;
        }
        clicks.put(entry, count);
    }

    public void uploadStats() {
        // Nothing is sent while no impressions are recorded, even with clicks pending; those
        // clicks stay for a later call.
        if (impressions.isEmpty() || uploading.get()) {
            return;
        }

        uploading.set(true);

        Map<AppEntry, Integer> impShot = new HashMap<>();
        Map<AppEntry, Integer> clickShot = new HashMap<>();
        for (AppEntry entry : impressions.keySet()) {
            impShot.put(entry, impressions.get(entry));
        }
        for (AppEntry entry : clicks.keySet()) {
            clickShot.put(entry, clicks.get(entry));
        }
        impressions.clear();
        clicks.clear();

        final String localeCountry = Locale.getDefault().getCountry();
        BufferedOutputStream out = null;
        try {
            // The endpoint can be replaced through the system property nativead.stats.url.
            String urlPath = System.getProperty("nativead.stats.url", "https://stats-service.example/stats");
            final URL url = new URL(urlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            // r is this app's package, l the default locale's country, a one object per entry;
            // e.g. 3 impressions and 1 click give s 3 and c 1, and c is left out when there were
            // no clicks.
            JSONObject data = new JSONObject();
            data.put("r", packageName);
            data.put("l", localeCountry);
            JSONArray impRequests = new JSONArray();
            // Entries that were clicked but have no impression in this batch are sent with 0
            // impressions.
            Set<AppEntry> shotEntries = new HashSet<>(impShot.keySet());
            shotEntries.addAll(clickShot.keySet());
            for (AppEntry entry : shotEntries) {
                JSONObject request = new JSONObject();
                request.put("i", entry.pkg);
                request.put("p", entry.imageUrl);
                request.put("s", impShot.containsKey(entry) ? impShot.get(entry).intValue() : 0); // impressions
                if (clickShot.containsKey(entry)) {
                    request.put("c", clickShot.get(entry).intValue()); // clicks
                }
                impRequests.put(request);
            }
            data.put("a", impRequests);
            byte[] bytes = data.toString().getBytes();

            httpURLConnection.setDoOutput(true);
            out = new BufferedOutputStream(httpURLConnection.getOutputStream());
            out.write(bytes);
            out.flush();

            // Only 200 counts as success; any other code, even another 2xx, restores the counts.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                AdLog.debug("upload stats successfully");
            } else {
                AdLog.warn("upload stats failed " + httpURLConnection.getResponseCode());
                mergeCounts(impressions, impShot);
                mergeCounts(clicks, clickShot);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mergeCounts(impressions, impShot);
            mergeCounts(clicks, clickShot);
        } finally {
            AppUtils.closeQuietly(out);
            // Cleared in finally so a failed upload never blocks later ones.
            uploading.set(false);
        }
    }

    /**
     * Adds each snapshot count onto what the live map gathered meanwhile: a snapshot of 3 plus 2
     * new impressions gives 5.
     */
    private void mergeCounts(Map<AppEntry, Integer> target, Map<AppEntry, Integer> increments) {
        for (AppEntry entry : increments.keySet()) {
            int base = 0;
            if (target.containsKey(entry)) {
                base = target.get(entry);
            }
            target.put(entry, base + increments.get(entry));
        }
    }
}
