package com.orange.independent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.orange.org_player_new_alone86886gg.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, left out of the default test run: mvn -q test -Dtest=StartRunner -Dflowers=10
 * It launches the app on a device with Play services, the store and the expansion file, with the
 * order server stand-in running, then calls the app as Unity does and prints what Unity receives.
 */
public class StartRunner extends AppHarness {
    /**
     * Counts the Unity messages already printed, so each one prints once.
     */
    private int printed;

    @Test
    public void start() {
        launch();
        printUnity();
        // Falls back to 10 flowers when -Dflowers is not given.
        String flowers = System.getProperty("flowers", "10");
        System.out.println("Unity -> userGoToPayBuyUnity(\"" + flowers + "\")");
        ShadowActivity.IntentForResult screen = buy(flowers);
        // setPaid stays false from the harness, so the purchase comes out unpaid.
        System.out.println("purchase screen opened for " + screen.intent.getStringExtra("sku") + "; the user leaves it unpaid");
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        // Waits for at least one new message: the answer to the buy.
        waitFor(() -> unity().size() > printed);
        printUnity();
        // The result image's drawable tells success from failure.
        boolean success = shadowOf(resultImage().getDrawable()).getCreatedFromResId() == R.drawable.buysuess;
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; result dialog shown: " + (success ? "buysuess" : "buyfail"));

        System.out.println("Unity -> UnityToAndRoidShare()");
        activity.UnityToAndRoidShare();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("share sheet opened: " + chooser.getAction() + " of " + send.getAction() + " \"" + send.getStringExtra(Intent.EXTRA_TEXT) + "\"");

        System.out.println("Unity -> UnityToAndRoidAD()");
        activity.UnityToAndRoidAD();
        // Throws if the ad request logged nothing under LoadADs.
        System.out.println("ad service: " + ShadowLog.getLogsForTag("LoadADs").get(0).msg);

        System.out.println("user presses Back, then 确定");
        // Only the key-down event is sent, and it opens the exit prompt.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(AlertDialog.BUTTON_POSITIVE);
        System.out.println("app finished: " + activity.isFinishing());
    }

    private void printUnity() {
        for (String message : unity().subList(printed, unity().size())) {
            System.out.println("Unity <- " + message);
        }
        printed = unity().size();
    }
}
