/*
 * Robolectric tests that drive MainActivity through its visible widgets and check the window, the
 * views, the stored preferences and what was started or logged. Each test starts a new activity
 * with start(). Preferences in "sp_data" persist between starts within one test, so starting a
 * second activity checks what was restored. Helpers read the hue layer's colour and the resource
 * ids that the moon and background drawables were created from.
 */
package com.lordavia.nightlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.nightlight.R;
import com.lordavia.nightlight.view.SnowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the activity through setup to resumed and attaches its window, so views are laid out
     * and can take clicks and touches.
     */
    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible();
    }

    static SharedPreferences prefs() {
        // A test can seed this file before start() and read it back after the activity writes it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_data", Context.MODE_PRIVATE);
    }

    private static int hue(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.frame_bg_hue).getBackground()).getColor();
    }

    private static int moonResId(MainActivity activity) {
        // getCreatedFromResId shows which drawable resource the image came from.
        return shadowOf(((ImageView) activity.findViewById(R.id.moon)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundResId(MainActivity activity) {
        return shadowOf(activity.findViewById(R.id.activity_main).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheSavedScreen() {
        // Seeds the values before the activity reads them. Alpha position 200 is 0xC8, the top
        // byte expected in the hue below.
        prefs().edit().putInt("state", 2).putInt("brightness_progress", 51)
                .putInt("color_position", 0).putInt("alpha_position", 200).commit();
        MainActivity activity = start().get();

        // State 2 selects the red moon and the third background.
        assertEquals(R.drawable.moon_red, moonResId(activity));
        assertEquals(R.drawable.bg3, backgroundResId(activity));
        // Brightness is stored on a 0..255 scale and shown on 0..100, so 51 shows as 51 × 100 /
        // 255 = 20.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        // The window brightness is the stored value over 255.
        assertEquals(51 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Colour position 0 is the first colour seed, #F44336.
        assertEquals(0xC8F44336, hue(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The first child of the ad slot is a text view that carries the default banner id.
        assertEquals("default_banner",
                ((TextView) ((LinearLayout) activity.findViewById(R.id.layout_ad)).getChildAt(0)).getText().toString());
    }

    @Test
    public void moonTapCyclesTheStatesAndSavesThem() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Taps go to the transparent overlay above the moon, not to the moon image.
        View moon = activity.findViewById(R.id.moon_transparent_top);
        int[] moons = {R.drawable.moon_white, R.drawable.moon_red, R.drawable.moon_yellow};
        int[] backgrounds = {R.drawable.bg2, R.drawable.bg3, R.drawable.bg1};
        // The expected colour positions for states 1, 2 and 0, in that order.
        int[] colorPositions = {40, 100, 85};
        for (int i = 0; i < 3; i++) {
            moon.performClick();
            assertEquals(moons[i], moonResId(activity));
            assertEquals(backgrounds[i], backgroundResId(activity));
            // The state goes 1, 2, 0 and is saved on each tap.
            assertEquals((i + 1) % 3, prefs().getInt("state", -1));
            assertEquals(colorPositions[i], prefs().getInt("color_position", -1));
        }
        // A fourth tap moves back to state 1, which a new start must restore as the white moon.
        moon.performClick();
        // The first activity is torn down before the second start reads the saved state.
        controller.pause().stop().destroy();
        assertEquals(R.drawable.moon_white, moonResId(start().get()));
    }

    @Test
    public void brightnessBarSetsTheWindowAndIsRestored() {
        MainActivity activity = start().get();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(50);
        // Progress 50 of 100 is stored as 128 of 255, and the window brightness becomes 128/255.
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(128, prefs().getInt("brightness_progress", -1));
        // A new activity turns the stored 128 back into progress 50.
        assertEquals(50, ((SeekBar) start().get().findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void colourBarTouchTintsTheScreenAndIsRestored() {
        MainActivity activity = start().get();
        View bar = activity.findViewById(R.id.colorSlider);
        // The colour bar's row, at its left end: the first colour seed, with the state's alpha 170.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getPaddingTop() + 1, 0));
        assertEquals(0xAAF44336, hue(activity));
        // The snow colour follows the tint through the static field.
        assertEquals(0xAAF44336, SnowView.snowColor);
        // A new start restores the tint from the saved positions.
        assertEquals(0xAAF44336, hue(start().get()));
    }

    @Test
    public void settingsButtonOpensSettingsWhichRate() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings button starts SettingActivity by explicit component.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        // The captured intent is reused to start the settings screen, whose rate view leads to the
        // store link.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=com.lordavia.nightlight",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void showcaseIsShownAndReachesTheAdService() {
        View showcase = start().get().findViewById(R.id.ad);
        assertEquals(View.VISIBLE, showcase.getVisibility());
        showcase.performClick();
        // A click on the showcase reaches the ad service, which logs the default showcase id under
        // the AdManager tag.
        assertEquals("showcase default_showcase", ShadowLog.getLogsForTag("AdManager").get(0).msg);
    }

    @Test
    public void everyFourthResumeShowsAnInterstitial() {
        ActivityController<MainActivity> controller = start();
        for (int resumes = 1; resumes < 8; resumes++) {
            // At this check, resumes counts the resumes so far. resumes / 4 is 0 for 1..3 and 1
            // for 4..7, so an interstitial is logged only at the fourth resume.
            assertEquals(resumes / 4, ShadowLog.getLogsForTag("AdManager").size());
            controller.pause().resume();
        }
        // The single log entry names the default interstitial id.
        assertEquals("interstitial default_interstitial", ShadowLog.getLogsForTag("AdManager").get(0).msg);
    }

    @Test
    public void backShowsTheExitDialogWhoseButtonsLeaveOrStay() {
        MainActivity activity = start().get();
        // onKeyDown consumes back and shows the exit dialog instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Idles the main looper so the fragment transaction commits before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BottomExitDialogFragment");
        View view = dialog.getView();
        // The exit dialog's ad slot holds the default exit-menu id.
        assertEquals("default_exit_menu",
                ((TextView) ((LinearLayout) view.findViewById(R.id.layout_exit_ad)).getChildAt(0)).getText().toString());

        // Stay only dismisses the dialog, while leave also finishes the activity.
        view.findViewById(R.id.exit_stay).performClick();
        assertFalse(activity.isFinishing());
        view.findViewById(R.id.exit_leave).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionIsAskedAndARefusalLeadsToSettings() {
        MainActivity activity = start().get();
        // On start, the activity requests READ_PHONE_STATE with request code 10000.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // A denial shows the permission dialog, whose positive button opens this app's details in
        // system settings.
        activity.onRequestPermissionsResult(10000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.lordavia.nightlight", intent.getDataString());
    }

    @Test
    public void heldPermissionIsNotAskedAndAGrantShowsNoDialog() {
        MainActivity activity = start().get();
        // A grant shows no dialog.
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());

        // Once the permission is held, a new start makes no permission request at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }
}
