package cn.telrenix.im.file;

import cn.telrenix.im.file.entity.NearlyFile;

/**
 * Called on each checkbox change of a recent file; the receiver toggles the selection, and tells
 * whether a file is selected when its row is bound.
 */
interface INearlyFileSelected {
    void onChange(NearlyFile item);

    boolean isSelected(NearlyFile item);
}
