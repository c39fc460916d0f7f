/*
 * Runs the launch screen. It records open times, loads remote ad switches unless the user has
 * bought "remove_ads" or "unlock_all", and seeds or updates the works database on a background
 * thread. Moving on to MainActivity waits for two events: the background task finishing, and the
 * coloring animation ending through onAnimationEnd. Each event sets its own flag and then checks
 * the other, so whichever finishes second calls goMain. goMain stores the current app version, and
 * that stored version decides on the next launch whether seeding or unlocking runs again.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.ew.sdk.SDKAgent;
import com.ixtafen.colorfit.dao.DaoMaster;
import com.ixtafen.colorfit.dao.DaoSession;
import com.ixtafen.colorfit.dao.Work;
import com.ixtafen.colorfit.dao.WorkDao;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.colorfit.util.DatabaseHelper;
import com.ixtafen.common.util.AppUtils;
import com.ixtafen.common.util.ResConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements ColoringImageView.OnAnimationEndListener {
    /**
     * The two flags together make sure goMain runs only after both the database work and the
     * animation are done.
     */
    AtomicBoolean taskDone = new AtomicBoolean(false);
    AtomicBoolean adReady = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SDKAgent.onCreate(this);
        ButterKnife.bind(this);

        // A negative stored start time is treated as unset, so the first launch time is written
        // once and then kept.
        if (AppPreferences.getStartTime(this) < 0) {
            AppPreferences.setStartTime(this, System.currentTimeMillis());
        }
        AppPreferences.setLastOpenTime(this, System.currentTimeMillis());
        // Each launch clears the five-day repeat flag, which lets StartReceiver schedule its day 1
        // to 3 reminders again.
        AppPreferences.setFiveDayRepeat(this, false);
        if (!AppPreferences.getFlag(this, "remove_ads") &&
                !AppPreferences.getFlag(this, "unlock_all")) {
            AdConfig2.loadAdConfig(this);
        }
        // The stored version is the one saved by goMain on the previous run. A negative value
        // means no earlier run, so the database is seeded; values from 0 to 12 cause all works to
        // be unlocked. For -1 both conditions hold, but the else-if picks seeding only.
        final int versionCode = AppPreferences.getVersionCode(this);
        final boolean needWorkReset = versionCode < 13;
        lockMissions(versionCode);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (versionCode < 0) {
                    initWorks();
                } else if (needWorkReset) {
                    resetWorks();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                taskDone.set(true);
                if(adReady.get()) goMain();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        prepareContext(getApplicationContext());
    }

    private void lockMissions(int versionCode) {
        // Runs only for earlier installs whose stored version is 1 to 15, and passes false for the
        // "mission_lock" flag; fresh installs, with a negative version, skip it.
        if (versionCode > 0 && versionCode < 16) {
            AppPreferences.setFlagWithDefault(this, "mission_lock", false);
        }
    }

    void goMain() {
        AppPreferences.setVersionCode(SplashActivity.this, AppUtils.getVersionCode(SplashActivity.this));
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds one Work row per asset in ResConfig.resFolder, skipping names that contain "button".
     * For an asset named "a.png", the pattern path is resFolder + "/a.png", and both the snapshot
     * and thumb paths are "thumb/a.png". If the listing fails, the list stays empty and the insert
     * adds nothing.
     */
    void initWorks() {
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();

        WorkDao workDao = daoSession.getWorkDao();
        ArrayList<Work> ws = new ArrayList<>();
        try {
            String[] files = getAssets().list(ResConfig.resFolder);
            Date date = new Date();
            final int lockId = files.length / 3;
            int id = 0;
            for (String fName : files) {
                if (fName.contains("button")) continue;

                Work w = new Work();
                w.setShow(true);
                w.setCreatedAt(date);
                w.setUpdatedAt(date);
                w.setPatternPath(ResConfig.resFolder + File.separator + fName);

                w.setSnapshotPath("thumb" + File.separator + fName);
                w.setThumbPath(w.getSnapshotPath());

                ws.add(w);
                if (++id > Integer.MAX_VALUE) {
                    w.setLock(true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // All rows go in one transaction, so a failed insert leaves no partial set.
        workDao.insertInTx(ws);
        db.close();
    }

    /**
     * Clears the lock on every stored work and writes them all back in a single transaction.
     */
    void resetWorks() {
        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();

        WorkDao workDao = daoSession.getWorkDao();
        List<Work> ws = workDao.queryBuilder().list();
        for (Work w : ws) {
            w.setLock(false);
        }
        workDao.updateInTx(ws);
        db.close();
    }

    @Override
    public void onAnimationEnd() {
        adReady.set(true);
        if(taskDone.get()) goMain();

    }

    private static void prepareContext(Context context) {
    }
}
