/*
 * Turns a byte count into a short string such as "1.50KB". The value is divided by 1024 while it
 * exceeds 900, up to PB, and the number of decimals is chosen by magnitude.
 */
package cn.telrenix.im.file;

import android.content.Context;

import java.util.Locale;

public class FileSizeFormatter {

    public static String formatFileSize(Context context, long sizeOfByte) {
        // Locale.US keeps the dot as the decimal separator whatever the device language.
        return formatFileSize(context, sizeOfByte, false, Locale.US);
    }

    public static String formatFileSize(Context context, long sizeOfByte, Locale locale) {
        return formatFileSize(context, sizeOfByte, false, locale);
    }

    /**
     * Both public overloads pass isPlainText false, so values under 100 get two decimals.
     * Examples: 1536 becomes 1.5 KB and "1.50KB"; 950 becomes 0.93 KB and "0.93KB"; 500 stays
     * "500B".
     */
    private static String formatFileSize(Context context, long sizeOfByte, boolean isPlainText, Locale locale) {
        // A null context gives an empty string; the context is not used otherwise.
        if (context == null) {
            return "";
        }
        String suffix = "B";
        float fFinal = sizeOfByte;

        if (fFinal > 900) {
            fFinal = fFinal / 1024;
            suffix = "KB";
        }
        if (fFinal > 900) {
            fFinal = fFinal / 1024;
            suffix = "MB";
        }
        if (fFinal > 900) {
            fFinal = fFinal / 1024;
            suffix = "GB";
        }
        if (fFinal > 900) {
            fFinal = fFinal / 1024;
            suffix = "TB";
        }
        if (fFinal > 900) {
            fFinal = fFinal / 1024;
            suffix = "PB";
        }

        String fStr;
        if (fFinal < 1) {
            fStr = String.format(locale, "%.2f", fFinal);
        } else if (fFinal < 10) {
            if (isPlainText) {
                fStr = String.format(locale, "%.1f", fFinal);
            } else {
                fStr = String.format(locale, "%.2f", fFinal);
            }
        } else if (fFinal < 100) {
            if (isPlainText) {
                fStr = String.format(locale, "%.0f", fFinal);
            } else {
                fStr = String.format(locale, "%.2f", fFinal);
            }
        } else {
            fStr = String.format(locale, "%.0f", fFinal);
        }

        // The number and the unit are joined with no space between them.
        return String.format("%s%s", fStr, suffix);
    }
}
