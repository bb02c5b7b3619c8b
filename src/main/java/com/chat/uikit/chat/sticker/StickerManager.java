package com.chat.uikit.chat.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chat.base.config.WKApiConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.glide.GlideUtils;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.entity.StickerDetail;
import com.chat.uikit.chat.sticker.entity.StoreEntity;
import com.chat.uikit.chat.sticker.service.CustomStickerPresenter;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.chat.sticker.service.StickerPresenter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.SmartGlideImageLoader;

import org.telegram.ui.Components.RLottieImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's sticker packs (the keyboard's tabs) and custom stickers once loaded, serves the
 * sticker endpoints and shows sticker images.
 * Endpoints: "sticker_add_by_category" / "sticker_remove_by_category" (a category) add or remove a
 * pack for the user, then reload the packs and tell the handlers of the endpoint category
 * "sticker_pack_added" / "sticker_pack_removed" (the category); "sticker_category_load" reloads the
 * packs and then invokes "sticker_category_updated"; "sticker_custom_load" reloads the custom
 * stickers and then invokes "sticker_custom_update" and "sticker_custom_manager_update".
 */
public class StickerManager implements StickerContract.IStickerView, StickerContract.ICustomStickerView {
    /**
     * Replaced whole on each load, never edited in place.
     */
    private ArrayList<Sticker> customRef;
    /**
     * A copy of the loaded list, or an empty list for null.
     */
    private ArrayList<StoreEntity> titleListRef;
    private StickerPresenter presenter;
    private CustomStickerPresenter customPresenter;

    private StickerManager() {
    }

    private static class StickerManagerBinder {
        static final StickerManager instance = new StickerManager();
    }

    public static StickerManager getInstance() {
        return StickerManagerBinder.instance;
    }

    /**
     * Until this runs, the sticker endpoints are not registered and the presenters are null.
     */
    public void init() {
        presenter = new StickerPresenter(this);
        customPresenter = new CustomStickerPresenter(this);
        EndpointManager.getInstance().setMethod("sticker_add_by_category", object -> {
            // The endpoint's argument must be a category String; anything else fails the cast.
            presenter.addByCategory((String) object);
            return null;
        });
        EndpointManager.getInstance().setMethod("sticker_remove_by_category", object -> {
            presenter.removeByCategory((String) object);
            return null;
        });
        EndpointManager.getInstance().setMethod("sticker_category_load", object -> {
            presenter.getCategoryList();
            return null;
        });
        EndpointManager.getInstance().setMethod("sticker_custom_load", object -> {
            customPresenter.getCustomStickers();
            return null;
        });
    }

    /** The custom stickers, the add tile first; null until loaded. */
    public ArrayList<Sticker> getCustomRef() {
        return customRef;
    }

    public void setCustomStickers(List<Sticker> stickers) {
        ArrayList<Sticker> list = new ArrayList<>();
        // The add tile, a Sticker without a path, always comes first. A null or empty load gives a
        // list of that tile alone.
        list.add(new Sticker());
        if (stickers != null) list.addAll(stickers);
        customRef = list;
    }

    /** The packs the user added; null until loaded. */
    public ArrayList<StoreEntity> getTitleListRef() {
        return titleListRef;
    }

    public void setTitleList(List<StoreEntity> list) {
        // A null load becomes an empty list, so the getter returns null only before the first
        // load.
        titleListRef = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Shows the sticker image at path (a server path) in size x size pixels. RLottie's animated
     * stickers cannot be drawn here, so every sticker is shown as its image.
     */
    public void bindLottie(Context context, RLottieImageView view, String category, String path, int size) {
        // The image is cropped to size x size; category plays no part.
        GlideUtils.getInstance().showImgCrop(context, WKApiConfig.getShowUrl(path), view, size, size, 0);
    }

    public void bindLottieAsBitmap(Context context, RLottieImageView view, String path) {
        GlideUtils.getInstance().showImgAsBitmap(context, WKApiConfig.getShowUrl(path), view);
    }

    /**
     * The animation in the raw resource, named name, at size x size pixels: the view takes the
     * size; the stand-in RLottie view draws no animation.
     */
    public void bindLottieAsBitmap(Context context, RLottieImageView view, int rawRes, String name, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params the view keeps its size and only the description changes.
        if (params != null) {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
        view.setContentDescription(name);
    }

    /** The stickers (Sticker items) full screen, opened at position, from the tapped image. */
    public void showCustomStickerPopup(Activity activity, int position, List<Object> list, ImageView srcView) {
        List<String> urls = new ArrayList<>();
        // Every item is cast to Sticker; any other item fails.
        for (Object item : list) urls.add(WKApiConfig.getShowUrl(((Sticker) item).path));
        new XPopup.Builder(activity)
                .asImageViewer(srcView, Math.max(0, position), urls, null, new SmartGlideImageLoader())
                .show();
    }

    @Override
    public void onAdd(String category) {
        // The packs are reloaded, and the handlers are given the same category.
        presenter.getCategoryList();
        EndpointManager.getInstance().invokes("sticker_pack_added", category);
    }

    @Override
    public void onRemove(String category) {
        presenter.getCategoryList();
        // The handlers of "sticker_pack_removed" get the category after the reload is asked for.
        EndpointManager.getInstance().invokes("sticker_pack_removed", category);
    }

    @Override
    public void onGetCategories(List<StoreEntity> list) {
        // The handlers get null, not the list.
        EndpointManager.getInstance().invoke("sticker_category_updated", null);
    }

    @Override
    public void onGetCustomStickers(ArrayList<Sticker> list) {
        // By now getCustomRef holds the new list, because CustomStickerPresenter stores it before
        // calling here.
        EndpointManager.getInstance().invoke("sticker_custom_update", null);
        EndpointManager.getInstance().invoke("sticker_custom_manager_update", null);
    }

    @Override
    public void onStickerDetail(String category, StickerDetail detail) {
    }

    @Override
    public void onGetStories(List<StoreEntity> list) {
    }

    @Override
    public void onAddCustomSticker() {
    }

    @Override
    public void onRemoveCustomSticker() {
    }
}
