/*
 * Robolectric tests of the buy flow that Unity starts through userGoToPayBuyUnity. They cover a
 * paid purchase, an unpaid one, an order server that is down, a notice kept after failure and
 * resent before the next buy, and a resend the server refuses. Outcomes are read from Unity's
 * messages, the result dialog image, toasts, the server's recorded orders and the activity's
 * private preferences.
 */
package com.orange.independent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.trivialdrivesample.util.IabHelper;

import com.orange.org_player_new_alone86886gg.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import main.opalyer.business.payOrder.PayOrder;
import orderserver.OrderServer;

public class BuyTest extends AppHarness {
    /**
     * Prefix of every purchase answer to Unity; the granted flower count follows it, and 0 means
     * nothing was bought.
     */
    private static final String PAID = "Main Camera.userPayOverForUnity: ";

    /**
     * Activity preferences where a notice that could not be sent is kept under "order" as
     * order:money:sku.
     */
    private SharedPreferences kept() {
        return activity.getPreferences(Activity.MODE_PRIVATE);
    }

    @Test
    public void paidBuyIsNotifiedConsumedSavedAndListed() {
        launch();
        // Makes the next purchase screen come back paid.
        IabHelper.setPaid(true);
        ShadowActivity.IntentForResult screen = buy("10");
        // Answers the screen the app opened, as the store would after payment.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals(PAID + "10", lastUnity());
        assertEquals(R.drawable.buysuess, shadowOf(resultImage().getDrawable()).getCreatedFromResId());
        // The screen's payload is the id under which the server keeps this order.
        OrderServer.Order order = OrderServer.orders.get(screen.intent.getStringExtra("payload"));
        // The notice arrives off the main thread, so wait until the server records money 1000 for
        // 10 flowers.
        waitFor(() -> order.notified == 1000);

        // The order list reply is logged under DSDS; the latest such log must show this order with
        // its flowers and notified money.
        new PayOrder().queryOrderFront();
        String listed = ShadowLog.getLogsForTag("DSDS").get(ShadowLog.getLogsForTag("DSDS").size() - 1).msg;
        assertTrue(listed, listed.contains("\"order\":\"" + order.id + "\",\"flowers\":10,\"notified\":1000"));

        restart(); // consumed, so counted once
        assertEquals("10", lastUnity().split("\\|")[1]);
    }

    @Test
    public void unpaidBuyAnswersZeroAndOtherResultsGoToTheActivity() {
        launch();
        ShadowActivity.IntentForResult screen = buy("10");
        // A result for another request code must not reach the purchase handler, so Unity still
        // has only its start message.
        activity.onActivityResult(screen.requestCode + 1, Activity.RESULT_OK, null);
        assertEquals(1, unity().size());
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals(PAID + "0", lastUnity());
        assertEquals("購買失败", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.buyfail, shadowOf(resultImage().getDrawable()).getCreatedFromResId());
        // Tapping the image closes the result dialog.
        resultImage().performClick();
        assertNull(resultImage());
    }

    @Test
    public void orderServerDownAnswersZero() {
        launch();
        // With the server down no order can be generated, so no purchase screen opens and Unity
        // gets 0.
        OrderServer.stop();
        activity.userGoToPayBuyUnity("10");
        // One start message, then the purchase answer.
        waitFor(() -> unity().size() == 2);
        assertEquals(PAID + "0", lastUnity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void failedNoticeIsKeptAndResentBeforeTheNextBuy() throws Exception {
        launch();
        IabHelper.setPaid(true);
        ShadowActivity.IntentForResult screen = buy("10");
        // Stopping the server after the screen opened makes the payment notice fail.
        OrderServer.stop();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        String order = screen.intent.getStringExtra("payload");
        // The unsent notice is kept as order:money:sku.
        waitFor(() -> (order + ":1000:google_hougong_10").equals(kept().getString("order", null)));
        // Unity is still credited 10 although the notice failed.
        assertEquals(PAID + "10", lastUnity());

        restart();
        OrderServer.start(OrderServer.PORT);
        // The kept notice is resent before this buy goes ahead; success clears it to "" and the
        // server records the money.
        buy("1");
        assertEquals("", kept().getString("order", null));
        assertEquals(1000, OrderServer.orders.get(order).notified);
    }

    @Test
    public void refusedResendAnswersNetworkError() {
        launch();
        // A kept notice for an order the server does not know.
        kept().edit().putString("order", "unknown:1000:google_hougong_10").commit();
        restart();
        activity.userGoToPayBuyUnity("1");
        // One start message per launch, then the purchase answer.
        waitFor(() -> unity().size() == 3);
        assertEquals(PAID + "0", lastUnity());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // A refused resend keeps the notice for a later try and stops this buy.
        assertEquals("unknown:1000:google_hougong_10", kept().getString("order", null));
    }
}
