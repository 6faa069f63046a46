// Stand-in for the Banner library's Banner view (the library is not served): only what the app calls.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Shows a list of images one at a time; auto play turns to the next one every 3 s. */
public class Banner extends FrameLayout {

    private static final long DELAY = 3000;

    private final Handler handler = new Handler();
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private int current;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                show((current + 1) % imageViews.size());
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images == null ? new ArrayList<>() : images;
        return this;
    }

    /** Builds one ImageView per image and shows the first. */
    public Banner start() {
        removeAllViews();
        imageViews.clear();
        for (Object path : images) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), path, iv);
            }
            imageViews.add(iv);
        }
        // Only the first image is shown, and auto play waits for startAutoPlay; the library's
        // start also begins auto play itself when auto play is on, as it is by default.
        if (!imageViews.isEmpty()) {
            show(0);
        }
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}
