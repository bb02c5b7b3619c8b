/*
 * Draws the ecosystem map tab: a grid of seven module cards cut from one map bitmap, an
 * asset-balance strip, and transparent hotspots that open each module in a web page. `render`
 * checks the feature flags and rebuilds the module table from app config, then binds each hotspot.
 * Layout listeners place the cards, hotspots and balance labels by proportion of their containers.
 * While the fragment is resumed, a main-thread handler lifts the card icons one after another in a
 * loop. The dream_factory module takes a chained entry: an account status check, a real-name check
 * and then node selection, which a session listener, pause or a timeout can cancel.
 */
package com.chat.uikit.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.chat.base.act.WKWebViewActivity;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.common.DreamH5NodeSelector;
import com.chat.base.common.WKCommonModel;
import com.chat.base.config.AccountStatusGate;
import com.chat.base.config.WKConfig;
import com.chat.base.config.ZhiwangPreference;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.entity.WKAPPConfig;
import com.chat.base.entity.ZhiwangModuleConfig;
import com.chat.base.live.LiveEntryGate;
import com.chat.base.net.AccountStatusCheck;
import com.chat.base.player.ShortDramaEntryGate;
import com.chat.uikit.R;
import com.chat.uikit.databinding.FragConnectLayoutBinding;
import com.chat.uikit.user.security.RealNameVerificationActivity;
import com.chat.uikit.user.service.DreamAccountModel;
import com.chat.uikit.user.service.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectFragment extends WKBaseFragment<FragConnectLayoutBinding> {
    /**
     * Pairs of module key and fallback display name. `createMotionLayers` reads these names by the
     * same index as `MOTION_CROPS`, so the two tables must list keys in the same order.
     */
    private static final String[][] DEFAULT_MODULES = {
            {"dream_factory", "众核梦工厂"}, {"star_chain", "众核星链"},
            {"drama", "众核短剧"}, {"zhixuan", "众核智选"},
            {"live", "众核直播"}, {"business_alliance", "众核商盟"},
            {"international", "众核国际"}
    };

    /**
     * Holds the generated views for one module card. `badge` is null on every card except the
     * first.
     */
    private static final class MotionLayer {
        final ImageView icon;
        final View card;
        final TextView title;
        final TextView subtitle;
        final TextView badge;

        MotionLayer(ImageView icon, View card, TextView title, TextView subtitle, TextView badge) {
            this.icon = icon;
            this.card = card;
            this.title = title;
            this.subtitle = subtitle;
            this.badge = badge;
        }
    }

    /**
     * Maps a module key to its transparent touch target from the layout. It is filled in
     * `initView` and cleared in `onDestroyView`.
     */
    private final Map<String, View> hotspots = new LinkedHashMap<>();
    /**
     * Maps a module key to its current config and is rebuilt on each `render`. If two configs
     * share a key, the one that sorts later wins, because `put` overwrites.
     */
    private final Map<String, ZhiwangModuleConfig> modulesByKey = new HashMap<>();
    /**
     * Maps a module key to its generated card views, in `MOTION_CROPS` order. `positionHotspots`
     * relies on that order to give the first entry the centred top row.
     */
    private final Map<String, MotionLayer> motionLayers = new LinkedHashMap<>();
    /**
     * Runs the motion loop, the dream entry timeout and session-invalidation callbacks on the main
     * thread.
     */
    private final Handler motionHandler = new Handler(Looper.getMainLooper());
    /**
     * Order in which the motion loop lifts the icons. One full pass takes seven steps.
     */
    private static final String[] MOTION_ORDER = {
            "dream_factory", "star_chain", "drama", "zhixuan", "live",
            "business_alliance", "international"
    };
    /**
     * Crop rectangles as {x, y, width, height} in pixels of the decoded map bitmap, one per
     * module. `createMotionLayers` clamps them to the bitmap's size.
     */
    private static final Map<String, int[]> MOTION_CROPS = new LinkedHashMap<>();
    static {
        MOTION_CROPS.put("dream_factory", new int[]{468, 6, 257, 175});
        MOTION_CROPS.put("star_chain", new int[]{164, 304, 269, 165});
        MOTION_CROPS.put("drama", new int[]{749, 298, 269, 170});
        MOTION_CROPS.put("zhixuan", new int[]{170, 585, 275, 179});
        MOTION_CROPS.put("live", new int[]{749, 585, 269, 180});
        MOTION_CROPS.put("business_alliance", new int[]{164, 889, 269, 165});
        MOTION_CROPS.put("international", new int[]{749, 872, 269, 181});
    }
    /**
     * Counts motion steps since `startModuleMotion`. Taking it modulo the length of `MOTION_ORDER`
     * picks the next icon and detects the end of a pass.
     */
    private int motionIndex;
    private boolean motionRunning;
    /**
     * The motion animation now running, so `stopModuleMotion` can cancel it.
     */
    private Animator activeMotion;
    /**
     * Runs when the business session changes. It hops to the main thread and, only if a dream
     * entry check is in flight and no longer current, drops the whole pending dream entry.
     */
    private final Runnable dreamSessionInvalidated = () -> motionHandler.post(() -> {
        AccountStatusCheck check = this.dreamEntryCheck;
        if (check != null && !check.isCurrent()) {
            cancelDreamEntry();
        }
    });
    /**
     * The account check for the dream entry now in flight, or null. Callbacks compare against it
     * to ignore stale results.
     */
    private AccountStatusCheck dreamEntryCheck;
    /**
     * The pending node selection for the dream entry; it is non-null only after both checks have
     * passed.
     */
    private DreamH5NodeSelector.Selection dreamSelection;
    /**
     * True between `onResume` and `onPause`; it is one of the conditions in `isDreamEntryVisible`.
     */
    private boolean dreamEntryForeground;
    private boolean balanceVisible = true;
    private String crystalBalance;
    private String emberBalance;
    /**
     * Guards against overlapping balance requests; it is cleared as soon as the callback runs.
     */
    private boolean balanceLoading;

    /**
     * One step of the motion loop. It animates the next icon and, when that animation ends,
     * schedules the next step. A missing layer is skipped after 240 ms.
     */
    private final Runnable moduleMotionStep = new Runnable() {
        @Override
        public void run() {
            if (!motionRunning || !animationsEnabled()) {
                stopModuleMotion();
                return;
            }
            // `motionIndex` is advanced before the animation, so the pause check in the callback
            // sees the count including this step.
            String key = MOTION_ORDER[motionIndex % MOTION_ORDER.length];
            MotionLayer layer = motionLayers.get(key);
            motionIndex++;
            if (layer == null) {
                motionHandler.postDelayed(this, 240);
                return;
            }
            animateLayer(layer, () -> {
                if (!motionRunning) return;
                // After the seventh step, `motionIndex` is 7, and 7 % 7 == 0, so the loop rests
                // 1700 ms between passes; otherwise it waits 420 ms.
                long pause = motionIndex % MOTION_ORDER.length == 0 ? 1_700 : 420;
                motionHandler.postDelayed(moduleMotionStep, pause);
            });
        }
    };

    @Override
    protected FragConnectLayoutBinding getViewBinding() {
        return FragConnectLayoutBinding.inflate(getLayoutInflater());
    }

    /**
     * Registers the session listener, which `onDestroyView` removes, and wires the hotspots and
     * balance actions. It creates the card layers before the first `render`, because `bindHotspot`
     * and `positionHotspots` read `motionLayers`.
     */
    @Override
    protected void initView() {
        WKConfig.getInstance().addBusinessSessionListener(dreamSessionInvalidated);
        hotspots.put("dream_factory", wkVBinding.hotspotDream);
        hotspots.put("star_chain", wkVBinding.hotspotStar);
        hotspots.put("drama", wkVBinding.hotspotDrama);
        hotspots.put("zhixuan", wkVBinding.hotspotZhixuan);
        hotspots.put("live", wkVBinding.hotspotLive);
        hotspots.put("business_alliance", wkVBinding.hotspotAlliance);
        hotspots.put("international", wkVBinding.hotspotInternational);
        // Making these containers clickable stops taps that miss a hotspot from passing through to
        // views behind the tab.
        wkVBinding.getRoot().setClickable(true);
        wkVBinding.ecosystemContent.setClickable(true);
        wkVBinding.mapFrame.setClickable(true);
        createMotionLayers();
        // The generated layers were added to `mapFrame` after the hotspots, so the hotspots are
        // raised again to stay on top for touches.
        for (View hotspot : hotspots.values()) {
            hotspot.bringToFront();
        }
        wkVBinding.balanceToggle.setOnClickListener(view -> {
            balanceVisible = !balanceVisible;
            updateBalanceState();
        });
        wkVBinding.crystalBalanceValue.setOnClickListener(view ->
                EndpointManager.getInstance().invoke("open_brick_account", requireContext()));
        wkVBinding.crystalBalanceValue.setContentDescription("查看晶石账户");
        wkVBinding.exchangeEntry.setOnClickListener(view ->
                EndpointManager.getInstance().invoke("open_crystal_exchange", requireContext()));
        // Each layout pass re-places the cards, and `setLayoutParamsIfChanged` stops this from
        // looping.
        wkVBinding.mapFrame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> positionHotspots());
        wkVBinding.balanceImage.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
                positionBalanceValues());
        render();
    }

    /**
     * Renders cached state first, then refreshes the user setting, app config and balances. Each
     * async result renders again only while the fragment is still added.
     */
    @Override
    public void onResume() {
        super.onResume();
        dreamEntryForeground = true;
        render();
        // Copies only `zhiwang_pro_on` into the cached user info and saves it. The update is
        // skipped when the cached info has no setting object.
        UserModel.getInstance().getMySetting(setting -> {
            if (!isAdded() || setting == null) return;
            UserInfoEntity info = WKConfig.getInstance().getUserInfo();
            if (info.setting != null) {
                info.setting.zhiwang_pro_on = setting.zhiwang_pro_on;
                WKConfig.getInstance().saveUserInfo(info);
                render();
            }
        });
        WKCommonModel.getInstance().getAppConfig((code, msg, config) -> {
            if (isAdded() && config != null) render();
        });
        loadDreamAssetBalances();
    }

    /**
     * Drops any pending dream entry and stops the loop, so no callback launches a page or animates
     * while the tab is hidden.
     */
    @Override
    public void onPause() {
        dreamEntryForeground = false;
        cancelDreamEntry();
        stopModuleMotion();
        super.onPause();
    }

    /**
     * The maps hold views of the old binding, so they are cleared here; `initView` fills them
     * again for the next view.
     */
    @Override
    public void onDestroyView() {
        cancelDreamEntry();
        WKConfig.getInstance().removeBusinessSessionListener(dreamSessionInvalidated);
        stopModuleMotion();
        motionLayers.clear();
        hotspots.clear();
        modulesByKey.clear();
        super.onDestroyView();
    }

    /**
     * Shows the ecosystem content only when app config exists, `zhiwang_tab_on` is 1, the user has
     * a setting and the preference is enabled. Otherwise it hides the content and stops before
     * touching modules.
     */
    private void render() {
        if (wkVBinding == null) return;
        UserInfoEntity info = WKConfig.getInstance().getUserInfo();
        WKAPPConfig config = WKConfig.getInstance().getAppConfig();
        boolean featureOn = config != null
                && config.zhiwang_tab_on == 1
                && info.setting != null
                && ZhiwangPreference.isEnabled(info);
        wkVBinding.titleText.setText("众核智网");
        wkVBinding.ecosystemContent.setVisibility(featureOn ? View.VISIBLE : View.GONE);
        if (!featureOn) return;

        // Keys that are empty are dropped, so such modules never reach a hotspot.
        modulesByKey.clear();
        for (ZhiwangModuleConfig module : resolvedModules(config)) {
            if (!TextUtils.isEmpty(module.key)) modulesByKey.put(module.key, module);
        }
        // Hotspots are always bound from the seven fallback entries, so a config key outside them
        // gets no hotspot, and a missing config leaves its hotspot marked as under construction.
        for (String[] item : DEFAULT_MODULES) bindHotspot(item[0], item[1]);
        updateBalanceState();
        // Positioning is posted because the views may not have their size yet during this pass.
        wkVBinding.balanceImage.post(this::positionBalanceValues);
        wkVBinding.mapFrame.post(this::positionHotspots);
        if (isResumed()) {
            startModuleMotion();
        }
    }

    /**
     * Binds one hotspot to the current config entry for `key`. Calling it again replaces both
     * listeners, so repeated renders do not stack handlers.
     */
    private void bindHotspot(String key, String fallbackName) {
        View hotspot = hotspots.get(key);
        if (hotspot == null) return;
        ZhiwangModuleConfig module = modulesByKey.get(key);
        // A module opens only if it is present, has `enabled` equal to 1 and has a non-empty url.
        boolean available = module != null && module.enabled == 1 && !TextUtils.isEmpty(module.url);
        String name = module != null && !TextUtils.isEmpty(module.name) ? module.name : fallbackName;
        MotionLayer layer = motionLayers.get(key);
        if (layer != null) layer.title.setText(name);
        hotspot.setClickable(true);
        hotspot.setFocusable(true);
        hotspot.setEnabled(true);
        hotspot.setContentDescription(available ? name : name + "，建设中");
        // Scales the card icon down while pressed and back on release or cancel. It returns false
        // so the view still handles the click.
        hotspot.setOnTouchListener((v, event) -> {
            MotionLayer pressed = motionLayers.get(key);
            if (pressed == null) return false;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                showPressedState(pressed, true);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                showPressedState(pressed, false);
            }
            return false;
        });
        hotspot.setOnClickListener(view -> {
            // An unavailable drama module opens the placeholder web page; any other unavailable
            // module only shows a toast.
            if (!available) {
                if ("drama".equals(key)) {
                    openUnopenedModule(name);
                    return;
                }
                Toast.makeText(getContext(), "服务建设中", Toast.LENGTH_SHORT).show();
                return;
            }
            openModule(key, module.url, name);
        });
    }

    /**
     * Swaps the strip artwork for the visible or hidden state and updates the labels. The ember
     * value view is always hidden here, although its text is still set.
     */
    private void updateBalanceState() {
        wkVBinding.balanceImage.setImageResource(balanceVisible
                ? R.drawable.net01_balance_visible : R.drawable.net01_balance_hidden);
        DreamAssetBalancePresentation presentation = DreamAssetBalancePresentation.from(
                crystalBalance, emberBalance);
        wkVBinding.crystalBalanceValue.setVisibility(balanceVisible ? View.VISIBLE : View.GONE);
        wkVBinding.emberBalanceValue.setVisibility(View.GONE);
        wkVBinding.crystalBalanceValue.setText(presentation.crystalText);
        wkVBinding.emberBalanceValue.setText(presentation.emberText);
        wkVBinding.balanceImage.setContentDescription(balanceVisible
                ? "智网资产：晶石 " + presentation.crystalText + "，兑换入口"
                : "智网资产金额已隐藏");
        wkVBinding.balanceToggle.setContentDescription(
                balanceVisible ? "隐藏资产金额" : "显示资产金额");
    }

    /**
     * Fetches both balances. A null response clears them, so stale amounts are not shown after a
     * failed load.
     */
    private void loadDreamAssetBalances() {
        if (balanceLoading) return;
        balanceLoading = true;
        wkVBinding.balanceDataState.setVisibility(View.GONE);
        DreamAccountModel.getInstance().getDreamAssetBalances((code, msg, response) -> {
            // The flag is cleared before the `isAdded` check, so a result that arrives after
            // detach does not block the next load.
            balanceLoading = false;
            if (!isAdded() || wkVBinding == null) return;
            crystalBalance = null;
            emberBalance = null;
            if (response != null) {
                crystalBalance = response.available("CRYSTAL");
                emberBalance = response.available("EMBER");
            }
            updateBalanceState();
        });
    }

    /**
     * Finds where the balance artwork is drawn inside its view, then places the value labels and
     * the exchange target over fixed spots of that artwork.
     */
    private void positionBalanceValues() {
        if (wkVBinding == null) return;
        int imageWidth = wkVBinding.balanceImage.getWidth();
        int imageHeight = wkVBinding.balanceImage.getHeight();
        if (imageWidth == 0 || imageHeight == 0) return;
        Drawable drawable = wkVBinding.balanceImage.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        // Mapping the drawable's intrinsic rectangle through the image matrix gives its on-screen
        // rectangle after scaling and offset.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        wkVBinding.balanceImage.getImageMatrix().mapRect(bounds);

        // Arguments are left, top, width and height in the 336x68 design space. With the image
        // drawn at 672x136 from x=0, the crystal label gets leftMargin 116 and width 200.
        positionBalanceValue(wkVBinding.crystalBalanceValue, bounds, 58, 31, 100, 31);
        positionBalanceValue(wkVBinding.emberBalanceValue, bounds, 211, 31, 65, 31);
        positionBalanceValue(wkVBinding.exchangeEntry, bounds, 165, 5, 111, 58);
    }

    // Coordinates are given in the 336x68 design space of the balance image.
    private void positionBalanceValue(View view, RectF bounds, float left, float top, float width, float height) {
        float designW = 336f;
        float designH = 68f;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.max(1, Math.round(bounds.width() * width / designW)),
                Math.max(1, Math.round(bounds.height() * height / designH)));
        params.leftMargin = Math.round(bounds.left + bounds.width() * left / designW);
        params.topMargin = Math.round(bounds.top + bounds.height() * top / designH);
        setLayoutParamsIfChanged(view, params);
    }

    /**
     * Lays out the cards in four rows: the first module is centred in row 0 and the other six fill
     * two columns in rows 1 to 3. Each hotspot covers its card's whole cell.
     */
    private void positionHotspots() {
        if (wkVBinding == null) return;
        int width = wkVBinding.mapFrame.getWidth();
        int height = wkVBinding.mapFrame.getHeight();
        if (width == 0 || height == 0) return;

        // Padding and gap scale with width but are bounded in dp. At 1080 px wide and density 3,
        // padding is round(45.36)=45 and gap is round(32.4)=32, both inside their bounds.
        int sidePadding = clamp(Math.round(width * 0.042f), dp(14), dp(26));
        int gap = clamp(Math.round(width * 0.030f), dp(8), dp(16));
        // Two columns share what is left after padding and gap; with those numbers, (1080-90-32)/2
        // gives a card width of 479 px.
        int cardWidth = Math.max(1, (Math.max(1, width - sidePadding * 2) - gap) / 2);
        float top = clamp(height * 0.015f, dp(4), dp(10));
        float bottom = clamp(height * 0.018f, dp(5), dp(12));
        // Four equal rows fill the height between the top and bottom margins.
        float row = (height - top - bottom) / 4f;
        float referenceWidth = 360f * getResources().getDisplayMetrics().density;
        float referenceHeight = 520f * getResources().getDisplayMetrics().density;
        // Compares the frame with a 360x520 dp reference and limits the result to 0.88–1.12, so
        // card height and icon size change only a little across screens.
        float densityScale = clamp(Math.min(width / referenceWidth, height / referenceHeight), 0.88f, 1.12f);
        int index = 0;
        for (Map.Entry<String, MotionLayer> entry : motionLayers.entrySet()) {
            MotionLayer ui = entry.getValue();
            // Index 0 goes to row 0; indexes 1,2 go to row 1, 3,4 to row 2 and 5,6 to row 3. Odd
            // indexes take the left column and even ones the right.
            int rowIndex = index == 0 ? 0 : 1 + ((index - 1) / 2);
            float x = index == 0
                    ? (width - cardWidth) / 2f
                    : sidePadding + ((index - 1) % 2 == 0 ? 0 : cardWidth + gap);
            float y = top + row * rowIndex;
            float cardHeight = dp(34) * densityScale;
            // Space left for the icon after the card and a 4 dp margin, but never below 24 dp.
            float available = Math.max(dp(24), row - cardHeight - dp(4));
            float iconSize = Math.min(cardWidth * 0.68f,
                    Math.min(dp(102) * densityScale, available));
            // Centres the icon plus card vertically in the row. The card overlaps the icon's
            // bottom by 6 dp, which `cardY` repeats.
            float iconY = y + Math.max(0, (row - (iconSize + cardHeight - dp(6))) / 2f);
            float cardY = iconY + iconSize - dp(6);
            setFrame(ui.icon, x + (cardWidth - iconSize) / 2f, iconY, iconSize, iconSize);
            setFrame(ui.card, x + dp(2), cardY, cardWidth - dp(4), cardHeight);

            // The title is as wide as its text plus 4 dp, kept between 60 dp and 56% of the card's
            // inner width. The subtitle takes the rest.
            float titleWidth = clamp(ui.title.getPaint().measureText(ui.title.getText().toString()) + dp(4),
                    dp(60), (cardWidth - dp(4)) * 0.56f);
            setFrame(ui.title, x + dp(10), cardY, titleWidth, cardHeight);
            float subtitleX = x + dp(12) + titleWidth;
            setFrame(ui.subtitle, subtitleX, cardY, Math.max(1, x + cardWidth - dp(7) - subtitleX), cardHeight);
            if (ui.badge != null) setFrame(ui.badge, x + cardWidth - dp(43), iconY + dp(2), dp(36), dp(18));

            View hotspot = hotspots.get(entry.getKey());
            if (hotspot != null) setFrame(hotspot, x, y, cardWidth, row);
            index++;
        }
    }

    /**
     * Decodes the map once and cuts one icon per `MOTION_CROPS` entry. Each icon gets a card
     * background, title, subtitle and, for the first only, a badge. If decoding fails, no layers
     * are made and the motion and card layout have nothing to act on.
     */
    private void createMotionLayers() {
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.net01_ecosystem_map_clean);
        if (source == null) return;
        // The dashed route view is added first, so every card layer draws above it.
        RouteView routes = new RouteView(requireContext());
        routes.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        wkVBinding.mapFrame.addView(routes, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int index = 0;
        for (Map.Entry<String, int[]> entry : MOTION_CROPS.entrySet()) {
            int[] source_rect = entry.getValue();
            // Keeps each crop inside the bitmap. For example, in a 900 px wide decode, the drama
            // crop at x=749 would be cut to 900-749=151 px wide instead of 269.
            int x = clamp(source_rect[0], 0, source.getWidth() - 1);
            int y = clamp(source_rect[1], 0, source.getHeight() - 1);
            int crop_width = clamp(source_rect[2], 1, source.getWidth() - x);
            int crop_height = clamp(source_rect[3], 1, source.getHeight() - y);
            Bitmap crop = Bitmap.createBitmap(source, x, y, crop_width, crop_height);
            ImageView icon = new ImageView(requireContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setImageBitmap(crop);
            icon.setAlpha(1f);
            icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            wkVBinding.mapFrame.addView(icon);

            View card = new View(requireContext());
            GradientDrawable cardBackground = new GradientDrawable();
            cardBackground.setColor(Color.argb(237, 255, 255, 255));
            cardBackground.setCornerRadius(dp(16));
            cardBackground.setStroke(dp(1), Color.rgb(209, 222, 232));
            card.setBackground(cardBackground);
            card.setElevation(dp(3));
            card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            wkVBinding.mapFrame.addView(card);

            // The starting title comes from `DEFAULT_MODULES` at the same index, while
            // `bindHotspot` later replaces it with the configured name.
            TextView name = moduleLabel(DEFAULT_MODULES[index][1], 14, true, Color.rgb(20, 51, 87));
            TextView subtitle = moduleLabel(moduleSubtitle(entry.getKey()), 9, false, Color.rgb(117, 138, 163));
            name.setElevation(dp(4));
            subtitle.setElevation(dp(4));
            wkVBinding.mapFrame.addView(name);
            wkVBinding.mapFrame.addView(subtitle);

            TextView badge = null;
            if (index == 0) {
                badge = moduleLabel("推荐", 9, true, Color.rgb(140, 92, 20));
                badge.setGravity(Gravity.CENTER);
                GradientDrawable badgeBackground = new GradientDrawable();
                badgeBackground.setColor(Color.rgb(255, 235, 179));
                badgeBackground.setCornerRadius(dp(9));
                badge.setBackground(badgeBackground);
                badge.setElevation(dp(4));
                wkVBinding.mapFrame.addView(badge);
            }
            // Saved by key so rendering, touch feedback and the motion loop can reach this card's
            // views.
            motionLayers.put(entry.getKey(), new MotionLayer(icon, card, name, subtitle, badge));
            index++;
        }
    }

    /**
     * Draws a dashed curve that links the card rows: from the centre of row 0, through the left
     * column at row 1, the right column at row 2 and back to the centre at row 3.
     */
    private static final class RouteView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        RouteView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(188, 215, 232));
            paint.setStrokeWidth(density);
            paint.setPathEffect(new DashPathEffect(new float[]{5f * density, 8f * density}, 0f));
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float w = getWidth();
            float h = getHeight();
            // Uses the same four-row split as `positionHotspots`, so the curve stays aligned with
            // the cards at any size.
            float rowH = h / 4f;
            // The one `Path` is reset and rebuilt on each draw rather than allocated again.
            path.reset();
            path.moveTo(w * 0.5f, rowH * 0.58f);
            path.cubicTo(w * 0.55f, rowH * 0.95f, w * 0.30f, rowH * 1.05f, w * 0.25f, rowH * 1.55f);
            path.cubicTo(w * 0.18f, rowH * 2.05f, w * 0.82f, rowH * 2.05f, w * 0.75f, rowH * 2.55f);
            path.cubicTo(w * 0.80f, rowH * 3.05f, w * 0.48f, rowH * 3.10f, w * 0.50f, rowH * 3.55f);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Restarts the loop from the first icon after a 480 ms delay. Nothing starts if system
     * animations are off or the content is hidden.
     */
    private void startModuleMotion() {
        stopModuleMotion();
        if (!animationsEnabled()) return;
        if (wkVBinding == null || wkVBinding.ecosystemContent.getVisibility() != View.VISIBLE) return;
        motionRunning = true;
        motionIndex = 0;
        motionHandler.postDelayed(moduleMotionStep, 480);
    }

    /**
     * Clearing `motionRunning` first matters: cancelling the animation still delivers its end
     * callback, and the flag stops that callback from scheduling another step. It then puts every
     * icon back at rest.
     */
    private void stopModuleMotion() {
        motionRunning = false;
        motionHandler.removeCallbacks(moduleMotionStep);
        if (activeMotion != null) activeMotion.cancel();
        activeMotion = null;
        for (MotionLayer layer : motionLayers.values()) resetLayer(layer);
    }

    /**
     * Plays hold 90 ms, rise 330 ms, settle after an 80 ms delay for 250 ms, then hold 90 ms: 840
     * ms in all. The icon lifts 6 dp and grows 2.5%, then returns.
     */
    private void animateLayer(MotionLayer ui, Runnable done) {
        resetLayer(ui);
        ui.icon.setAlpha(1f);
        float lift = -6f * getResources().getDisplayMetrics().density;
        // Ease-out curve 1-(1-t)^4; at t=0.5 the motion is already 93.75% done.
        Interpolator motionInterpolator = input -> (float) (1.0 - Math.pow(1.0 - input, 4.0));
        // Animating 0 to 0 only fills time as a pause inside the sequence.
        ValueAnimator entryHold = ValueAnimator.ofFloat(0f, 0f);
        entryHold.setDuration(90);
        AnimatorSet rise = new AnimatorSet();
        rise.playTogether(
                ObjectAnimator.ofFloat(ui.icon, View.TRANSLATION_Y, 0f, lift),
                ObjectAnimator.ofFloat(ui.icon, View.SCALE_X, 1f, 1.025f),
                ObjectAnimator.ofFloat(ui.icon, View.SCALE_Y, 1f, 1.025f));
        rise.setDuration(330);
        rise.setInterpolator(motionInterpolator);

        AnimatorSet settle = new AnimatorSet();
        settle.playTogether(
                ObjectAnimator.ofFloat(ui.icon, View.TRANSLATION_Y, lift, 0f),
                ObjectAnimator.ofFloat(ui.icon, View.SCALE_X, 1.025f, 1f),
                ObjectAnimator.ofFloat(ui.icon, View.SCALE_Y, 1.025f, 1f));
        settle.setStartDelay(80);
        settle.setDuration(250);
        settle.setInterpolator(motionInterpolator);
        ValueAnimator exitHold = ValueAnimator.ofFloat(0f, 0f);
        exitHold.setDuration(90);
        AnimatorSet animation = new AnimatorSet();
        animation.playSequentially(entryHold, rise, settle, exitHold);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the field only if it still points to this animation, so a newer animation
                // is never lost.
                if (activeMotion == animator) activeMotion = null;
                resetLayer(ui);
                done.run();
            }
        });
        activeMotion = animation;
        animation.start();
    }

    /**
     * Gives press feedback on the icon. When animations are off, it jumps straight to 96% scale or
     * back to 100%.
     */
    private void showPressedState(MotionLayer layer, boolean pressed) {
        if (!animationsEnabled()) {
            layer.icon.setScaleX(pressed ? 0.96f : 1f);
            layer.icon.setScaleY(pressed ? 0.96f : 1f);
            return;
        }
        layer.icon.animate().cancel();
        layer.icon.animate()
                .scaleX(pressed ? 0.96f : 1f)
                .scaleY(pressed ? 0.96f : 1f)
                .setDuration(pressed ? 90 : 140)
                .start();
    }

    /**
     * Before API 26 there is no system switch to query, so animations count as enabled.
     */
    private boolean animationsEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Restores the icon's rest pose, which every animation starts from and returns to.
     */
    private void resetLayer(MotionLayer layer) {
        layer.icon.setAlpha(1f);
        layer.icon.setTranslationY(0f);
        layer.icon.setScaleX(1f);
        layer.icon.setScaleY(1f);
    }

    /**
     * Builds a single-line label that ends in an ellipsis and is hidden from accessibility, since
     * the hotspot carries the spoken name.
     */
    private TextView moduleLabel(String text, float sp, boolean bold, int color) {
        TextView label = new TextView(requireContext());
        label.setText(text);
        label.setTextColor(color);
        label.setTextSize(sp);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        if (bold) label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return label;
    }

    /**
     * Fixed subtitle per module key; an unknown key gets an empty string.
     */
    private String moduleSubtitle(String key) {
        switch (key) {
            case "dream_factory": return "创意共创";
            case "star_chain": return "联结服务";
            case "drama": return "好故事随时看";
            case "zhixuan": return "品质好物";
            case "live": return "实时内容";
            case "business_alliance": return "合作与服务";
            case "international": return "连接更远世界";
            default: return "";
        }
    }

    /**
     * Converts dp to whole pixels at the screen density, rounding to the nearest pixel.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    // Setting equal params again would ask for another layout, whose listeners would set them again.
    private static void setLayoutParamsIfChanged(View view, FrameLayout.LayoutParams params) {
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old instanceof FrameLayout.LayoutParams && old.width == params.width && old.height == params.height
                && ((FrameLayout.LayoutParams) old).leftMargin == params.leftMargin
                && ((FrameLayout.LayoutParams) old).topMargin == params.topMargin) return;
        view.setLayoutParams(params);
    }

    /**
     * Places a view at a pixel rectangle through margins. Sizes are rounded and kept at least 1
     * px.
     */
    private void setFrame(View view, float left, float top, float width, float height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
        params.leftMargin = Math.round(left);
        params.topMargin = Math.round(top);
        setLayoutParamsIfChanged(view, params);
    }

    /**
     * Returns config modules sorted by `sort`. Only when config lists none but has a link map does
     * it build the seven defaults, with sort 10 to 70, enabled only where a link exists. A null
     * config yields an empty list.
     */
    static List<ZhiwangModuleConfig> resolvedModules(WKAPPConfig config) {
        List<ZhiwangModuleConfig> modules = new ArrayList<>();
        if (config != null && config.zhiwang_modules != null) modules.addAll(config.zhiwang_modules);
        if (modules.isEmpty() && config != null && config.zhiwang_links != null) {
            for (int index = 0; index < DEFAULT_MODULES.length; index++) {
                ZhiwangModuleConfig module = new ZhiwangModuleConfig();
                module.key = DEFAULT_MODULES[index][0];
                module.name = DEFAULT_MODULES[index][1];
                module.icon = module.key;
                module.sort = (index + 1) * 10;
                module.url = config.zhiwang_links.get(module.key);
                module.enabled = !TextUtils.isEmpty(module.url) ? 1 : 0;
                modules.add(module);
            }
        }
        // The sort is stable, so modules with equal `sort` keep their config order.
        Collections.sort(modules, (left, right) -> Integer.compare(left.sort, right.sort));
        return modules;
    }

    /**
     * Every module except dream_factory opens at once. dream_factory first needs a current account
     * check; a repeat tap while a check is still current is ignored, and an older check is
     * cancelled.
     */
    private void openModule(String key, String url, String name) {
        if (TextUtils.isEmpty(url) || getActivity() == null) return;
        if ("dream_factory".equals(key)) {
            if (!isDreamEntryVisible()) return;
            AccountStatusCheck check = dreamEntryCheck;
            if (check != null && check.isCurrent()) return;
            cancelDreamEntry();
            AccountStatusCheck newCheck = new AccountStatusCheck();
            dreamEntryCheck = newCheck;
            // After 30 seconds the entry is dropped, unless this check has been replaced or node
            // selection has already begun.
            motionHandler.postDelayed(() -> {
                if (dreamEntryCheck == newCheck && dreamSelection == null) cancelDreamEntry();
            }, 30_000);
            // The check result may arrive off the main thread, so it is applied on the UI thread
            // and ignored if a newer check has replaced it.
            newCheck.start(decision -> {
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    if (dreamEntryCheck != newCheck || !isDreamEntryVisible()) return;
                    // LOGOUT signs the user out; any other result except a current ALLOW drops the
                    // entry, with a toast only for RETRY.
                    if (decision == AccountStatusGate.Decision.LOGOUT) {
                        dreamEntryCheck = null;
                        newCheck.logout();
                    } else if (decision != AccountStatusGate.Decision.ALLOW || !newCheck.isCurrent()) {
                        dreamEntryCheck = null;
                        if (decision == AccountStatusGate.Decision.RETRY) {
                            Toast.makeText(getContext(), "账号状态暂时无法核验，请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        openDreamModule(key, url, name, newCheck);
                    }
                });
            });
            return;
        }
        launchModule(key, url, name);
    }

    /**
     * Requires a known real-name status before choosing a node. Unverified users get a dialog that
     * leads to verification. Each step checks that the same account check is still current and the
     * tab still visible.
     */
    private void openDreamModule(String key, String url, String name,
                                 AccountStatusCheck check) {
        UserModel.getInstance().getRealNameStatus((code, msg, status) -> {
            if (!isAdded() || getActivity() == null) return;
            getActivity().runOnUiThread(() -> {
                if (!isDreamEntryVisible() || dreamEntryCheck != check
                        || !check.isCurrent()) return;
                if (code != 200 || status == null) {
                    dreamEntryCheck = null;
                    Toast.makeText(getContext(), "实名认证状态暂时无法核实，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes if `status` equals 2 or the account type is "business".
                boolean verified = status.status == 2
                        || "business".equals(status.account_type);
                if (!verified) {
                    dreamEntryCheck = null;
                    new AlertDialog.Builder(getActivity())
                            .setMessage("进入梦工厂前请先在众核完成实名认证")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去实名", (d, w) ->
                                    startActivity(new Intent(getActivity(),
                                            RealNameVerificationActivity.class)))
                            .show();
                    return;
                }
                // Kept so `cancelDreamEntry` can stop a pending selection. The callback drops
                // stale results and clears both fields before launching.
                dreamSelection = DreamH5NodeSelector.select(url, (nodeUrl, firstTouch) -> {
                    if (dreamEntryCheck != check || !check.isCurrent()) return;
                    dreamSelection = null;
                    dreamEntryCheck = null;
                    if (!isDreamEntryVisible()) return;
                    if (TextUtils.isEmpty(nodeUrl)) {
                        Toast.makeText(getContext(), "梦工厂入口暂时无法连接，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A node chosen for the first time is marked trusted in the web view before
                    // launch.
                    if (firstTouch) WKWebViewActivity.trustDreamH5Node(nodeUrl);
                    launchModule(key, nodeUrl, name);
                });
            });
        });
    }

    /**
     * True only while resumed, attached, bound and on screen, so a late async result cannot open a
     * page over another screen.
     */
    private boolean isDreamEntryVisible() {
        return dreamEntryForeground && isAdded() && getActivity() != null
                && wkVBinding != null && wkVBinding.getRoot().isShown();
    }

    /**
     * Cancels both the pending selection and the account check and clears them, so their later
     * callbacks fail the identity checks.
     */
    private void cancelDreamEntry() {
        DreamH5NodeSelector.Selection selection = dreamSelection;
        if (selection != null) selection.cancel();
        dreamSelection = null;
        AccountStatusCheck check = dreamEntryCheck;
        if (check != null) check.cancel();
        dreamEntryCheck = null;
    }

    /**
     * Opens the url in the shared web view with the module name. Live and drama entries also get a
     * token from their entry gates, and the live token is issued for the trimmed url.
     */
    private void launchModule(String key, String url, String name) {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), WKWebViewActivity.class);
        intent.putExtra("url", url.trim());
        intent.putExtra("simple_navigation", true);
        intent.putExtra("module_name", name);
        intent.putExtra("dream_factory_entry", "dream_factory".equals(key));
        if ("live".equals(key)) {
            intent.putExtra("live_entry_token", LiveEntryGate.issue(url.trim()));
        }
        if ("drama".equals(key)) {
            intent.putExtra("short_drama_entry_token", ShortDramaEntryGate.issue());
        }
        startActivity(intent);
    }

    /**
     * Opens the web view with no url and the "unopened" state, with a drama entry token, for a
     * drama module that is not yet available.
     */
    private void openUnopenedModule(String name) {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), WKWebViewActivity.class);
        intent.putExtra("simple_navigation", true);
        intent.putExtra("module_name", name);
        intent.putExtra("short_drama_entry_token", ShortDramaEntryGate.issue());
        intent.putExtra("initial_business_state", "unopened");
        startActivity(intent);
    }
}
