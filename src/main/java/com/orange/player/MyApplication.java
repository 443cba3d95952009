/*
 * Application holding process-wide static state: the context, the game name and index, the order
 * server session and an order map. Each instance also keeps a list of activities that exit()
 * finishes together.
 */
package com.orange.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.opalyer.Data.DataOrder;
import main.opalyer.business.SDK.SDKParameter;

public class MyApplication extends Application {
    public static String ssoid;
    public static Context AppContext;
    public static String gameName;
    public static String gameGindex;
    // Order server session, shared by PayOrder and GaPlay so later payments reuse it.
    public static String codeBuyPay;
    public static String tokenBuyPay;
    public static String tsByPay;
    public static Map<String, DataOrder> orderList = new HashMap<String, DataOrder>();

    public SDKParameter parameter = new SDKParameter();
    /**
     * Filled only through addActivity; activities stay referenced here until exit() clears the
     * list.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static String getBase64EncodedPublicKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 退出：关闭所有已加入的Activity
    public void exit() {
        // Finishes each registered activity, then empties the list so a later exit does not finish
        // them again.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
