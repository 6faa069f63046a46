/*
 * Disables a button during a countdown and rewrites its label on each tick as the default text
 * plus the remaining seconds. When the countdown ends it re-enables the button, restores the label
 * and notifies an optional listener. start() begins the countdown, and the listener may be set at
 * any time before the end.
 */
package com.calneno.pj.tydic.pjtongguanbao.entity;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：start() 后按钮不可用并显示剩余秒数，结束后恢复
 */
public class CountDownButtonHelper {

    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private Button button;

    /**
     * @param button      按钮
     * @param defaultText 按钮默认文字
     * @param max         倒计时总秒数
     * @param interval    间隔秒数
     */
    public CountDownButtonHelper(final Button button, final String defaultText, int max, int interval) {
        this.button = button;
        // 多加一点时间，使第一次显示为 max 秒
        countDownTimer = new CountDownTimer(max * 1000L + 50, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(defaultText + "(" + (millisUntilFinished / 1000) + "秒)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(defaultText);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
