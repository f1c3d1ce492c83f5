/*
 * Decides whether to prompt the user to rate the app and records when they have gone to do it.
 * showRateDialogIfNeeded checks a static flag and the "rate" preferences before it builds an
 * AlertDialog. The dialog's positive button goes through rateApp, which stores the rated flag,
 * opens the market listing through ChannelManager and notifies the context if it implements
 * RateCallback. The dialogShowing flag is shared by every caller in the process and is cleared
 * only by the dialog's dismiss listener.
 */
package com.lordavia.core.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.widget.dialog.BottomModalDialog;

import java.lang.ref.WeakReference;

@SuppressWarnings("WeakerAccess")
public class RateManager {

    /**
     * Process-wide guard so repeated calls to showRateDialogIfNeeded don't stack dialogs; it is
     * set after show and reset on dismiss.
     */
    private static boolean dialogShowing = false;

    public static void rateApp(Context context) {
        // The flag is written before the market opens, so canSkipRate returns true from then on
        // even if the user leaves the market without rating.
        setCommented(context, true);
        ChannelManager.getInstance().openMarket(context, context.getPackageName());
        if (context instanceof RateCallback) {
            ((RateCallback) context).onRated();
        }
    }

    private static void setCommented(Context context, boolean is) {
        getRatePrefs(context).edit().putBoolean("is_commented", is).apply();
    }

    public static void showExitDialog(AppCompatActivity activity, String adId) {
        BottomModalDialog dialog = BottomModalDialog.newInstance(adId);
        dialog.show(activity.getSupportFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * A weak reference lets callers post this from delayed work; if the context has been
     * collected, no dialog is shown.
     */
    public static void showRateDialogIfNeeded(WeakReference<Context> contextRef) {
        Context context = contextRef.get();
        if (context != null && !dialogShowing && shouldShowRate(context)) {
            showRateDialog(context);
        }
    }

    /**
     * Non-market channels always skip; on market channels the answer is the stored "is_commented"
     * flag, which stays false until rateApp runs.
     */
    public static boolean canSkipRate(Context context) {
        if (!ChannelManager.getInstance().isMarketChannel()
                && !ChannelManager.getInstance().isAltMarketChannel()) {
            return true;
        }
        return getRatePrefs(context).getBoolean("is_commented", false);
    }

    private static SharedPreferences getRatePrefs(Context context) {
        return context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    private static boolean shouldShowRate(Context context) {
        return !canSkipRate(context);
    }

    private static void showRateDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.goto_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rateApp(context);
                            }
                        })
                .setNegativeButton(R.string.no_thanks,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });

        builder.show();
        // Set after show so the dismiss listener owns the reset; either button or a cancel
        // dismisses the dialog and clears the flag.
        dialogShowing = true;
    }

    public interface RateCallback {
        void onRated();
    }

}
