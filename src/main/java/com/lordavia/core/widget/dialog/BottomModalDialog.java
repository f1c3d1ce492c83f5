/*
 * A dialog fragment anchored to the bottom of the window. It takes an ad id through its arguments
 * and puts a banner for that id in the layout's ad slot. Either button closes it, and only the
 * leave button also finishes the host activity.
 */
package com.lordavia.core.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.BannerAdView;
import com.lordavia.core.R;

/**
 * Exit dialog at the bottom of the window: an ad slot, a button that leaves the app and one that stays.
 */
public class BottomModalDialog extends DialogFragment implements View.OnClickListener {
    private static final String KEY_AD_ID = "ad_id";

    public static BottomModalDialog newInstance(String adId) {
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the id survives when the framework recreates the
        // fragment.
        args.putString(KEY_AD_ID, adId);
        BottomModalDialog dialog = new BottomModalDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_dialog, container, false);
        BannerAdView adView = AdManager.getInstance().createBannerView(getActivity());
        adView.setAdId(getArguments().getString(KEY_AD_ID));
        ((LinearLayout) view.findViewById(R.id.layout_exit_ad)).addView(adView);
        view.findViewById(R.id.exit_leave).setOnClickListener(this);
        view.findViewById(R.id.exit_stay).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog is shown, so the bottom gravity and the
        // full-width, wrap-height size apply to the visible window.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss first, and only the leave button then ends the activity.
        dismiss();
        if (view.getId() == R.id.exit_leave) {
            getActivity().finish();
        }
    }
}
