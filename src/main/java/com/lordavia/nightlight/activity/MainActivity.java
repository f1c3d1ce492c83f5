/*
 * Night-light screen with three themes that cycle the moon image, background and color defaults, a
 * brightness slider that overrides the window brightness, and a color slider that tints an overlay
 * and the snow effect. A picker selects keep-screen-on or a 1–80 minute timer; the timer uses a
 * CountDownTimer and a timed wake lock, shows its last seconds and closes the activity unless
 * settings are open. Choices are kept in the "sp_data" preferences, which onCreate loads before
 * initViews and setListeners read them. onStart rebuilds a running timer and onStop releases the
 * wake lock.
 */
package com.lordavia.nightlight.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.view.BannerAdView;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateManager;
import com.lordavia.nightlight.R;
import com.lordavia.nightlight.view.ColorSeekBar;
import com.lordavia.nightlight.view.SnowView;
import com.lordavia.nightlight.view.picker.BasePicker;
import com.lordavia.nightlight.view.picker.TimerPicker;
import com.lordavia.userdata.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener, PermissionListener {
    /**
     * Both arrays are indexed by state, so state must stay in 0..2; the moon click wraps it at 3.
     */
    private static int[] moonDrawables = {R.drawable.moon_yellow, R.drawable.moon_white, R.drawable.moon_red};
    private static int[] backgroundDrawables = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};
    private RelativeLayout rootLayout;
    private TimerPicker timerPicker;
    private SeekBar brightnessSeekBar;
    /**
     * Window brightness on a 0..255 scale, not the slider's 0..100 progress.
     */
    private int brightness = 128;
    private ImageView moonView;
    private ImageView moonTopView;
    /**
     * Theme index into both drawable arrays and the color presets; saved under "state".
     */
    private int state;
    private TextView timeText;
    /**
     * Picker index of the chosen timer: 0 means keep screen on and n means n minutes; saved under
     * "index".
     */
    private int timerIndex = 0;
    private CountDownTimer countDownTimer;
    private ColorSeekBar colorSeekBar;
    private FrameLayout hueFrame;
    private BannerAdView bannerAdView;
    private boolean settingOpened;
    /**
     * Updated on each tick so onStart can rebuild the timer from what is left.
     */
    private long remainingMillis;
    private PowerManager.WakeLock wakeLock;
    private SharedPreferences prefs;
    private boolean timerRunning;
    private boolean timedOut;
    private AnimatorSet animatorSet;
    /**
     * Counts showInterstitialAd calls for the every-fourth filter.
     */
    private int clickCount = 0;

    /**
     * Index 0 is keep-screen-on and index i from 1 to 80 is i minutes, matching the
     * index-to-minutes rule in setListeners; only 1 uses the singular string.
     */
    public static List getTimerOptions(Context context) {
        List dataList = new ArrayList();
        dataList.add(context.getString(R.string.timer_keep_screen_on));
        for (int i = 0; i < 80; i++) {
            dataList.add((i + 1) + (i == 0 ? context.getString(R.string.timer_one_minute) : context.getString(R.string.timer_minutes)));
        }
        return dataList;
    }

    /**
     * Applies a theme's fixed defaults and overwrites the current positions; loadColorPreset uses
     * the same numbers only as fallbacks. An index outside 0..2 changes nothing.
     */
    private void applyColorPreset(int presetIndex) {
        switch (presetIndex) {
            case 0:
                colorSeekBar.setColorBarPosition(85);
                colorSeekBar.setAlphaBarPosition(170);
                break;
            case 1:
                colorSeekBar.setColorBarPosition(40);
                colorSeekBar.setAlphaBarPosition(128);
                break;
            case 2:
                colorSeekBar.setColorBarPosition(100);
                colorSeekBar.setAlphaBarPosition(0);
                break;
        }
    }

    private void cancelTimer() {
        timerRunning = false;
        timedOut = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns 0 when the setting can't be read; setScreenBrightness then raises that to its
     * minimum of 1/255.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main);
        timerPicker = new TimerPicker(this);
        timerPicker.setItemCount(80);

        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
        colorSeekBar = (ColorSeekBar) findViewById(R.id.colorSlider);
        hueFrame = (FrameLayout) findViewById(R.id.frame_bg_hue);

        moonView = (ImageView) findViewById(R.id.moon);
        moonTopView = (ImageView) findViewById(R.id.moon_transparent_top);
        moonView.setOnClickListener(this);
        moonTopView.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.time);

        animatorSet = new AnimatorSet();
        startMoonAnimation();

        // prefs must already be set, which onCreate does before calling initViews.
        state = prefs.getInt("state", 0);
        moonView.setImageResource(moonDrawables[state]);
        rootLayout.setBackgroundResource(backgroundDrawables[state]);

        brightnessSeekBar.setMax(100);
        // The saved value is 0..255, and the system brightness is the default.
        brightness = prefs.getInt("brightness_progress", getSystemBrightness());
        // Converts 0..255 to slider progress; e.g. 128 * 100 / 255 = 50.2 rounds to 50. The
        // listener is attached later in setListeners, so this doesn't write the value back.
        brightnessSeekBar.setProgress(Math.round(brightness * 100 / 255f));
        setScreenBrightness(brightness);

        colorSeekBar.setMaxPosition(100);
        colorSeekBar.setColorSeeds(R.array.material_colors);
        colorSeekBar.setShowAlphaBar(true);
        colorSeekBar.setBarHeight(5);
        colorSeekBar.setThumbHeight(30);
        colorSeekBar.setBarMargin(10f);
        // One saved color and alpha position is shared by all three themes; each theme's numbers
        // apply only when nothing is saved.
        loadColorPreset(state);

        ImageView adView = (ImageView) findViewById(R.id.ad);
        // The showcase entry is made visible only on market channels with ads enabled; otherwise
        // it keeps the visibility the layout gives it.
        if ((ChannelManager.getInstance().isMarketChannel()
                || ChannelManager.getInstance().isAltMarketChannel())
                && AdManager.getInstance().isAdEnabled()) {//如果不显示广告，则不显示橱窗
            adView.setVisibility(View.VISIBLE);
        }
        bannerAdView = AdManager.getInstance().createBannerView(this);
        bannerAdView.setAdId(AdManager.getInstance().getDefaultProvider().getBannerAdId());
        ((LinearLayout) findViewById(R.id.layout_ad)).addView(bannerAdView);
    }

    private void loadColorPreset(int presetIndex) {
        switch (presetIndex) {
            case 0:
                colorSeekBar.setColorBarPosition(prefs.getInt("color_position", 85));
                colorSeekBar.setAlphaBarPosition(prefs.getInt("alpha_position", 170));
                break;
            case 1:
                colorSeekBar.setColorBarPosition(prefs.getInt("color_position", 40));
                colorSeekBar.setAlphaBarPosition(prefs.getInt("alpha_position", 128));
                break;
            case 2:
                colorSeekBar.setColorBarPosition(prefs.getInt("color_position", 100));
                colorSeekBar.setAlphaBarPosition(prefs.getInt("alpha_position", 0));
                break;
        }
    }

    private void setListeners() {
        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessListener());
        timerPicker.setOnItemSelectedListener(new BasePicker.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int optionIndex, String s) {
                // Every selection first stops a running countdown, so changing options never
                // leaves two timers counting.
                cancelTimer();
                if (optionIndex == 0) {//Keep screen on
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    timeText.setText("");
                } else if (optionIndex > 0) {//Start timer
                    // Index n becomes n minutes in milliseconds; e.g. 5 gives 300000. Only timer
                    // choices are saved, so after keep-screen-on the picker still reopens at the
                    // last timer.
                    startTimer(optionIndex * 1000 * 60);
                    timerIndex = optionIndex;
                    prefs.edit().putInt("index", timerIndex).apply();
                }
            }
        });

        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChange(int colorPosition, int alphaPosition, int color) {
                hueFrame.setBackgroundColor(color);
                // A static field, so the snow view picks up the latest color without a reference
                // to this activity.
                SnowView.snowColor = color;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("color_position", colorPosition);
                editor.putInt("alpha_position", alphaPosition);
                editor.putInt("seekbar_color", color);
                editor.apply();
            }
        });
    }

    private void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 returns control to the system setting; any other value is divided by 255, with 0 or
        // less raised to 1 so the screen never goes fully dark; e.g. 128 gives about 0.50.
        if (brightness == -1) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            layoutParams.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(layoutParams);
    }

    private void startMoonAnimation() {
        // Pulses the moon between 85% and full size; both animators repeat forever inside one set,
        // which onDestroy cancels.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(moonView, "scaleX", 0.85f, 1, 0.85f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(moonView, "scaleY", 0.85f, 1, 0.85f);
        xAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        yAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.setDuration(2000);
        animatorSet.start();
    }

    private void startTimer(long timeMillis) {
        // A timer swaps keep-screen-on for a wake lock that expires by itself after timeMillis.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wakeLock.acquire(timeMillis);
        timerRunning = true;
        countDownTimer = new CountDownTimer(timeMillis, 1000) {
            @Override
            public void onFinish() {
                timeText.setText("");
                // While the settings screen is open, the activity stays up when time runs out.
                if (!settingOpened) {
                    finish();
                    timedOut = true;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // Text appears only in the last 11 seconds; e.g. 10500 ms left shows 10.
                if (millisUntilFinished <= 11000) {
                    int second = (int) (millisUntilFinished / 1000);
                    String formatMask = getString(R.string.timer_remaining);
                    String timerText = String.format(Locale.US, formatMask, second);
                    timeText.setText(timerText);
                }
            }
        };
        countDownTimer.start();
    }

    // Only every fourth call is passed on to the base class.
    @Override
    protected void showInterstitialAd() {
        clickCount++;
        // Resetting at each fourth call keeps the counter small; calls 4, 8 and 12 reach the base
        // class.
        if (clickCount % 4 == 0) {
            clickCount = 0;
            super.showInterstitialAd();
        }
    }

    /**
     * Dispatches by view id; opening settings sets settingOpened so a finishing timer won't close
     * the activity behind it.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.setting:
                settingOpened = true;
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.ad:
                openShowcase();
                break;
            case R.id.timer:
                // Opens the picker at the stored timer index.
                timerPicker.setSelectedIndex(timerIndex);
                timerPicker.show();
                break;
        }
    }

    @Override
    public void onSettingsClicked() {
        //进入后台权限设置界面
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's system details page, where the user can grant permissions.
        localIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(localIntent);
    }

    @Override
    public void onCancelClicked() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moon_transparent_top:
                // Cycles 0, 1, 2, 0.
                state++;
                if (state == 3) {
                    state = 0;
                }
                // Fades the whole layout in from half opacity over 1.2 seconds to soften the theme
                // change.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
                alphaAnimation.setDuration(1200);
                rootLayout.startAnimation(alphaAnimation);
                applyColorPreset(state);
                moonView.setImageResource(moonDrawables[state]);
                rootLayout.setBackgroundResource(backgroundDrawables[state]);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("state", state);
                editor.apply();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // This screen-bright lock is held only while a timer runs; startTimer acquires it with a
        // timeout.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_lock_tag");
        // Each timer acquires it again, so a single release in onStop must free it.
        wakeLock.setReferenceCounted(false);
        prefs = getSharedPreferences("sp_data", MODE_PRIVATE);
        // Read before initViews so timerIndex is ready when the picker first opens.
        timerIndex = prefs.getInt("index", timerIndex);
        initViews();
        setListeners();

        // The result comes back through onRequestPermissionsResult.
        UserDataManager.getInstance().checkPermissions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating moon animation and any countdown so neither runs after the activity
        // is gone.
        animatorSet.cancel();
        cancelTimer();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit dialog gets its ad id from a channel-specific provider when one of the
            // three channel checks matches, otherwise the default provider's exit id. Returning
            // true consumes Back, so the activity isn't finished here.
            RateManager.showExitDialog(this,
                    (ChannelManager.getInstance().isFacebookChannel() ?
                            AdManager.getInstance().getProvider("facebook").getAdId("exit_menu") :
                            (ChannelManager.getInstance().isXiaomiChannel()) ?
                                    AdManager.getInstance().getProvider("xiaomi").getAdId("exit_menu") :
                                    (ChannelManager.getInstance().isGdtChannel() ?
                                            AdManager.getInstance().getProvider("gdt").getAdId("exit_menu") :
                                            AdManager.getInstance().getDefaultProvider().getExitAdId())
                    )
            );
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, PermissionDialog is shown again.
        if (requestCode == UserDataManager.REQUEST_CODE) {//处理Android 6.0动态权限申请结果
            UserDataManager.getInstance().onPermissionsResult(this);
            boolean allGranted = UserDataManager.getInstance().isAllGranted(this, grantResults);
            if (!allGranted) {//只要有一个权限没有被授予, 复显对话框
                PermissionDialog dialog = new PermissionDialog(this);
                dialog.show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("========", "=========onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the screen restores keep-screen-on; startTimer below clears it again when
        // a timer is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settingOpened = false;

        // A running timer resumes with one second subtracted, but only if more than 2 s are left; a
        // timer near its end restarts at 11 s.
        if (timerRunning && remainingMillis - 1000 > 1000) {//recreate timer
            cancelTimer();
            startTimer(remainingMillis - 1000);
        } else if (timerRunning) {
            startTimer(11000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check skips the release when the timed acquire has already expired or no timer ran.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private final class BrightnessListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Scales progress 0..100 to 0..255; e.g. 50 * 2.55 = 127.5 rounds to 128. This runs
            // for user and programmatic changes alike, and each call saves the value.
            brightness = Math.round(progress * 2.55f);
            setScreenBrightness(brightness);
            prefs.edit().putInt("brightness_progress", brightness).apply();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
