/*
 * Runs the colouring app's screen: a grid that switches between the pattern list and the gallery
 * of saved works, and a workbench where a pattern is painted through a TintView laid over a
 * PaintBoard. Works come from a database through WorkDao. Locks on colour pages and brushes are
 * derived from preference flags, purchases and missions read from an asset, and refreshLocks
 * redraws them when that state changes. Dialogs report back through onAction, billing through
 * onServiceReady, and a local broadcast completes download missions.
 */
package com.ixtafen.colorfit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ew.sdk.SDKAgent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtafen.colorfit.dao.DaoMaster;
import com.ixtafen.colorfit.dao.Work;
import com.ixtafen.colorfit.dao.WorkDao;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.colorfit.util.DatabaseHelper;
import com.ixtafen.colorfit.util.ToastUtil;
import com.ixtafen.common.ViewCallback;
import com.ixtafen.common.util.AppUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.widget.GradientColorStrip;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.nativead.NativeAdAdapter;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.PaintBoard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * The home screen (pattern list and gallery) and the workbench where a pattern is coloured. It
 * hosts CommonDialog and SaveExitDialog and answers their actions.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        CommonDialog.OnActionListener, BillingHelper.BillingCallback {
    /**
     * CommonDialog instances from showDialog are added under this single tag, which is how a
     * second copy is kept from stacking.
     */
    private static final String DIALOG_TAG = "CommonDialog";
    /**
     * Width passed to tintView.saveImages for the thumbnail file.
     */
    private static final int THUMB_WIDTH = 256;
    /**
     * The pen row holds at most this many recent colours; onColorChanged drops the oldest beyond
     * it.
     */
    private static final int MAX_RECENT_COLORS = 8;

    /**
     * Download missions waiting for their app: package name to reward key. InstallReceiver reads
     * it when a package is added.
     */
    static final Map<String, String> pendingUnlocks = new HashMap<>();

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.play_home)
    View playHome;
    @BindView(R.id.more_app)
    View moreApp;
    @BindView(R.id.rate)
    View rate;
    @BindView(R.id.no_ads)
    View noAds;
    @BindView(R.id.play)
    View play;
    @BindView(R.id.gallery)
    View gallery;
    @BindView(R.id.workBench)
    ViewGroup workBench;
    @BindView(R.id.colorPreHolder)
    ImageView colorPreHolder;
    @BindView(R.id.grid)
    View grid;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.seekbarContainer)
    View seekbarContainer;
    @BindView(R.id.bg_scrollbar)
    View bgScrollbar;
    @BindView(R.id.galley_home)
    View galleryHome;
    @BindView(R.id.viewStub)
    View viewStub;
    @BindView(R.id.backward)
    View backward;
    @BindView(R.id.forward)
    View forward;
    @BindView(R.id.reset)
    View reset;
    @BindView(R.id.brushContainer)
    ViewGroup brushContainer;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.container)
    InterceptPercentRelativeLayout rootView;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.penContainer)
    RecyclerView penContainer;
    @BindView(R.id.gradientColorStrip)
    GradientColorStrip gradientColorStrip;
    @BindView(R.id.endlessFrameLayout)
    EndlessScrollFrameLayout endlessScrollFrameLayout;
    @BindView(R.id.colorPager)
    ViewPager colorPager;
    @BindView(R.id.indicator_left_bottom)
    ImageView indicatorLeftBottom;
    @BindView(R.id.indicator_right_bottom)
    ImageView indicatorRightBottom;
    @BindView(R.id.help)
    View help;
    @BindView(R.id.bottom_help_container)
    View bottomHelpContainer;
    @BindView(R.id.end_padder)
    View endPadder;
    @BindView(R.id.gesture_indicator)
    View gestureIndicator;
    @BindView(R.id.slide_help)
    TextView swipeHelp;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.ad_view_holder)
    View adViewHolder;
    @BindView(R.id.ok)
    View saveDialogButton;
    @BindView(R.id.dialog)
    View dialog;
    /**
     * Lock overlays for brushes 3 onward, in order: locks[i] covers brush i + 3, whose flag key is
     * "brush" + (i + 3).
     */
    View[] locks;

    /**
     * ColorPageSelectListener also sets colours on this view directly when a swatch is tapped.
     */
    TintView tintView;
    /**
     * True when remove_ads or unlock_all is owned. It hides every lock and pattern vip badge and
     * makes shouldShowAd return false.
     */
    boolean vipUnlocked;
    /**
     * Mission locks apply only when the stored mission_lock flag (default true) and
     * AdConfig2.missionOn are both set.
     */
    boolean missionLockEnabled;
    /** Shown by the PURCHASE_PATTERN dialog as the price of unlock_all. */
    String storeItemId;
    String storeItemTitle;
    String vipDescription;
    String vipPrice;

    private PaintBoard paintBoard;
    private SQLiteDatabase db;
    private WorkDao workDao;
    private BillingHelper billingHelper;
    private PlayAdapter playAdapter;
    private GalleryAdapter galleryAdapter;
    private RecyclerView.Adapter listAdapter;
    private PenAdapter penAdapter;
    /**
     * One colour array per entry of R.array.color_set. The pager shows one group per page, and the
     * first colour of group 0 is the starting colour.
     */
    private int[][] colorGroups;
    /**
     * Colours from R.array.gradient_color; picking one of them resets the gradient strip to that
     * colour's shades.
     */
    private final List<Integer> baseColors = new ArrayList<>();
    /**
     * Most recent first, seeded from default_recent_used_colors and listed by PenAdapter.
     */
    private final List<Integer> recentColors = new ArrayList<>();
    private final List<Mission> missions = new ArrayList<>();
    /**
     * The signature from the last refreshLocks call. It is null before the first call, so that
     * call always redraws.
     */
    private String lockState;
    /** The work open on the workbench. */
    private Work currentWork;
    /** The gallery work that a dialog or the album save acts on. */
    private Work selectedWork;
    /**
     * elapsedRealtime of the first purchase-pattern offer, or -1 before any offer.
     */
    private long remindTime = -1;

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package missing from the map gives a null reward, which matches no mission, so
            // nothing changes. Removing the entry means a second install broadcast for the same
            // package does nothing.
            String reward = pendingUnlocks.remove(intent.getStringExtra("EXTRA_PKG"));
            Mission mission = missionFor(reward);
            if (mission != null) {
                // Lock flags default to true, meaning locked, so writing false here is what
                // refreshLocks reads as unlocked.
                AppPreferences.setFlagDefaultTrue(context, reward, false);
                AppPreferences.setFlagWithDefault(context, missionKey(mission), true);
                Logger.info("unlock " + reward);
                refreshLocks();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The database stays open for the activity's lifetime and is closed in onDestroy.
        db = new DatabaseHelper(this).getWritableDatabase();
        workDao = new DaoMaster(db).newSession().getWorkDao();
        // Missions and colours load first because setupWorkbench and refreshLocks read
        // colorGroups.
        loadMissions();
        loadColors();

        for (View view : new View[]{playHome, moreApp, rate, noAds, play, gallery, galleryHome, backward, forward, reset, help}) {
            view.setOnClickListener(this);
        }
        for (View lock : locks) {
            lock.setOnClickListener(this);
        }

        // Both adapters must exist before refreshLocks, which reloads playAdapter.
        playAdapter = new PlayAdapter();
        galleryAdapter = new GalleryAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        setupWorkbench();
        refreshLocks();
        showPatterns();

        // BillingHelper reports back through onServiceReady, which reads ownership and prices and
        // then calls refreshLocks again.
        billingHelper = BillingHelper.create(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, new IntentFilter("ACTION_INSTALL"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A follow mission unlocks its reward while the user is away on the social page.
        refreshLocks();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        billingHelper.disconnect();
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back on the workbench goes through leaveWorkbench, which may ask to save. Only from the
        // home grid does the default back handling run.
        if (workBench.getVisibility() == View.VISIBLE) {
            leaveWorkbench();
        } else {
            super.onBackPressed();
        }
    }

    private void setupWorkbench() {
        // The board and the tint view both fill viewStub. Index 0 and 1 put the tint view on top
        // of the board.
        ViewGroup.LayoutParams fill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paintBoard = new PaintBoard(this, null);
        // Every colour change, from a swatch, a shade, a pen or the picker, goes through setColor.
        tintView = new TintView(this, null) {
            @Override
            public void setColor(int color) {
                // changed is computed before super.setColor, because getColor afterwards already
                // returns the new colour. Setting the same colour again skips onColorChanged, so
                // the recent list and strip stay as they are.
                boolean changed = color != getColor();
                super.setColor(color);
                if (changed) {
                    onColorChanged(color);
                }
            }
        };
        ((ViewGroup) viewStub).addView(paintBoard, 0, fill);
        ((ViewGroup) viewStub).addView(tintView, 1, fill);
        tintView.setButtons(backward, forward, saveDialogButton);
        tintView.setPaintBoard(paintBoard);
        tintView.setListener(new ViewCallback() {
            @Override
            public void accept(View view, int color) {
                // A colour from outside the strip cancels a report the strip has pending.
                gradientColorStrip.setShouldFireColorSelectEvent(false);
                tintView.setColor(color);
            }
        });
        tintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The zoom hint stays until the user next touches the picture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && bottomHelpContainer.getVisibility() == View.VISIBLE) {
                    bottomHelpContainer.setVisibility(View.GONE);
                    help.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch for the tint view's own handling, so the first
                // touch still paints or zooms.
                return false;
            }
        });
        gradientColorStrip.addListener(new ViewCallback() {
            @Override
            public void accept(View view, int color) {
                // Shades picked on the strip go straight to the tint view, without the cancel the
                // other colour sources apply.
                tintView.setColor(color);
            }
        });

        penAdapter = new PenAdapter();
        penContainer.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        penContainer.setAdapter(penAdapter);
        // Starting pens before any colour is picked; onColorChanged adds new colours to the front.
        TypedArray recent = getResources().obtainTypedArray(R.array.default_recent_used_colors);
        for (int i = 0; i < recent.length(); i++) {
            recentColors.add(recent.getColor(i, 0));
        }
        recent.recycle();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Converts the checked button's id into its position, the index selectTool
                // expects. A cleared group passes -1, which selectTool treats as the fill tool.
                selectTool(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // Checking the first button at start selects the fill tool.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the brush size. The setProgress call in selectTool arrives
                // with fromUser false, so it does not write back. Progress 50 on a max of 100
                // stores a size of 0.5.
                if (fromUser && paintBoard.getBrush() != null) {
                    Brush.setInitialSize(paintBoard.getBrush(), progress / (float) seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tintView.setColor(colorGroups[0][0]);
    }

    /**
     * Tool 0 is the fill; tool i (1..7) is brush i-1 of Brush, the eraser last.
     */
    private void selectTool(int index) {
        // Index 0 and the -1 of a cleared group both select the fill mode and hide the size bar.
        if (index <= 0) {
            tintView.setMode(TintView.Mode.COLOR);
            seekbarContainer.setVisibility(View.GONE);
            return;
        }
        // Button index i maps to brush i - 1, so button 3 gives brush 2.
        Brush brush = Brush.getBrushes(this)[index - 1];
        if (brush.isEraser) {
            tintView.setMode(TintView.Mode.ERASE);
        } else {
            tintView.setBrush(brush);
        }
        // The bar shows the board's current brush size as a share of its max: a size of 0.25 with
        // a max of 100 sets progress 25.
        seekbar.setProgress((int) (Brush.getInitialSize(paintBoard.getBrush()) * seekbar.getMax()));
        seekbarContainer.setVisibility(View.VISIBLE);
    }

    void onColorChanged(int color) {
        colorPreHolder.setBackgroundColor(color);
        // Only base colours reset the strip; any other colour leaves the strip's shades in place.
        if (baseColors.contains(color)) {
            gradientColorStrip.reset();
            gradientColorStrip.accept(gradientColorStrip, color);
        }
        // remove(Integer) removes by value, not by index, so a colour already in the list moves to
        // the front instead of appearing twice. [A, B, C] with B picked becomes [B, A, C]. A ninth
        // distinct colour pushes the last one out.
        recentColors.remove(Integer.valueOf(color));
        recentColors.add(0, color);
        while (recentColors.size() > MAX_RECENT_COLORS) {
            recentColors.remove(recentColors.size() - 1);
        }
        penAdapter.notifyDataSetChanged();
    }

    private void loadColors() {
        TypedArray sets = getResources().obtainTypedArray(R.array.color_set);
        colorGroups = new int[sets.length()][];
        for (int i = 0; i < colorGroups.length; i++) {
            // Each entry of color_set is itself an array resource id, read as a nested TypedArray
            // and recycled after copying.
            TypedArray set = getResources().obtainTypedArray(sets.getResourceId(i, 0));
            colorGroups[i] = new int[set.length()];
            for (int j = 0; j < set.length(); j++) {
                colorGroups[i][j] = set.getColor(j, 0);
            }
            set.recycle();
        }
        sets.recycle();
        TypedArray base = getResources().obtainTypedArray(R.array.gradient_color);
        for (int i = 0; i < base.length(); i++) {
            baseColors.add(base.getColor(i, 0));
        }
        base.recycle();
    }

    private void loadMissions() {
        try (InputStream in = getAssets().open("missions.json")) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Mission mission = new Mission();
                // reward, level and type are required: a missing one throws JSONException and ends
                // the loop. The other fields default to null.
                mission.reward = json.getString("reward");
                mission.level = json.getInt("level");
                mission.type = json.getString("type");
                mission.iconUri = json.optString("iconUri", null);
                mission.platform = json.optString("platform", null);
                mission.packageName = json.optString("packageName", null);
                mission.account = json.optString("account", null);
                mission.userId = json.optString("userId", null);
                missions.add(mission);
            }
        } catch (IOException | JSONException e) {
            // A read or parse failure is only logged; missions parsed before it stay in the list.
            Logger.error("missions " + e.getMessage());
        }
    }

    /**
     * Returns the first mission with that reward, or null when there is none or reward is null.
     */
    private Mission missionFor(String reward) {
        for (Mission mission : missions) {
            if (mission.reward.equals(reward)) {
                return mission;
            }
        }
        return null;
    }

    /**
     * The key of a mission's done flag.
     */
    static String missionKey(Mission mission) {
        return "mission_" + mission.reward;
    }

    /**
     * Reads the purchase and mission flags again, and redraws the locks only when they changed.
     */
    void refreshLocks() {
        vipUnlocked = AppPreferences.getFlag(this, "remove_ads") || AppPreferences.getFlag(this, "unlock_all");
        missionLockEnabled = AppPreferences.getFlagWithDefault(this, "mission_lock", true) && AdConfig2.missionOn;
        // The signature concatenates the vip state, the mission switch, each colour page flag and
        // each brush flag. When it matches the last one, the pager and list are not rebuilt, which
        // keeps the user's page and swatch selection.
        StringBuilder state = new StringBuilder().append(vipUnlocked).append(missionLockEnabled);
        // Pages 0 and 1 have no lock flag. From page 2 the key is "colorGroup" + page, the same
        // key ColorPageSelectListener passes.
        for (int page = 2; page < colorGroups.length; page++) {
            state.append(AppPreferences.getFlagDefaultTrue(this, "colorGroup" + page));
        }
        for (int i = 0; i < locks.length; i++) {
            state.append(AppPreferences.getFlagDefaultTrue(this, "brush" + (i + 3)));
        }
        if (state.toString().equals(lockState)) {
            return;
        }
        lockState = state.toString();
        for (int i = 0; i < locks.length; i++) {
            // A brush is locked only with mission locks on, nothing bought, and its flag still at
            // the default true.
            boolean locked = missionLockEnabled && !vipUnlocked && AppPreferences.getFlagDefaultTrue(this, "brush" + (i + 3));
            locks[i].setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        }
        // A new adapter resets the pager to its first page, so the current page is saved before
        // the change and restored after it.
        int page = colorPager.getCurrentItem();
        colorPager.setAdapter(new ColorPagerAdapter(this, colorGroups));
        colorPager.setCurrentItem(page);
        playAdapter.reload();
    }

    /**
     * Offers the mission that unlocks rewardKey, or the no-ads purchase when there is none.
     */
    void showNoAdsPrompt(int page, String rewardKey) {
        Mission mission = missionFor(rewardKey);
        Logger.info("locked " + rewardKey + " on " + page);
        // With no mission for the key, the user is offered the remove_ads purchase.
        if (mission == null) {
            CommonDialog.show(this, CommonDialog.Type.PURCHASE_NOADS);
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("KEY_TYPE", CommonDialog.Type.MISSION);
        args.putParcelable("KEY_MISSION", mission);
        showDialog(args);
    }

    private void showPurchasePattern() {
        // The dialog's ten-minute wait counts from the first time it was offered.
        if (remindTime < 0) {
            remindTime = SystemClock.elapsedRealtime();
        }
        Bundle args = new Bundle();
        args.putSerializable("KEY_TYPE", CommonDialog.Type.PURCHASE_PATTERN);
        args.putLong("KEY_REMIND_TIME", remindTime);
        showDialog(args);
    }

    private void showDialog(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        // While a dialog is showing under the tag, a new request is ignored rather than opening a
        // second dialog.
        if (fm.findFragmentByTag(DIALOG_TAG) == null) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setArguments(args);
            commonDialog.show(fm, DIALOG_TAG);
        }
    }

    boolean shouldShowAd(boolean switchOn) {
        // An ad slot shows only when its own switch and the master switch are on and nothing has
        // been bought.
        return switchOn && AdConfig2.masterAdOn && !vipUnlocked;
    }

    private void showPatterns() {
        galleryHome.setVisibility(View.GONE);
        // The choice between the ad-wrapped and plain adapter is made on the first call and reused
        // afterwards, so a later purchase does not change it within this activity.
        if (listAdapter == null) {
            listAdapter = AdConfig2.listItemAdOn && !vipUnlocked
                    ? new NativeAdAdapter(this, playAdapter, R.layout.item_native_ad, AdConfig2.listAdCount) : playAdapter;
        }
        recyclerView.setAdapter(listAdapter);
    }

    private void showGallery() {
        galleryHome.setVisibility(View.VISIBLE);
        // Reloaded on every switch, so newly saved or hidden works appear.
        galleryAdapter.reload();
        recyclerView.setAdapter(galleryAdapter);
    }

    /**
     * Returns null when the asset cannot be read. decodeStream can also return null for data it
     * cannot decode.
     */
    private Bitmap loadAsset(String path) {
        try (InputStream in = getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.error("loadAsset " + path + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens a work on the workbench: its saved picture when continuing, a blank one otherwise.
     */
    void openWork(Work work, boolean continueWork) {
        // The pattern's line art sets the picture size; without it nothing opens.
        Bitmap mask = loadAsset(work.getPatternPath());
        if (mask == null) {
            return;
        }
        Bitmap image = null;
        if (continueWork && work.getPaintPath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Mutable, so the tint view can keep painting on the saved picture.
            options.inMutable = true;
            image = BitmapFactory.decodeFile(work.getPaintPath(), options);
        }
        // saved tells setBitmaps whether the image holds earlier work. A missing or unreadable
        // file falls back to a blank ARGB_8888 bitmap the size of the mask.
        boolean saved = image != null;
        if (!saved) {
            image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        }
        currentWork = work;
        workBench.setVisibility(View.VISIBLE);
        tintView.setBitmaps(mask, image, saved);
    }

    private void leaveWorkbench() {
        // Unsaved history opens SaveExitDialog; otherwise the workbench closes at once.
        if (tintView.hasPendingHistory()) {
            new SaveExitDialog().show(getSupportFragmentManager(), "SaveExitDialog");
        } else {
            closeWorkbench();
        }
    }

    private void closeWorkbench() {
        workBench.setVisibility(View.GONE);
        currentWork = null;
        // Reloads the list so a newly saved thumbnail shows.
        playAdapter.reload();
    }

    private void saveCurrentWork() {
        // Files are named by work id under the app's files dir, so saving again overwrites them:
        // work 12 writes works/12.png and works/12_thumb.png.
        File dir = new File(getFilesDir(), "works");
        dir.mkdirs();
        File full = new File(dir, currentWork.getId() + ".png");
        File thumb = new File(dir, currentWork.getId() + "_thumb.png");
        tintView.saveImages(full, thumb, THUMB_WIDTH);
        currentWork.setPaintPath(full.getAbsolutePath());
        currentWork.setThumbPath(thumb.getAbsolutePath());
        // hasModified makes PlayAdapter load the thumbnail from the file instead of assets.
        // showInGallery puts the work in the gallery, and updatedAt orders it there.
        currentWork.setHasModified(true);
        currentWork.setShowInGallery(true);
        currentWork.setUpdatedAt(new Date());
        workDao.update(currentWork);
    }

    /**
     * The selected work as it is shared and saved: its picture on white under the line art, with
     * the app icon in a corner. Runs off the main thread; the caller recycles the result.
     */
    Bitmap renderWatermarkedBitmap() {
        Work work = selectedWork;
        Bitmap lines = loadAsset(work.getPatternPath());
        Bitmap result = Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A white background makes unpainted areas come out white. The line art is drawn after the
        // paint so the lines stay on top.
        canvas.drawColor(Color.WHITE);
        Bitmap picture = work.getPaintPath() == null ? null : BitmapFactory.decodeFile(work.getPaintPath());
        if (picture != null) {
            canvas.drawBitmap(picture, 0, 0, null);
            picture.recycle();
        }
        canvas.drawBitmap(lines, 0, 0, null);
        lines.recycle();
        Bitmap mark = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The icon sits 8 pixels in from the right and bottom edges: a 192 icon on a 1024 by 1024
        // picture lands at (824, 824).
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth() - 8, result.getHeight() - mark.getHeight() - 8, null);
        mark.recycle();
        return result;
    }

    void saveToAlbum() {
        Bitmap bitmap = renderWatermarkedBitmap();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The timestamp in the name makes every save a new file rather than an overwrite.
        File file = new File(dir, "work_" + selectedWork.getId() + "_" + System.currentTimeMillis() + ".png");
        boolean saved = AppUtils.saveBitmap(bitmap, file);
        bitmap.recycle();
        if (saved) {
            // The media scan broadcast makes the new file visible to gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        ToastUtil.show(this, saved ? R.string.saved_to_album : R.string.save_failed);
        // Ends the loading indicator that the gallery save button turned on.
        hideLoading();
    }

    void proceedPermissionRequest(PermissionRequest request) {
        ToastUtil.show(this, R.string.permission_rationale);
        // Continues the pending permission request after the rationale toast.
        request.proceed();
    }

    void showPermissionSnackbar() {
        ToastUtil.show(this, R.string.permission_denied);
        hideLoading();
    }

    void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void printWork() {
        final String name = "work_" + selectedWork.getId();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print(name, new PrintDocumentAdapter() {
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                // The attributes are kept for onWrite, which builds the PDF with them. The
                // document is always one photo page.
                attributes = newAttributes;
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name + ".pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                PrintedPdfDocument document = new PrintedPdfDocument(MainActivity.this, attributes);
                PdfDocument.Page page = document.startPage(0);
                Bitmap bitmap = renderWatermarkedBitmap();
                Matrix matrix = new Matrix();
                // Scales the picture to fit the page's content rect, keeping its aspect ratio and
                // centring it.
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(page.getInfo().getContentRect()), Matrix.ScaleToFit.CENTER);
                page.getCanvas().drawBitmap(bitmap, matrix, null);
                bitmap.recycle();
                document.finishPage(page);
                // The callback reports either success or the error message, and the document is
                // closed in both cases.
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    document.writeTo(out);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    document.close();
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_home:
                leaveWorkbench();
                break;
            case R.id.ok:
                saveCurrentWork();
                closeWorkbench();
                break;
            case R.id.no:
                closeWorkbench();
                break;
            case R.id.backward:
                tintView.undo();
                break;
            case R.id.forward:
                tintView.redo();
                break;
            case R.id.reset:
                CommonDialog.show(this, CommonDialog.Type.RESET);
                break;
            case R.id.help:
                CommonDialog.show(this, CommonDialog.Type.HELP);
                break;
            case R.id.rate:
                CommonDialog.show(this, CommonDialog.Type.RATE);
                break;
            case R.id.more_app:
                CommonDialog.show(this, CommonDialog.Type.APP);
                break;
            case R.id.no_ads:
                CommonDialog.show(this, CommonDialog.Type.PURCHASE_NOADS);
                break;
            case R.id.play:
            case R.id.galley_home:
                showPatterns();
                break;
            case R.id.gallery:
                showGallery();
                break;
            case R.id.lock3:
            case R.id.lock4:
            case R.id.lock5:
                // The tool number comes from the lock's position in locks: the view at index 0
                // gives tool 3 and the key "brush3".
                int tool = 3 + Arrays.asList(locks).indexOf(v);
                showNoAdsPrompt(tool, "brush" + tool);
                break;
        }
    }

    @Override
    public void onAction(CommonDialog.Type type, CommonDialog.Action action) {
        switch (type) {
            case RESET:
                if (action == CommonDialog.Action.YES) {
                    tintView.reset();
                }
                break;
            case DELETE:
                if (action == CommonDialog.Action.YES) {
                    // Deleting only hides the work from the gallery; its row and files stay, and
                    // the pattern stays in the list.
                    selectedWork.setShowInGallery(false);
                    workDao.update(selectedWork);
                    galleryAdapter.reload();
                }
                break;
            case PROMPT:
                // CONTINUE opens the saved picture and NEW starts blank; any other action opens
                // nothing.
                if (action == CommonDialog.Action.CONTINUE || action == CommonDialog.Action.NEW) {
                    openWork(selectedWork, action == CommonDialog.Action.CONTINUE);
                }
                break;
            case APP:
                if (action == CommonDialog.Action.YES) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
                }
                break;
            case PURCHASE_NOADS:
                if (action == CommonDialog.Action.YES) {
                    billingHelper.purchase("remove_ads");
                }
                break;
            case PURCHASE_PATTERN:
                if (action == CommonDialog.Action.YES) {
                    billingHelper.purchase("unlock_all");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the store what the user owns (BillingHelper marks it) and what the products cost.
     */
    @Override
    public void onServiceReady() {
        try {
            // Any exception from the store calls is logged, and refreshLocks still runs
            // afterwards.
            billingHelper.queryPurchased("remove_ads");
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("remove_ads", "unlock_all")));
            ArrayList<String> details = billingHelper.getSkuDetails(query).getStringArrayList("DETAILS_LIST");
            // A null details list is treated as empty.
            for (String json : details != null ? details : new ArrayList<String>()) {
                JSONObject product = new JSONObject(json);
                if ("remove_ads".equals(product.optString("productId"))) {
                    vipPrice = product.optString("price");
                    vipDescription = product.optString("description");
                } else if ("unlock_all".equals(product.optString("productId"))) {
                    storeItemId = product.optString("price");
                    storeItemTitle = product.optString("title");
                }
            }
        } catch (Exception e) {
            Logger.error("billing " + e.getClass().getName() + "-" + e.getMessage());
        }
        refreshLocks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store is asked again rather than trusting the result, so only what it owns counts.
        if ((requestCode == 1000 || requestCode == 1001) && resultCode == RESULT_OK) {
            onServiceReady();
        }
    }

    /**
     * The patterns, with a vip badge on those locked until unlock_all is bought.
     */
    class PlayAdapter extends RecyclerView.Adapter<PlayAdapter.ViewHolder> {
        private List<Work> works = new ArrayList<>();

        void reload() {
            // Only works whose Show property is true are listed.
            works = workDao.queryBuilder().where(WorkDao.Properties.Show.eq(true)).list();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Work work = works.get(position);
            holder.work = work;
            holder.im.setImageURI(work.getHasModified() ? Uri.fromFile(new File(work.getThumbPath()))
                    : Uri.parse("asset:///" + work.getThumbPath()));
            boolean locked = work.getLock() && !vipUnlocked;
            holder.vip.setVisibility(locked ? View.VISIBLE : View.GONE);
            // The video badge appears only on locked items, and only while the SDK has a "pause"
            // video available.
            holder.video.setVisibility(locked && SDKAgent.hasVideo("pause") ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView im;
            View video;
            View vip;
            View title;
            View bg;
            Work work;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            void onClick(View v) {
                // A locked pattern offers the purchase; any other pattern opens with its saved
                // picture when one exists.
                if (work.getLock() && !vipUnlocked) {
                    showPurchasePattern();
                } else {
                    openWork(work, true);
                }
            }
        }
    }

    /**
     * The saved works, newest first.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private List<Work> works = new ArrayList<>();

        void reload() {
            // Newest first by updatedAt, which saveCurrentWork sets on each save.
            works = workDao.queryBuilder().where(WorkDao.Properties.ShowInGallery.eq(true))
                    .orderDesc(WorkDao.Properties.UpdatedAt).list();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.work = works.get(position);
            holder.im.setImageURI(Uri.fromFile(new File(holder.work.getThumbPath())));
        }

        @Override
        public int getItemCount() {
            return works.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView im;
            Work work;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            void onClick(View v) {
                // selectedWork is set before any action, because onAction, saveToAlbum,
                // renderWatermarkedBitmap and printWork all read it.
                selectedWork = work;
                switch (v.getId()) {
                    case R.id.im:
                        CommonDialog.show(MainActivity.this, CommonDialog.Type.PROMPT);
                        break;
                    case R.id.delete:
                        CommonDialog.show(MainActivity.this, CommonDialog.Type.DELETE);
                        break;
                    case R.id.share:
                        CommonDialog.show(MainActivity.this, CommonDialog.Type.SHARE);
                        break;
                    case R.id.save:
                        // The loading indicator stays until saveToAlbum or showPermissionSnackbar
                        // calls hideLoading.
                        loading.setVisibility(View.VISIBLE);
                        StoragePermissionHelper.requestStoragePermission(MainActivity.this);
                        break;
                    case R.id.print:
                        printWork();
                        break;
                }
            }
        }
    }

    /**
     * The recently used colours as pens; a tap takes the pen's colour.
     */
    class PenAdapter extends RecyclerView.Adapter<PenAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder((PenView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pen, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int color = recentColors.get(position);
            holder.pen.setColor(color);
            // A pen shows as selected when its colour equals the current colour. onColorChanged
            // refreshes the whole list, so the mark moves with each change.
            holder.pen.setSelected(color == tintView.getColor());
        }

        @Override
        public int getItemCount() {
            return recentColors.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final PenView pen;

            ViewHolder(PenView pen) {
                super(pen);
                this.pen = pen;
                pen.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Cancels any pending strip report before applying the pen's colour, like the tint
                // view's own colour listener.
                gradientColorStrip.setShouldFireColorSelectEvent(false);
                tintView.setColor(pen.getColor());
            }
        }
    }
}
