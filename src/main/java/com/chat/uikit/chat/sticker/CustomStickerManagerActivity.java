/*
 * Manages the user's custom stickers in a four-column grid: preview, adding images from the
 * gallery, and a multi-select mode for moving stickers to the top or deleting them. The grid
 * starts from StickerManager's cached list; a non-empty cache builds the adapter in initView,
 * otherwise the adapter is built only when onGetCustomStickers delivers a list. The selection is a
 * map keyed by sticker path that the activity and the adapter share. Picked images upload on a
 * background thread, and a counter in uploadRes decides when every one has finished, at which
 * point "sticker_custom_load" is invoked.
 */
package com.chat.uikit.chat.sticker;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.glide.ChooseMimeType;
import com.chat.base.glide.ChooseResult;
import com.chat.base.glide.GlideUtils;
import com.chat.base.net.ud.aliyun.AliyunCloadUploader;
import com.chat.base.ui.Theme;
import com.chat.base.utils.AndroidUtilities;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKLogUtils;
import com.chat.uikit.R;
import com.chat.uikit.chat.sticker.adapter.CustomStickerAdapter;
import com.chat.uikit.chat.sticker.entity.Sticker;
import com.chat.uikit.chat.sticker.service.CustomStickerPresenter;
import com.chat.uikit.chat.sticker.service.StickerContract;
import com.chat.uikit.databinding.ActStickerCustomLayoutBinding;

import java.util.ArrayList;
import java.util.List;

public class CustomStickerManagerActivity extends WKBaseActivity<ActStickerCustomLayoutBinding> implements StickerContract.ICustomStickerView {

    CustomStickerAdapter adapter;

    TextView rightTv;


    /**
     * Only passed to the adapter constructor; the live mode is read from adapter.multiSelected.
     */
    private boolean multiSelected = false;
    CustomStickerPresenter presenter;

    ArrayList<Sticker> customStickers;
    /**
     * Number of uploads still outstanding, stored under the single key; onChoose sets it to the
     * number of picked images and onHandlerResult counts it down.
     */
    ArrayMap<String, Integer> uploadRes = new ArrayMap<>();
    String key = "KEY";

    /**
     * Selected stickers keyed by path; initData creates a new map and passes it to the adapter, so
     * both work on the same entries.
     */
    private ArrayMap<String, Sticker> selectedMap;

    @Override
    protected ActStickerCustomLayoutBinding getViewBinding() {
        return ActStickerCustomLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.my_stored);
    }


    @Override
    protected void initView() {

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        wkVBinding.rcyStickerCustom.setLayoutManager(manager);
        customStickers = StickerManager.getInstance().getCustomRef();
        presenter = new CustomStickerPresenter(this);
        // With a null or empty cache the adapter is not built here and stays null until
        // onGetCustomStickers runs.
        if(customStickers!=null&&customStickers.size()>0){
            initData();
        }
        rightTv = findViewById(com.chat.base.R.id.titleRightTv);
        rightTv.setText(R.string.title_manage);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setClickable(true);
        wkVBinding.tvAddTop.setBackground(Theme.createSelectorDrawable(Theme.getPressedColor()));
        wkVBinding.tvAddTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected paths go to the presenter as an array; the selection is cleared and the
                // grid redrawn at once, without waiting for the presenter's reply.
                if (adapter.selectedMap.size() > 0) {
                    showLoading("");
                    presenter.add2TopCustomSticker(adapter.selectedMap.keySet().toArray(new String[]{}));
                    adapter.selectedMap.clear();
                    adapter.notifyDataSetChanged();
                }

            }
        });

        wkVBinding.tvDelete.setBackground(Theme.createSelectorDrawable(Theme.getPressedColor()));
        wkVBinding.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the add-to-top handler, no redraw happens here; once the presenter
                // reports, onRemoveCustomSticker requests a reload through "sticker_custom_load".
                if (adapter.selectedMap.size() > 0) {
                    showLoading("");
                    presenter.removeCustomSticker(adapter.selectedMap.keySet().toArray(new String[]{}));
                    adapter.selectedMap.clear();
                }
            }
        });

    }

    @Override
    protected void rightLayoutClick() {
        WKLogUtils.e("dev -管理-- onClick");
        if (adapter.multiSelected) {
            adapter.setMultiSelected(false);
        } else {
            adapter.setMultiSelected(true);
        }
        // The selection is cleared whichever way the mode switches, so entering or leaving
        // multi-select always starts with nothing chosen.
        adapter.selectedMap.clear();
        enableConfirm();
    }

    /**
     * In multi-select mode the title button reads "complete" and the bottom bar rlyManager is
     * shown; otherwise it reads "manage" and the bar is hidden.
     */
    public void enableConfirm() {
        if (adapter.multiSelected) {
            rightTv.setText(R.string.title_complete);
            wkVBinding.rlyManager.setVisibility(View.VISIBLE);
        } else {
            rightTv.setText(R.string.title_manage);
            wkVBinding.rlyManager.setVisibility(View.GONE);
        }
    }

    /**
     * Both action buttons are enabled at full opacity only while at least one sticker is selected;
     * otherwise they are disabled and dimmed to 0.5.
     */
    public void checkDeleteConfirm() {
        if (adapter.selectedMap.size() > 0) {
            wkVBinding.tvAddTop.setAlpha(1.0f);
            wkVBinding.tvAddTop.setEnabled(true);
            wkVBinding.tvDelete.setEnabled(true);
            wkVBinding.tvDelete.setAlpha(1.0f);
        } else {
            wkVBinding.tvAddTop.setAlpha(0.5f);
            wkVBinding.tvAddTop.setEnabled(false);
            wkVBinding.tvDelete.setEnabled(false);
            wkVBinding.tvDelete.setAlpha(0.5f);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void initData() {
        // Each call starts a fresh empty selection and, when a list is present, a new adapter
        // whose mode comes from the multiSelected field.
        selectedMap = new ArrayMap<>();
        if (customStickers != null) {
            adapter = new CustomStickerAdapter(multiSelected, selectedMap, AndroidUtilities.dp(75), new CustomStickerAdapter.ICheckedChangerListener() {
                @Override
                public void onChange(int position, Sticker sticker) {
                    // Checkbox changes reported by the adapter go through the same toggle as taps
                    // in multi-select mode.
                    updateItem(position, sticker);
                }
            });
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // In multi-select mode a tap toggles that sticker and rechecks the action
                    // buttons; otherwise position 0 opens the image picker and any other position
                    // opens a preview.
                    if (CustomStickerManagerActivity.this.adapter.multiSelected) {
                        updateItem(position, CustomStickerManagerActivity.this.adapter.getItem(position));
                        checkDeleteConfirm();
                    } else {
                        WKLogUtils.d("dev --- 预览图片");
                        if (position == 0) {
                            onChoose();
                        } else {
                            ImageView lottie = view.findViewById(R.id.ivLottie);
                            // The preview list copies the cache without its first element, so
                            // indexes shift down by one: when the adapter holds the cached list,
                            // tapping position 3 previews index 2.
                            List<Object> list = new ArrayList<>();
                            list.addAll(StickerManager.getInstance().getCustomRef());
                            list.remove(0);
                            int newPosition = list.indexOf(CustomStickerManagerActivity.this.adapter.getData().get(position));
                            StickerManager.getInstance().showCustomStickerPopup(CustomStickerManagerActivity.this, newPosition, list, lottie);
                        }
                    }

                }
            });

            adapter.setNewInstance(customStickers);
            wkVBinding.rcyStickerCustom.setAdapter(adapter);
        }

        //绑定更新
        EndpointManager.getInstance().setMethod("sticker_custom_manager_update", new EndpointHandler() {
            @Override
            public Object invoke(Object object) {
                // Update notifications re-read the cache through updateData.
                updateData();
                return null;
            }
        });

        EndpointManager.getInstance().setMethod("sticker_custom_manager_onChoose", new EndpointHandler() {
            @Override
            public Object invoke(Object object) {
                // Lets other code open the image picker on this screen through
                // "sticker_custom_manager_onChoose".
                CustomStickerManagerActivity.this.onChoose();
                return null;
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, "sticker_custom_manager_update" notifications no longer reach this activity.
        EndpointManager.getInstance().remove("sticker_custom_manager_update");
    }

    /**
     * Toggles membership by path: a present path is removed, an absent one is stored, so tapping
     * the same sticker twice leaves the map as it was; only the tapped cell is redrawn.
     */
    private void updateItem(int position, Sticker sticker) {
        Sticker val = selectedMap.get(sticker.path);
        if (val != null) {
            selectedMap.remove(sticker.path);
        } else {
            selectedMap.put(sticker.path, sticker);
        }
        adapter.selectedMap = selectedMap;
        adapter.notifyItemChanged(position);
    }

    /**
     * Called once for each finished upload, after a successful add or on an upload error, and
     * needs the key to already hold a count, which onChoose puts before any upload starts. With
     * two images the count goes 2, 1, 0, and only at 0 is the reload invoked and the key removed.
     */
    public void onHandlerResult() {
        uploadRes.put(key, uploadRes.get(key) - 1);
        if (uploadRes.get(key) < 1) {
            EndpointManager.getInstance().invoke("sticker_custom_load", null);
            uploadRes.remove(key);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onGetCustomStickers(ArrayList<Sticker> stickers) {
        // Rebuilds the selection map and adapter from the new list through initData.
        customStickers = stickers;
        initData();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData() {
        ArrayList<Sticker> list = StickerManager.getInstance().getCustomRef();
        WKLogUtils.d("dev ---- 接收到数据刷新事件 ------ " + list.size());
        adapter.setNewInstance(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddCustomSticker() {
        // Each successful add counts down one upload in onHandlerResult.
        dismissLoading();
        onHandlerResult();
    }

    @Override
    public void onRemoveCustomSticker() {
        dismissLoading();
        // The selection was already cleared at click time, so checkDeleteConfirm leaves both
        // action buttons disabled.
        EndpointManager.getInstance().invoke("sticker_custom_load", null);
        checkDeleteConfirm();
    }

    public void onChoose() {
        GlideUtils.getInstance().chooseIMG(this, 1, false, ChooseMimeType.img, false, new GlideUtils.ISelectBack() {
            @Override
            public void onBack(List<ChooseResult> paths) {
                // Runs off the main thread: each picked image has its dimensions read, is uploaded
                // to "/sticker/custom/" plus its file name, and on success becomes a Sticker
                // passed to presenter.addCustomSticker.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (paths != null && paths.size() > 0) {
                            // The total is stored before any upload starts, so callbacks count
                            // down from the full number.
                            uploadRes.put(key, paths.size());
                            for (int i = 0; i < paths.size(); i++) {
                                ChooseResult chooseResult = paths.get(i);
                                // Dimensions are read before uploading because onSuccess copies
                                // outWidth and outHeight into the new Sticker.
                                BitmapFactory.Options options = WKFileUtils.getInstance().getImgInfoUseFactory(chooseResult.path);
                                String path = "/sticker/custom/" + WKFileUtils.getInstance().getName(chooseResult.path);
                                AliyunCloadUploader.getInstance().upload(path, chooseResult.path, new AliyunCloadUploader.IUploadBackWithProgress() {
                                    @Override
                                    public void onProgressUpdate(int currentSize) {

                                    }

                                    @Override
                                    public void onSuccess(String url) {
                                        Sticker sticker = new Sticker();
                                        sticker.path = url;
                                        sticker.width = options.outWidth;
                                        sticker.height = options.outHeight;
                                        sticker.category = "custom";
                                        sticker.format = WKFileUtils.getInstance().getMIMEType(chooseResult.path);
                                        // This path counts down later, through onAddCustomSticker
                                        // once the presenter has added the sticker.
                                        presenter.addCustomSticker(sticker);

                                    }

                                    @Override
                                    public void onError() {
                                        // A failed upload still counts down, so the reload fires
                                        // once all images have finished, whether or not they
                                        // succeeded.
                                        onHandlerResult();
                                    }
                                });
                            }
                        }
                    }
                }).start();


            }

            @Override
            public void onCancel() {

            }
        });

    }


}
