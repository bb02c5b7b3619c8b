package com.chat.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.chat.base.R;
import com.chat.base.entity.BottomSheetItem;
import com.chat.base.entity.PopupMenuItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * The app's shared dialogs: confirmations, notices, text input, bottom sheet menus and popup menus.
 * Nothing is shown for a finished or destroyed activity.
 */
public class WKDialogUtils {
    private WKDialogUtils() {
    }

    private static class WKDialogUtilsBinder {
        static final WKDialogUtils instance = new WKDialogUtils();
    }

    public static WKDialogUtils getInstance() {
        return WKDialogUtilsBinder.instance;
    }

    /**
     * A dialog with a cancel button (which 0) and a confirm button (which 1); the listener hears
     * which button was tapped, not a dismissal by back or an outside tap. Empty button texts use
     * the defaults. Colors are a color or a color resource id; 0 keeps the theme's color.
     *
     * @param cancelable whether back and an outside tap close the dialog
     */
    public void showDialog(Context context, String title, CharSequence content, boolean cancelable,
                           String cancelText, String sureText, int cancelColor, int sureColor,
                           IClickListener listener) {
        // Showing a dialog on a finishing or destroyed activity fails with a bad window token, so
        // nothing is shown then.
        if (!canShow(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setNegativeButton(TextUtils.isEmpty(cancelText) ? context.getString(R.string.cancel) : cancelText,
                        (dialog, which) -> {
                            // The listener may be null; the tap still closes the dialog.
                            if (listener != null) listener.onClick(0);
                        })
                .setPositiveButton(TextUtils.isEmpty(sureText) ? context.getString(R.string.sure) : sureText,
                        (dialog, which) -> {
                            if (listener != null) listener.onClick(1);
                        });
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(content)) builder.setMessage(content);
        AlertDialog dialog = builder.create();
        // Kept in step with setCancelable, so an outside tap follows the same rule as back.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // getButton returns null until the dialog is shown, so tinting has to come after show().
        tint(context, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), cancelColor);
        tint(context, dialog.getButton(DialogInterface.BUTTON_POSITIVE), sureColor);
    }

    /**
     * A notice with one button; an empty button text uses the default. listener may be null.
     */
    public void showSingleBtnDialog(Context context, String title, String content, String btnText,
                                    ISingleBtnClick listener) {
        if (!canShow(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(TextUtils.isEmpty(btnText) ? context.getString(R.string.sure) : btnText,
                        (dialog, which) -> {
                            if (listener != null) listener.onClick();
                        });
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(content)) builder.setMessage(content);
        // There is no cancel button, but back still closes the notice, because the builder is
        // cancelable by default.
        builder.show();
    }

    /**
     * A dialog asking for one text: content explains above the field, defaultText fills it, hint
     * shows while it is empty and maxLength (0 or less: no limit) caps it. The listener hears the
     * text when confirmed, as typed.
     */
    public void showInputDialog(Context context, String title, String content, String defaultText,
                                String hint, int maxLength, IInputDialog listener) {
        if (!canShow(context)) return;
        // Inflated with no parent, since setView gives it its container.
        View view = LayoutInflater.from(context).inflate(R.layout.wk_input_dialog_layout, null, false);
        TextView contentTv = view.findViewById(R.id.inputDialogContentTv);
        EditText editText = view.findViewById(R.id.inputDialogEt);
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }
        // setFilters replaces any filters the layout set.
        if (maxLength > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (!TextUtils.isEmpty(hint)) editText.setHint(hint);
        if (!TextUtils.isEmpty(defaultText)) {
            editText.setText(defaultText);
            // Puts the caret at the end, so typing continues after the default text.
            editText.setSelection(editText.getText().length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    // The field is read at tap time and passed on untrimmed.
                    if (listener != null) listener.onResult(editText.getText().toString());
                });
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Focus is asked for after show(), when the field is attached to a window.
        editText.requestFocus();
    }

    /** A bottom sheet menu with light colors; see the other overload. */
    public void showBottomSheet(Context context, String title, boolean showCancel, List<BottomSheetItem> list) {
        showBottomSheet(context, title, showCancel, false, list);
    }

    /**
     * A bottom sheet menu: an optional title, a row per item (a tap closes the sheet, then runs the
     * item) and, with showCancel, a cancel row. dark gives light text on a dark sheet.
     */
    public void showBottomSheet(Context context, String title, boolean showCancel, boolean dark,
                                List<BottomSheetItem> list) {
        // A null list shows nothing. An empty list shows a sheet with only the title and the
        // cancel row.
        if (!canShow(context) || list == null) return;
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.wk_bottom_sheet_menu_layout, null, false);
        // Opaque ARGB colors: 0xFF333333 for light text, 0xFF1F1F1F for the dark background.
        int textColor = dark ? Color.WHITE : 0xFF333333;
        view.setBackgroundColor(dark ? 0xFF1F1F1F : Color.WHITE);
        TextView titleTv = view.findViewById(R.id.bottomSheetTitleTv);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        LinearLayout itemsLayout = view.findViewById(R.id.bottomSheetItemsLayout);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (BottomSheetItem item : list) {
            // Null entries are skipped, so there can be fewer rows than entries.
            if (item == null) continue;
            // Inflated against itemsLayout for its layout params but not attached (false); addView
            // attaches it.
            View row = inflater.inflate(R.layout.wk_bottom_sheet_menu_item, itemsLayout, false);
            ImageView iconIv = row.findViewById(R.id.bottomSheetItemIv);
            TextView textTv = row.findViewById(R.id.bottomSheetItemTv);
            textTv.setText(item.text);
            textTv.setTextColor(textColor);
            if (item.iconResId != 0) {
                iconIv.setImageResource(item.iconResId);
                // The icon takes the text color, so it follows the dark or light scheme.
                iconIv.setColorFilter(textColor);
            } else {
                iconIv.setVisibility(View.GONE);
            }
            row.setOnClickListener(v -> {
                // The sheet is dismissed first, so it is closed before the item's action runs,
                // such as one that opens another dialog.
                dialog.dismiss();
                if (item.click != null) item.click.onClick();
            });
            itemsLayout.addView(row);
        }
        TextView cancelTv = view.findViewById(R.id.bottomSheetCancelTv);
        if (showCancel) {
            cancelTv.setTextColor(textColor);
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setOnClickListener(v -> dialog.dismiss());
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * A popup menu of the items under anchor (the screen's top right button); a tap runs the item.
     */
    public void showScreenPopup(ImageView anchor, List<PopupMenuItem> list) {
        // The anchor's own context decides whether the popup can be shown.
        if (anchor == null || list == null || !canShow(anchor.getContext())) return;
        popupMenu(anchor, list).show();
    }

    /** A long press on view opens a popup menu of the items under it. */
    public void setViewLongClickPopup(View view, List<PopupMenuItem> list) {
        if (view == null) return;
        view.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed, so the view's other handling still
            // runs.
            if (list == null || list.isEmpty() || !canShow(v.getContext())) return false;
            popupMenu(v, list).show();
            return true;
        });
    }

    private PopupMenu popupMenu(View anchor, List<PopupMenuItem> list) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < list.size(); i++) {
            PopupMenuItem item = list.get(i);
            if (item == null) continue;
            // The list index serves as both item id and order, and the click handler maps the id
            // back to the entry. Null entries leave gaps in the ids.
            MenuItem menuItem = menu.add(Menu.NONE, i, i, item.text);
            if (item.iconResId != 0) menuItem.setIcon(item.iconResId);
        }
        // setForceShowIcon exists only from API 29 (Q); below that, popup menus show no icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) popupMenu.setForceShowIcon(true);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int index = menuItem.getItemId();
            // The list is read again at tap time, so its current size bounds the index.
            if (index < 0 || index >= list.size()) return false;
            PopupMenuItem item = list.get(index);
            if (item != null && item.click != null) item.click.run();
            return true;
        });
        return popupMenu;
    }

    private static boolean canShow(Context context) {
        if (context == null) return false;
        // Only an Activity can be checked; any other context is treated as showable.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** color is a color resource id or a color; 0 leaves the button as it is. */
    private static void tint(Context context, Button button, int color) {
        // 0 stands for "keep the theme's color", so a fully transparent 0x00000000 cannot be asked
        // for.
        if (button == null || color == 0) return;
        button.setTextColor(resolveColor(context, color));
    }

    private static int resolveColor(Context context, int color) {
        try {
            // getResourceTypeName throws NotFoundException for an int that is no resource id, and
            // that is how a literal color is told apart.
            if ("color".equals(context.getResources().getResourceTypeName(color))) {
                return ContextCompat.getColor(context, color);
            }
        } catch (Resources.NotFoundException ignored) {
            // Not a resource id, so it is the color itself.
        }
        return color;
    }

    public interface IClickListener {
        /** which: 0 the cancel button, 1 the confirm button. */
        void onClick(int which);
    }

    public interface ISingleBtnClick {
        void onClick();
    }

    public interface IInputDialog {
        void onResult(String text);
    }
}
