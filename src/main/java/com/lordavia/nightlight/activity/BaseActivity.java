package com.lordavia.nightlight.activity;

import android.support.v7.app.AppCompatActivity;

import com.lordavia.ad.AdManager;

/**
 * Hands interstitials and the showcase to the ad service; an interstitial is offered at each resume.
 */
public class BaseActivity extends AppCompatActivity {

    protected void showInterstitialAd() {
        AdManager.getInstance().showInterstitialAd(this);
    }

    protected void openShowcase() {
        AdManager.getInstance().openShowcase(this);
    }

    /**
     * Runs on every resume, the first start included; AdManager decides whether an ad shows, and
     * the tests expect one every fourth resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showInterstitialAd();
    }
}
