package com.orange.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;

public class StartTest extends AppHarness {

    @Test
    public void startSendsSavedFlowersAndExpansionPath() throws Exception {
        flowersFile().getParentFile().mkdirs();
        Files.write(flowersFile().toPath(), "[[\"google_hougong_10\",0,0,10],[\"google_hougong_5\",0,0,5]]".getBytes());
        launch();
        List<String> unity = unity();
        assertEquals(1, unity.size());
        String[] fields = unity.get(0).split("\\|");
        assertTrue(unity.get(0), fields[0].startsWith("Main Camera.StartGame: "));
        assertEquals("15", fields[1]);
        assertEquals(expansionFile().getPath(), fields[14]);
    }

    @Test
    public void missingExpansionFileShowsDialogInsteadOfGame() {
        expansionFile().delete();
        launch();
        assertTrue(unity().isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏资源缺失，请您重新下载该游戏", shadowOf(dialog).getMessage().toString());
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
