/*
 * Edits the text of a single note passed in as the Serializable "entity" extra. The note text is
 * read from the content key of the entity's JSON payload. The save button appears only when the
 * text differs from the original and isn't empty, and a save sends the whole updated payload to
 * the server. On code 200 the updated entity is pushed through note_refresh, so the note tab
 * replaces it in place, and the screen closes.
 */
package com.chat.uikit.user.collection;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.WKToastUtils;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActNoteEditLayoutBinding;

import org.json.JSONObject;

public class NoteEditActivity extends WKBaseActivity<ActNoteEditLayoutBinding> {
    private CollectionEntity entity;
    private String originalContent;
    private TextView titleTv;
    @Override
    protected ActNoteEditLayoutBinding getViewBinding() {
        return ActNoteEditLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        // entity stays null when the extra is missing; initView and saveNote then do nothing.
        entity = (CollectionEntity) getIntent().getSerializableExtra("entity");
    }

    @Override
    protected void setTitle(TextView titleTv) {
        this.titleTv = titleTv;
        titleTv.setText(R.string.note_edit_title);
    }

    @Override
    protected void initView() {
        if (entity != null && entity.payload != null) {
            try {
                // optString yields an empty string when the key is absent, so originalContent is
                // non-null whenever parsing succeeds. A malformed payload is only logged, and the
                // field stays empty.
                originalContent = new JSONObject(entity.payload).optString("content");
                wkVBinding.contentEt.setText(originalContent);
                wkVBinding.contentEt.setSelection(originalContent.length());
                wkVBinding.contentEt.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void rightButtonClick() {
        saveNote();
    }

    @Override
    protected String getRightBtnText(Button rightBtn) {
        return getString(R.string.save);
    }

    private void saveNote() {
        if (entity == null) return;
        String newContent = wkVBinding.contentEt.getText().toString();
        // Unchanged text closes the screen without a request. If parsing failed, originalContent
        // is null and any text counts as changed.
        if (newContent.equals(originalContent)) {
            // No change, just finish
            finish();
            return;
        }

        showTitleRightLoading();
        try {
            // Rebuilds the payload from the entity's current payload and replaces only content,
            // keeping the other keys as they were.
            JSONObject jsonObject = new JSONObject(entity.payload);
            jsonObject.put("content", newContent);
            entity.payload = jsonObject.toString();
            // The whole payload JSON string is sent as the content value, not the plain note text;
            // the loading indicator is hidden on both outcomes.
            CollectionModel.getInstance().collectionsEdit(entity.unique_key, jsonObject.toString(), (code, msg) -> {
                hideTitleRightLoading();
                if (200 == code) {
                    WKToastUtils.getInstance().showToast(getString(R.string.save_success));

                    entity.payload = jsonObject.toString();
                    // Sending the entity with its unchanged unique_key lets the note tab replace
                    // the matching row rather than add a new one.
                    EndpointManager.getInstance().invoke("note_refresh", entity);
                    finish();
                } else {
                    WKToastUtils.getInstance().showToast(msg);
                }
            });
        } catch (Exception e) {
            hideTitleRightLoading();
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        wkVBinding.contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newContent = s.toString();

                // Hides the save button for unchanged or empty text, so an empty note can't be
                // saved from the button.
                if (newContent.equals(originalContent) || newContent.isEmpty()) {
                    hideTitleRightView();
                } else {
                    showTitleRightView();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
