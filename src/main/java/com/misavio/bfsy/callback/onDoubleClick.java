/*
 * Touch listener that counts finger-down events. It reports a single tap on the first press and a
 * double tap when a second press follows within one second.
 */
package com.misavio.bfsy.callback;

import android.view.MotionEvent;
import android.view.View;

/** RecyMAdapter双击预览回调 */
public class onDoubleClick implements View.OnTouchListener {
    /** 按钮点击总数 */
    private int count = 0;
    // 手指首次接触时间
    private long firClick = 0;
    // 第二次手指接触时的时间
    private long secClick = 0;
    // 单次点击事件的时候
    private SingleClick singleClick;
    // 双击点击事件的时候
    private DoubleClick doubleClick;

    public onDoubleClick() {

    }

    public onDoubleClick(SingleClick singleClick, DoubleClick doubleClick) {
        this.singleClick = singleClick;
        this.doubleClick = doubleClick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN counts. Presses at 0 ms and 600 ms fire single and then double.
            // Presses at 0 ms and 1500 ms fire only single, and the second press is swallowed
            // before the count resets.
            count++;
            if (count == 1) {
                firClick = System.currentTimeMillis();
                singleClick.onCall();
            } else if (count == 2) {
                secClick = System.currentTimeMillis();
                if (secClick - firClick < 1000) {
                    doubleClick.onCall();
                }
                // 清除所有数据
                count = 0;
                firClick = 0;
                secClick = 0;
            }
        }
        // Returns true for every event, so the view's own click handling never sees these touches.
        return true;
    }

    public interface SingleClick {
        void onCall();
    }

    public interface DoubleClick {
        void onCall();
    }

}
