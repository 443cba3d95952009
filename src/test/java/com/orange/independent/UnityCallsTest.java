/*
 * Tests the calls Unity makes into the activity that involve no purchase: sharing, asking for an
 * ad and the back key's exit prompt.
 */
package com.orange.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class UnityCallsTest extends AppHarness {

    @Test
    public void shareOpensShareSheetWithGameName() {
        launch().UnityToAndRoidShare();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser wrapping an ACTION_SEND intent whose text is the game
        // name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Orange Game", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void adIsAskedFor() {
        launch().UnityToAndRoidAD();
        // Only checks that exactly one request is logged under LoadADs.
        assertEquals(1, ShadowLog.getLogsForTag("LoadADs").size());
    }

    @Test
    public void backAsksBeforeExiting() {
        launch().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("是否退出本作品？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The negative button dismisses the prompt and keeps the activity running.
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes it.
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
