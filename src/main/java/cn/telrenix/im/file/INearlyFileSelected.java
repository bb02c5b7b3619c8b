package cn.telrenix.im.file;

import cn.telrenix.im.file.entity.NearlyFile;

/**
 * Called on each checkbox change of a recent file; the receiver toggles the selection.
 */
interface INearlyFileSelected {
    void onChange(NearlyFile item);
}
