package com.chat.uikit.utils;

import android.text.TextUtils;

import com.chat.uikit.group.GroupEntity;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.List;
import java.util.Locale;

/**
 * Orders names by their pinyin (pinyin4j), the way the contact list orders friends.
 */
public class PyingUtils {
    private PyingUtils() {
    }

    private static class PyingUtilsBinder {
        static final PyingUtils instance = new PyingUtils();
    }

    public static PyingUtils getInstance() {
        return PyingUtilsBinder.instance;
    }

    /** Sorts the groups in place by the pinyin of their shown name (remark, else name); names not starting with a letter go last. */
    public void sortGroupList(List<GroupEntity> list) {
        if (list == null) return;
        // Sorts the caller's list in place; nothing is returned.
        list.sort((a, b) -> {
            String pa = getPingYin(TextUtils.isEmpty(a.remark) ? a.name : a.remark);
            String pb = getPingYin(TextUtils.isEmpty(b.remark) ? b.name : b.remark);
            // Letter-first: a name whose pinyin starts with a letter sorts before one that does
            // not, so "abc" comes before "1abc".
            boolean la = !pa.isEmpty() && Character.isLetter(pa.charAt(0));
            boolean lb = !pb.isEmpty() && Character.isLetter(pb.charAt(0));
            if (la != lb) return la ? -1 : 1;
            // Within each side, plain string order of the pinyin.
            return pa.compareTo(pb);
        });
    }

    /** The text with each Chinese character replaced by its pinyin, lower case. */
    private static String getPingYin(String text) {
        // null gives "", which counts as not starting with a letter and so sorts last.
        if (text == null) return "";
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            // Takes the first reading with its tone digits stripped; characters with no pinyin are
            // kept as they are.
            builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0].replaceAll("\\d", "") : String.valueOf(c));
        }
        // Locale.ROOT keeps lower-casing the same whatever the device language.
        return builder.toString().toLowerCase(Locale.ROOT);
    }
}
