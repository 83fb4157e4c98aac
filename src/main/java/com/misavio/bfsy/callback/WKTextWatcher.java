/*
 * Shows the given delete icon while the watched text field has text and hides it when the field is
 * empty.
 */
package com.misavio.bfsy.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 监听输入框的删除按钮
 * 
 */
public class WKTextWatcher implements TextWatcher {
    private ImageView iv_delete_edit;

    public WKTextWatcher(ImageView iv_delete_edit) {
        this.iv_delete_edit = iv_delete_edit;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = String.valueOf(s);
        // Checked on every change, so clearing the field by any means hides the icon. GONE also
        // frees the icon's layout space.
        if (text.equals("")) {
            iv_delete_edit.setVisibility(View.GONE);
        } else {
            iv_delete_edit.setVisibility(View.VISIBLE);
        }
    }
}
