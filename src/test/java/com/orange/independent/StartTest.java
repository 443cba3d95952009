/*
 * Start-up tests. They check what Unity gets in StartGame from the saved flowers file and the
 * expansion file, and the dialog shown when that file is missing. They also cover the prompt when
 * Play services or the store is absent, and restoring an unconsumed purchase, including retrying a
 * consumption that fails.
 */
package com.orange.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.trivialdrivesample.util.IabHelper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;

public class StartTest extends AppHarness {

    @Test
    public void startSendsSavedFlowersAndExpansionPath() throws Exception {
        flowersFile().getParentFile().mkdirs();
        // Two records of 10 and 5 flowers; the fourth field of each is what gets summed.
        Files.write(flowersFile().toPath(), "[[\"google_hougong_10\",0,0,10],[\"google_hougong_5\",0,0,5]]".getBytes());
        launch();
        List<String> unity = unity();
        assertEquals(1, unity.size());
        // StartGame's text is |-separated: field 1 is the flower total, field 14 the expansion
        // file path.
        String[] fields = unity.get(0).split("\\|");
        assertTrue(unity.get(0), fields[0].startsWith("Main Camera.StartGame: "));
        // 10 + 5.
        assertEquals("15", fields[1]);
        assertEquals(expansionFile().getPath(), fields[14]);
    }

    @Test
    public void missingExpansionFileShowsDialogInsteadOfGame() {
        // The harness creates the file before every test; deleting it stands for a missing
        // download.
        expansionFile().delete();
        launch();
        // No StartGame is sent when the file is missing.
        assertTrue(unity().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏资源缺失，请您重新下载该游戏", shadowOf(dialog).getMessage().toString());
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPlayServicesOrNoStoreShowsPromptThatOnlyCloses() {
        // For each package in turn: remove it, launch, check, then reinstall it so the next round
        // lacks only the other.
        for (String missing : new String[]{"com.google.android.gms", "com.android.vending"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(missing);
            launch();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您沒有安裝谷歌play服務，或者您需要更新它", shadowOf(prompt).getMessage().toString());
            // The prompt offers only its negative button.
            assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            tap(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
            assertTrue(unity().isEmpty());
            // Resets billing and session state between the two launches in one test, since @After
            // runs only once.
            endProcess();
            install(missing);
        }
    }

    @Test
    public void unconsumedPurchaseIsRestoredAtStart() {
        // A purchase the store still holds but the app never consumed.
        IabHelper.own("google_hougong_10");
        launch();
        // Its 10 flowers reach Unity in StartGame's flower field.
        assertEquals("10", lastUnity().split("\\|")[1]);
    }

    @Test
    public void failedConsumptionAsksToRetryUntilItSucceeds() {
        IabHelper.own("google_hougong_10");
        // Every consumption fails until this is turned back off.
        IabHelper.failConsumption(true);
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("發生了點意外，是否重試?", shadowOf(prompt).getMessage().toString());
        // Retrying while consumption still fails brings up a new prompt.
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prompt != ShadowAlertDialog.getLatestAlertDialog());
        IabHelper.failConsumption(false);
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("10", lastUnity().split("\\|")[1]);
        // StartGame is sent once, only after consumption succeeds.
        assertEquals(1, unity().size());
    }
}
