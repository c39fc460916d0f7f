/*
 * Loads and renders an InMobi native ad into the ad manager's parentContainer. loadAd creates a
 * new InMobiNative in loadingNative each time, and InMobiNativeListener sets ready when the ad
 * arrives. show moves that object to showingNative and, if it is ready, renderAd inflates the
 * ew_native_2 layout, fills text and images, wires click targets by the configured click type and
 * swaps the result into parentContainer. Clicks on wired views go back to the SDK through onClick.
 */
package com.ew.sdk.nads.inmobi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdStrategy;
import com.ew.sdk.ads.common.ClickConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.NativeAdapter;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.util.ImageLoader;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNativeAdapter extends NativeAdapter implements View.OnClickListener {
    private final String displayName = "InMoBiAdNative";
    /**
     * showingNative is the ad being displayed and answering clicks; loadingNative holds the ad
     * from the latest loadAd until show takes it.
     */
    private InMobiNative showingNative = null;
    private InMobiNative loadingNative = null;

    private RelativeLayout adContainer;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView mediaView;
    private TextView ctaView;
    private ViewGroup container;

    private LinearLayout rootLayout;

    @Override
    public void loadAd() {
        if (this.loadingNative != null) {
            this.loadingNative = null;
        }
        try {
            // Without AppContext2.context no ad is created, so nothing loads and no callback
            // fires. An empty slot returns before creation, and a non-numeric slot throws into the
            // catch and reaches onError.
            if (AppContext2.context != null) {
                String nativePlaceId = InMobiUtil.nativeSlot;
                if (TextUtils.isEmpty(nativePlaceId)) {
                    EwLog.debug("InMoBiAdNativeplaceId is null....->return");
                    return;
                }
                long placeId = Long.parseLong(nativePlaceId);
                this.loadingNative = new InMobiNative(AppContext2.context, placeId, createListener());
            }
            if (this.loadingNative != null) {
                this.loadingNative.setDownloaderEnabled(true);
                this.adCallback.onLoadStart(this.adData);
                this.loadingNative.load();
                this.loading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.adCallback.onError(this.adData, "InMoBiAdNative start load error", e);
        }
    }

    @Override
    public void show(String page) {
        ((AdBase) this.adData).page = page;
        if (this.showingNative != null) {
            this.showingNative = null;
        }
        // show always consumes loadingNative, even when it is not ready, so a later show has
        // nothing to display until loadAd runs again.
        this.showingNative = this.loadingNative;
        this.loadingNative = null;
        // Rendering needs both the SDK's isReady and the adapter's ready flag. ready is cleared
        // before rendering, so the same ad is drawn only once.
        if (this.showingNative == null || !this.showingNative.isReady()) {
            if (EwLog.isDebug()) {
                EwLog.debug("InMoBiAdNative inMobiNative=null");
            }
        } else if (this.ready) {//如果广告好了
            this.ready = false;
            if (EwLog.isDebug()) {
                EwLog.debug("InMoBiAdNative show native");
            }
            /*本类的核心方法,用于创建广告的View并引入View的常见方法*/
            renderAd();
        }
    }

    @Override
    public boolean isReady() {
        if (this.ready) {
            return true;
        }
        return false;
    }

    private void renderAd() {
        try {
            /*初始化View，包括加载View的xml文件，为顶层View设置了LayoutParams，和获取了它内部各个子View*/
            initView();
            /*把Title和Text文本赋值给TextView，再使用ImageLoader赋值Bitmap给Icon和Media*/
            assignViewContent();

            setClickListeners();
            //把广告View放进parentContainer内
            addViewToContainer();
        } catch (Exception e) {
            // Any exception from inflating, filling or wiring is reported as a show error, and
            // nothing is attached if it is thrown before addViewToContainer.
            e.printStackTrace();
            this.adCallback.onError(this.adData, "InMoBiAdNative show error", e);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        EwLog.debug("InMoBiAdNative__initView...");
        // Inflated without a parent, so the root gets its size only from the params set below and
        // is centred in the parent it is later added to.
        this.container = (ViewGroup) inflater.inflate(R.layout.ew_native_2, null);
        // viewWidth and viewHeight come from the base adapter.
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(this.viewWidth, this.viewHeight);
        adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.container.setLayoutParams(adViewParams);
        this.rootLayout = (LinearLayout) this.container.findViewById(R.id.ew_rootLayout);
        this.iconView = (ImageView) this.container.findViewById(R.id.ew_nativeAdIcon);
        this.titleView = (TextView) this.container.findViewById(R.id.ew_nativeAdTitle);
        this.descView = (TextView) this.container.findViewById(R.id.ew_nativeAdDesc);
        this.mediaView = (ImageView) this.container.findViewById(R.id.ew_nativeAdMedia);
        this.adContainer = (RelativeLayout) this.container.findViewById(R.id.ew_view);
        this.ctaView = (TextView) this.container.findViewById(R.id.ew_nativeAdCallToAction);
    }

    private void assignViewContent() {
        if (this.showingNative == null || !this.showingNative.isReady()) {
            return;
        }
        EwLog.debug("InMoBiAdNative__assignView get to view add Content...");
        String title = this.showingNative.getAdTitle();
        String desc = this.showingNative.getAdDescription();
        String cta = this.showingNative.getAdCtaText();
        String iconUrl = this.showingNative.getAdIconUrl();
        // The primary view is requested 320 dp wide in pixels, which is 640 px at density 2.0, and
        // is added into adContainer.
        int primaryWidth = (int) (AdSize.density * 320);
        View videoView = this.showingNative.getPrimaryViewOfWidth(AppContext2.context, this.adContainer, this.container, primaryWidth);
        this.adContainer.setVisibility(View.VISIBLE);
        this.adContainer.addView(videoView);
        this.titleView.setText(title);
        this.descView.setText(desc);
        this.ctaView.setText(cta);
        ImageLoader.getInstance().displayImage(iconUrl, this.iconView);
        ImageLoader.getInstance().displayImage(iconUrl, this.mediaView);
    }

    private void addViewToContainer() {
        // With no parentContainer the ad is built but never attached. Otherwise any earlier ad
        // view is removed first, so only this one is shown.
        if (this.parentContainer != null) {
            this.parentContainer.removeAllViews();
            this.parentContainer.addView(this.container);
            EwLog.debug("InMoBiAdNative__addView...");
        }
    }

    private void setClickListeners() {
        EwLog.debug("InMoBiAdNative__addViewListener  to  view add Listener...");
        ClickConfig clickConfig = AdStrategy.getInstance().getNativeClickConfig();
        // Falls back to type 4 when no click config exists. Any non-zero type makes the root
        // layout clickable, and the switch then adds child views; type 2, for example, adds the
        // media container and the call-to-action. Type 0 wires no view at all, and a non-zero type
        // outside 1 to 5 wires only the root.
        int clickType = clickConfig != null ? clickConfig.getClickType("inmobi", "native") : 4;
        if (clickType != 0) {
            this.rootLayout.setOnClickListener(this);
        }
        switch (clickType) {
            case 1:
                this.ctaView.setOnClickListener(this);
                this.mediaView.setOnClickListener(this);
                return;
            case 2:
                this.adContainer.setOnClickListener(this);
                this.ctaView.setOnClickListener(this);
                return;
            case 3:
                this.mediaView.setOnClickListener(this);
                this.iconView.setOnClickListener(this);
                this.ctaView.setOnClickListener(this);
                return;
            case 4:
                this.adContainer.setOnClickListener(this);
                this.iconView.setOnClickListener(this);
                this.mediaView.setOnClickListener(this);
                this.ctaView.setOnClickListener(this);
                return;
            case 5:
                this.adContainer.setOnClickListener(this);
                this.iconView.setOnClickListener(this);
                this.titleView.setOnClickListener(this);
                this.descView.setOnClickListener(this);
                this.ctaView.setOnClickListener(this);
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are passed to the SDK's reportAdClickAndOpenLandingPage on the displayed ad. The
        // adCallback click event is sent only from InMobiNativeListener.onAdClicked, not here.
        if (this.showingNative != null) {
            this.showingNative.reportAdClickAndOpenLandingPage();
        }
    }

    /**
     * A new listener is made for each loaded ad, and every one is bound to this adapter.
     */
    private NativeAdEventListener createListener() {
        return new InMobiNativeListener(this);
    }

    @Override
    public String getPlatformName() {
        return "inmobi";
    }
}
