/*
 * Reports which distribution channel this build targets by comparing one fixed constant against
 * five channel names, and opens a store page for a package. Callers reach it through one shared
 * instance.
 */
package com.lordavia.core.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Knows the channel the app was built for; a product flavour sets {@link #CHANNEL}.
 */
public class ChannelManager {
    public static final String MARKET = "market";
    public static final String ALT_MARKET = "alt_market";
    public static final String FACEBOOK = "facebook";
    public static final String XIAOMI = "xiaomi";
    public static final String GDT = "gdt";
    /**
     * The channel of this build.
     */
    private static final String CHANNEL = MARKET;
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * CHANNEL is fixed to MARKET, so this is the only channel check that returns true.
     */
    public boolean isMarketChannel() {
        return MARKET.equals(CHANNEL);
    }

    public boolean isAltMarketChannel() {
        return ALT_MARKET.equals(CHANNEL);
    }

    public boolean isFacebookChannel() {
        return FACEBOOK.equals(CHANNEL);
    }

    public boolean isXiaomiChannel() {
        return XIAOMI.equals(CHANNEL);
    }

    public boolean isGdtChannel() {
        return GDT.equals(CHANNEL);
    }

    public void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
