package cn.telrenix.im.file;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.telrenix.im.file.entity.NearlyFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.utils.WKFileUtils;

/**
 * Lists recent files with a checkbox each; every check change is reported to the activity, which
 * keeps the selection.
 */
public class ChooseFileAdapter extends BaseQuickAdapter<NearlyFile, BaseViewHolder> {
    private final INearlyFileSelected nearlyFileSelected;

    public ChooseFileAdapter(INearlyFileSelected nearlyFileSelected) {
        super(R.layout.item_choose_file);
        this.nearlyFileSelected = nearlyFileSelected;
    }

    @Override
    protected void convert(BaseViewHolder helper, NearlyFile item) {
        CheckBox checkBox = helper.findView(R.id.checkBox);
        // The check is bound from the activity's selection with no listener, and the listener is
        // set again on every bind, so a recycled row shows and reports the item it currently shows.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(nearlyFileSelected != null && nearlyFileSelected.isSelected(item));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (nearlyFileSelected != null) nearlyFileSelected.onChange(item);
        });

        TextView typeTv = helper.findView(R.id.typeTv);
        typeTv.setText(item.fileType);
        TextView nameTv = helper.getView(R.id.nameTv);
        nameTv.setText(item.fileName);
        TextView sizeTv = helper.getView(R.id.sizeTv);
        sizeTv.setText(WKFileUtils.readableFileSize(item.fileSize));

    }
}
