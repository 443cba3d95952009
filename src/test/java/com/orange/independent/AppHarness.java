package com.orange.independent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.trivialdrivesample.util.IabHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.orange.player.MyApplication;

import main.opalyer.business.SDK.GaPlay;
import main.opalyer.rbrs.utils.OrgConfigPath;
import orderserver.OrderServer;

/** The device's, the user's and Unity's part around the app, for the tests and the start runner. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Must equal the app's package name, because the expansion file path below is built from it
     * the same way ReadEXT builds it.
     */
    static final String PACKAGE = "com.orange.org_player_new_alone86886gg";
    UnityMainAcitivity activity;

    @Before
    public void device() throws IOException {
        // Play services and the store are present by default; tests remove one to reach the
        // missing-service prompt.
        install("com.google.android.gms");
        install("com.android.vending");
        // An empty file is enough, since ReadEXT only checks that the file exists.
        expansionFile().getParentFile().mkdirs();
        expansionFile().createNewFile();
        OrderServer.start(OrderServer.PORT);
        // The stub's flags are static and outlive a test, so each test starts unpaid with
        // consumption working.
        IabHelper.setPaid(false);
        IabHelper.failConsumption(false);
    }

    /** The app's process ends: what it held in memory is gone. */
    @After
    public void endProcess() {
        GaPlay.getInstance().dispose();
        MyApplication.codeBuyPay = MyApplication.tokenBuyPay = MyApplication.tsByPay = null;
        OrgConfigPath.pathGenerate = null;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static File expansionFile() {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.7." + PACKAGE + ".obb");
    }

    static File flowersFile() {
        return new File(Environment.getExternalStorageDirectory(), "AvgOrangeNewAloneFlower/86886/flowers.json");
    }

    UnityMainAcitivity launch() {
        return activity = Robolectric.buildActivity(UnityMainAcitivity.class).setup().get();
    }

    void restart() {
        // Memory state is reset, but files, preferences and the stub's owned purchases stay, as
        // after a real restart.
        endProcess();
        launch();
    }

    /** Every message Unity has received, as "object.method: text". */
    static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static String lastUnity() {
        List<String> messages = unity();
        return messages.get(messages.size() - 1);
    }

    /** Unity asks to buy; returns the purchase screen once the app opens it. */
    ShadowActivity.IntentForResult buy(String flowers) {
        activity.userGoToPayBuyUnity(flowers);
        // The screen opens after the app's order requests rather than within this call, so the
        // looper is polled for it.
        return waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The user taps a button of the latest prompt. */
    static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image of the purchase result dialog showing now, or null. */
    static ImageView resultImage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main looper until the value is there (not null, not false), for up to ten seconds. */
    static <T> T waitFor(Supplier<T> value) {
        // 1000 rounds with a 10 ms sleep each give about ten seconds, plus looper time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            // Boolean.FALSE counts as not there, so boolean conditions can be awaited.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
