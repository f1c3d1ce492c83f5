package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lordavia.ad.view.BannerAdView;

/**
 * Stand-in for the ad service, which is not rebuilt: ads are on, ids are built from the
 * provider's name and the key, and what would be shown is logged under the tag "AdManager".
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public boolean isAdEnabled() {
        return true;
    }

    public BannerAdView createBannerView(Context context) {
        return new BannerAdView(context);
    }

    public Provider getDefaultProvider() {
        return getProvider("default");
    }

    public Provider getProvider(String name) {
        return new Provider(name);
    }

    public void showInterstitialAd(Activity activity) {
        Log.i("AdManager", "interstitial " + getDefaultProvider().getAdId("interstitial"));
    }

    public void openShowcase(Activity activity) {
        Log.i("AdManager", "showcase " + getDefaultProvider().getAdId("showcase"));
    }

    public static class Provider {
        private final String name;

        Provider(String name) {
            this.name = name;
        }

        public String getBannerAdId() {
            return getAdId("banner");
        }

        public String getExitAdId() {
            return getAdId("exit_menu");
        }

        public String getAdId(String key) {
            return name + "_" + key;
        }
    }
}
