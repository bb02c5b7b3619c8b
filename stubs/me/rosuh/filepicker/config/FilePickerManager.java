// Stand-in for the file picker library (me.rosuh.filepicker, not served): the app never opens its picker.
package me.rosuh.filepicker.config;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {
    private FilePickerManager() {
    }

    /** The paths picked in the library's picker: none, as the app never opens it. */
    public static List<String> obtainData() {
        return new ArrayList<>();
    }
}
