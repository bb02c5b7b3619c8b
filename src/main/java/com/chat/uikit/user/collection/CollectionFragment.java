/*
 * Shows one category of the user's favorites in a list, filtered by a type stored in the fragment
 * arguments. initData fetches the list through CollectionModel and, for the note and text tabs
 * only, registers EndpointManager handlers so other screens can push updates into this list;
 * onDestroy removes both handler names. Delete and convert-to-note clicks call the server first
 * and change the adapter only on code 200. delItem is the shared removal path, used both by local
 * clicks and by outside callers such as the hosting activity.
 */
package com.chat.uikit.user.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.net.ICommonListener;
import com.chat.base.utils.WKLogUtils;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.databinding.FragCollectionLayoutBinding;

import java.util.List;

public class CollectionFragment extends WKBaseFragment<FragCollectionLayoutBinding> {
    private static final String ARG_TYPE = "collection_type";
    /**
     * 0 所有收藏
     */
    public static final int TYPE_ALL = 0;
    /**
     * 1 文本类型
     */
    public static final int TYPE_TEXT = 1;
    /**
     * 2 图片类型
     */
    public static final int TYPE_IMG = 2;
    /**
     * 5 视频类型
     */
    public static final int TYPE_VIDEO = 5;
    /**
     * 4 语音类型
     */
    public static final int TYPE_AUDIO = 4;
    /**
     * 8 文件类型
     */
    public static final int TYPE_FILE = 8;
    /**
     * 笔记类型
     */
    public static final int TYPE_NOTE = 9;

    /**
     * The list is fetched as one page: every loadData call asks for page 1 with this size and
     * replaces the whole adapter content.
     */
    public static final String pageSize = "1000";

    private CollectionAdapter adapter;
    /**
     * Last search text sent; loadData compares against it to skip a repeated request with the same
     * text.
     */
    private String keyword;

    public CollectionFragment() {
    }

    public CollectionFragment(int type) {
        // The type goes into the arguments rather than a field so it survives the fragment being
        // recreated from saved state.
        ensureTypeIfMissing(type);
    }

    public static CollectionFragment newInstance(int type) {
        return new CollectionFragment(type);
    }

    /**
     * Writes the type only when none is stored yet, so a restored fragment keeps its original
     * type. The existing arguments are copied into a new Bundle before the key is added, which
     * keeps any other entries.
     */
    void ensureTypeIfMissing(int type) {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_TYPE)) {
            Bundle bundle = (args == null) ? new Bundle() : new Bundle(args);
            bundle.putInt(ARG_TYPE, type);
            setArguments(bundle);
        }
    }

    private int getCollectionType() {
        Bundle args = getArguments();
        // With no arguments or no stored key the fragment falls back to TYPE_ALL.
        return args != null ? args.getInt(ARG_TYPE, TYPE_ALL) : TYPE_ALL;
    }

    @Override
    protected FragCollectionLayoutBinding getViewBinding() {
        return FragCollectionLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Pull-to-refresh and load-more are off, matching the single-page fetch in loadData.
        wkVBinding.refreshLayout.setEnableRefresh(false);
        wkVBinding.refreshLayout.setEnableOverScrollDrag(true);
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        adapter = new CollectionAdapter();
        initAdapter(wkVBinding.recyclerView, adapter);
    }

    @Override
    protected void initData() {
        // Loads the unfiltered list for this type and also records the search text, so a later
        // search with the same text is skipped.
        loadData("", "1");

        // Only the note tab listens for note_refresh, so a converted or edited note lands in that
        // tab alone.
        if(getCollectionType() == CollectionFragment.TYPE_NOTE){
            EndpointManager.getInstance().setMethod("note_refresh", new EndpointHandler() {
                @Override
                public Object invoke(Object o) {
                    if(o instanceof CollectionEntity){
                        CollectionEntity collectionEntity = (CollectionEntity) o;
                        // Posting to the UI thread keeps the adapter change on the main thread,
                        // whatever thread invoked the handler.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //如果有则更新 没有则添加
                                boolean isExist = false;
                                List<CollectionEntity> list = adapter.getData();
                                // Matches by unique_key. An existing item is replaced in place and
                                // redrawn; otherwise the entity is inserted at position 0. An
                                // edited note therefore keeps its row, and a newly converted one
                                // appears at the top.
                                for (int i=0;i<list.size();i++){
                                    if(list.get(i).unique_key.equals(collectionEntity.unique_key)){
                                        isExist =true;
                                        list.set(i,collectionEntity);
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                                if(!isExist){
                                    adapter.addData(0,collectionEntity);
                                }
                            }
                        });
                    }

                    return null;
                }
            });
        }

        // Only the text tab listens for text_delete, which removes the given entity through
        // delItem.
        if(getCollectionType() ==CollectionFragment.TYPE_TEXT){
            EndpointManager.getInstance().setMethod("text_delete", new EndpointHandler() {
                @Override
                public Object invoke(Object o) {
                    if(o instanceof CollectionEntity){
                        final CollectionEntity collectionEntity = (CollectionEntity) o;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                delItem(collectionEntity);
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EndpointManager.getInstance().remove("note_refresh");
        EndpointManager.getInstance().remove("text_delete");
    }

    /**
     * Skips the request when searchKey equals the last text sent: pressing search twice with "abc"
     * fires one request. On code 200 with a non-null list the adapter content is replaced
     * wholesale. On any other code only the server message is shown and the list stays as it was.
     */
    public void loadData(String searchKey, String pageNo) {
        if(keyword!=null && keyword.equals(searchKey))
            return;
        this.keyword = searchKey;
        CollectionModel.getInstance().getCollections(searchKey, getCollectionType(), pageNo, pageSize
                , new CollectionModel.IGetCollections() {
                    @Override
                    public void onResult(int code, String msg, CollectionResult result) {
                        if (200 == code) {
                            // A 200 with a null list leaves the current items unchanged.
                            if (adapter != null && result.result != null) {
                                adapter.setNewInstance(result.result);
                            }
                        } else
                            WKToastUtils.getInstance().showToast(msg);
                    }
                });
    }

    @Override
    protected void initListener() {
        adapter.addListener(new CollectionAdapter.ICollectionClick() {
            @Override
            public void onDelClick(CollectionEntity collectionEntity) {
                // The item is removed locally only after the server confirms deletion with code
                // 200; failures show the code followed by the message.
                CollectionModel.getInstance().collectionsDel(collectionEntity.unique_key, new ICommonListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (200 == code) {
                            delItem(collectionEntity);
                        } else {
                            WKToastUtils.getInstance().showToast(code + msg);
                        }
                    }
                });
            }

            @Override
            public void onConvertToNoteClick(final CollectionEntity entity) {
                // After a successful conversion, the editor opens on the entity and the item
                // leaves this tab. Its type is then switched to TYPE_NOTE before it is sent
                // through note_refresh, so the note tab inserts it.
                CollectionModel.getInstance().collectionsCovert(entity.unique_key, (code, msg) -> {
                    if (200 == code) {
                        Intent intent = new Intent(getContext(), NoteEditActivity.class);
                        intent.putExtra("entity", entity);
                        startActivity(intent);

                        delItem(entity);

                        entity.type = TYPE_NOTE;
                        EndpointManager.getInstance().invoke("note_refresh", entity);
                    } else WKToastUtils.getInstance().showToast(msg);
                });
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Notes open in the editor; every other type opens the detail screen. The entity
                // travels as the "entity" extra in both cases.
                CollectionEntity entity = (CollectionEntity) adapter.getData().get(position);
                Intent intent;
                if (entity.type == TYPE_NOTE) {
                    intent = new Intent(getContext(), NoteEditActivity.class);
                } else {
                    intent = new Intent(getContext(), CollectionDetailActivity.class);
                }
                intent.putExtra("entity", entity);
                startActivity(intent);
            }
        });
    }

    /**
     * Removes an entity from the list and notifies the adapter. Does nothing when the view was
     * never built or the entity isn't in the list.
     */
    public void delItem(CollectionEntity entity) {
        if (adapter == null) return;
        List<CollectionEntity> list = adapter.getData();
        int index = list.indexOf(entity);
        // indexOf relies on equals, so when the caller holds a different object for the same item
        // (for example one read back from an Intent extra), the loop falls back to comparing
        // unique_key.
        if(index<0){
           for(int i = 0 ;i<list.size();i++){
               if(list.get(i).unique_key.equals(entity.unique_key)){
                   index = i;
               }
           }
        }
        if (index > -1) {
            list.remove(index);
            WKLogUtils.d("tester --delItem--index - " + index);
            adapter.notifyItemRemoved(index);
        }
    }
}
