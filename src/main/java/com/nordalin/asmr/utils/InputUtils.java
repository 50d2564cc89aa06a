/*
 * Shows and hides the soft keyboard through InputMethodManager.
 */
package com.nordalin.asmr.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class InputUtils {

    /**
     * @param focusView 当前获得焦点的 view（getCurrentFocus()），没有焦点时为 null，此时没有键盘可关
     */
    public static void closeInput(Context context, View focusView) {
        if (focusView != null) {
            // The keyboard is hidden by the focused view's window token, which tells the system
            // which window's input to close.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 让 editText 获得焦点并弹出键盘
     */
    public static void startInput(Context context, View focusView, EditText editText) {
        // Making the field focusable, also in touch mode, lets requestFocus succeed on a view laid
        // out as not focusable; showSoftInput then targets the field that now has focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, so the system may still keep the keyboard hidden.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
