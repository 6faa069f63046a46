/*
 * Image view that draws itself darker while pressed, as feedback for taps. It is made clickable at
 * construction so that it receives the pressed state.
 */
package com.calneno.pj.tydic.pjtongguanbao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可点击的图片按钮，按下时变暗
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context) {
        super(context);
        setClickable(true);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Black at alpha 80 of 255 is drawn only over the image's own pixels (SRC_ATOP). This
            // darkens it by about a third and leaves transparent areas clear.
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
