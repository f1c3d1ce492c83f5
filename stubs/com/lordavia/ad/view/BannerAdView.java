package com.lordavia.ad.view;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner, which is not rebuilt: a plain view that shows its ad id.
 */
public class BannerAdView extends TextView {
    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        setText(adId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
