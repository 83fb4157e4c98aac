/*
 * Builds two kinds of dialog. The constructor shows an avatar picker at once and reports the
 * tapped grid position to a listener set afterwards; ThreeButtonDialog is built, given a message
 * and listener, then shown. Both record their dialog in the static field, so getDialog returns
 * whichever was shown last.
 */
package com.misavio.bfsy.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.misavio.bfsy.R;
import com.misavio.bfsy.adapter.SltUserIcon_gv_Adapter;
import com.misavio.bfsy.callback.onUserIconChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用内的提示对话框
 */
public class DialogHelper {

    /** 最近显示的对话框 */
    private static Dialog dialog;

    /**
     * Null before any dialog is shown; the field is never cleared on dismiss, so a caller should
     * check isShowing before acting on it.
     */
    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * Read when an icon is tapped, not when the dialog is built, so setting it after the
     * constructor, which has already shown the dialog, still takes effect.
     */
    private onUserIconChangeListener iconListener;

    /** 选择头像(map "tag" 202): 头像0-8和默认头像9, 点中的编号交给OnUserIconChangeListener */
    public DialogHelper(int themeResId, Context ctx, Map<String, Object> map) {
        final Dialog d = new Dialog(ctx, themeResId);
        d.setContentView(R.layout.dialog_usericon);
        ArrayList<HashMap<String, Object>> icons = new ArrayList<HashMap<String, Object>>();
        // Ten entries, positions 0 to 9, each with its number and an INVISIBLE selection mark for
        // the adapter.
        for (int i = 0; i < 10; i++) {
            HashMap<String, Object> icon = new HashMap<String, Object>();
            icon.put("icon", i);
            icon.put("slt", View.INVISIBLE);
            icons.add(icon);
        }
        GridView gv = (GridView) d.findViewById(R.id.gv);
        gv.setAdapter(new SltUserIcon_gv_Adapter(ctx, R.layout.item_usericon, icons));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The dialog closes before the listener runs, so the listener may open another
                // dialog; pos is the grid position, 0 to 9.
                d.dismiss();
                if (iconListener != null) {
                    iconListener.onUserIconChange(pos);
                }
            }
        });
        dialog = d;
        d.show();
    }

    public void setOnUserIconChangeListener(onUserIconChangeListener l) {
        iconListener = l;
    }

    /** 标题, 内容和两个按钮(下标0, 1)的提示框; 按钮点击交给监听器, 由它关闭 */
    public static class ThreeButtonDialog {

        /**
         * Receives the clicked view and its index, 0 for btn0 and 1 for btn1.
         */
        public interface OnButtonClickListener {
            void onClick(View v, int which);
        }

        private final Dialog mDialog;
        private final TextView message;
        private OnButtonClickListener listener;

        public ThreeButtonDialog(Context ctx, String title, String btn0, String btn1) {
            mDialog = new Dialog(ctx);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_three_button);
            ((TextView) mDialog.findViewById(R.id.dialog_title)).setText(title);
            message = (TextView) mDialog.findViewById(R.id.dialog_message);
            TextView[] buttons = {(TextView) mDialog.findViewById(R.id.dialog_btn0), (TextView) mDialog.findViewById(R.id.dialog_btn1)};
            String[] texts = {btn0, btn1};
            // buttons and texts pair by index, and which is copied into a final local so each
            // click handler reports its own index.
            for (int i = 0; i < buttons.length; i++) {
                final int which = i;
                buttons[i].setText(texts[i]);
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a listener the dialog stays open until the listener calls dismiss;
                        // without one any button closes it.
                        if (listener != null) {
                            listener.onClick(v, which);
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        }

        /**
         * Returns this so construction and setMessage can be chained.
         */
        public ThreeButtonDialog setMessage(String msg) {
            message.setText(msg);
            return this;
        }

        public void setOnButtonClickListener(OnButtonClickListener l) {
            listener = l;
        }

        public void show() {
            // Recording mDialog here rather than in the constructor makes getDialog track only
            // dialogs that were actually shown.
            dialog = mDialog;
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }
    }
}
