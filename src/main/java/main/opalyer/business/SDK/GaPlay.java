/*
 * Drives Google Play in-app billing through one shared GaPlay instance. setmHelper stores the
 * IabHelper and listener and starts setup. On success it queries the inventory and consumes one
 * leftover gas or google_hougong_* item, or reports initialization if there is none. A purchase
 * started by onApliayBySDK is reported to the game server on a background thread while the item is
 * consumed, and each consumption records the SKU and logs analytics. Results reach the caller as
 * int constants through the single finfishListener field, which setmHelper and onApliayBySDK each
 * replace; an order the server rejects is kept in failOrderString and in the activity preferences
 * for startPayNew to resend.
 */
package main.opalyer.business.SDK;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.trivialdrivesample.util.IabHelper;
import android.trivialdrivesample.util.IabResult;
import android.trivialdrivesample.util.Inventory;
import android.trivialdrivesample.util.Purchase;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.orange.independent.UnityMainAcitivity;
import com.orange.player.MyApplication;
import com.tendcloud.tenddata.TCAgent;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import main.box.logical.LSign;
import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.Splash.SplashModel;
import main.opalyer.business.MyUtils;
import main.opalyer.rbrs.utils.DeviceUtils;
import main.opalyer.rbrs.utils.OrgConfigPath;
import main.opalyer.rbrs.utils.mTast;

public class GaPlay {

    /**
     * Result codes passed to onFinfishListener.onFinfish: positive values mark a stage that
     * finished, negative values a failure.
     */
    public static final int finshInitializationOk = 1;
    public static final int finshConsumptionSuess = 2;
    public static final int finshBuyGASSuess = 3;
    public static final int finshSuessSendServer = 4;
    public static final int finshSuessCreadOrder = 5;
    public static final int finshNOBilling = -1;
    public static final int finshNOCheckBuyedFail = -2;
    public static final int finshConsumptionFail = -3;
    public static final int finshNOGoolgePlay = -4;
    public static final int finshFailSendServer = -5;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created on first getInstance and cleared by dispose, so the next getInstance builds a new
     * instance that rereads the saved order.
     */
    private static GaPlay gaPlay;
    String TAG = "GaPlay";
    boolean mIsPremium = false;
    boolean mSubscribedToInfiniteGas = false;
    boolean isAllreayBuy;
    // The helper object
    public IabHelper mHelper;
    int mTank;
    //SKUs for our products: the premium upgrade (non-consumable) and gas (consumable)
    static final String SKU_PREMIUM = "premium";
    static final String SKU_INFINITE_GAS = "infinite_gas";
    static final String SKU_GAS = "gas";
    // 我们要购买的汽车油量。
    static final int TANK_MAX = 4;

    /**
     * Server code fetched lazily in senSercer and kept for later sends; it is fetched again only
     * while empty.
     */
    public String code;
    /**
     * Order id of the current purchase; senSercer falls back to failOrderString while it is null
     * and sets it to an empty string once the server accepts it.
     */
    private String order;
    /**
     * Token and timestamp from getUserATs; both are fetched again when either one is empty.
     */
    public String ts, token;
    /**
     * price holds the amount as text, which senSercer parses with Integer.valueOf, so it must be a
     * whole number such as "6".
     */
    private String orderIdMer, goods_name, price;
    /**
     * SKU of the purchase being reported, set by onApliayBySDK or restored by readData.
     */
    private String googID;

    /**
     * Order id still waiting for server confirmation; empty or null means there is nothing to
     * resend. senSercer sets it before each send and clears it only on success.
     */
    public String failOrderString;

    private SplashModel splashModel=new SplashModel();

    /**
     * Starts as MyApplication.ssoid; the constructor replaces it before use.
     */
    private String uid=MyApplication.ssoid;
    private onFinfishListener finfishListener;


    /**
     * Public key string given to the IabHelper that SDKLogin.startInit constructs.
     */
    public String getBase64EncodedPublicKey(){
        return MyApplication.getBase64EncodedPublicKey();
    }



    public static String getKey() {
        return  MyApplication.getBase64EncodedPublicKey();
    }

    /**
     * Sets uid to a non-empty value: ssoid, else the device MAC, else a fixed string, then passed
     * through LSign.getFileMD5. readData then casts MyApplication.AppContext to Activity, so
     * construction needs that context to be an Activity.
     */
    private GaPlay() {
        if(TextUtils.isEmpty(uid)){
            uid= DeviceUtils.getMac();
            if(TextUtils.isEmpty(uid)){
                uid="123456";
            }
        }
        uid= LSign.getFileMD5(uid);
        readData();
    }

    /**
     * Builds the instance on first use and again after dispose has cleared it.
     */
    public static GaPlay getInstance() {
        if (gaPlay == null) {
            gaPlay = new GaPlay();
        }
        return gaPlay;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    /**
     * Must run before queryOrder or onApliayBySDK, which dereference mHelper. The listener set
     * here receives every later billing result until onApliayBySDK swaps in its own, and setup
     * starts at once.
     */
    public void setmHelper(IabHelper mHelper,  onFinfishListener finfishListener) {
        this.mHelper = mHelper;
        this.finfishListener=finfishListener;
        // 启用调试日志（对于生产应用，应设置为false）
        mHelper.enableDebugLogging(true);
        setSteup();
    }

    /**
     * des_: 初始化连接到Google Pay服务，检查是否支持购物（结算）指令。
     */
    public void setSteup() {
        // When Play services are unavailable, checkPlayServices has already reported
        // finshNOGoolgePlay, so setup is skipped and no further callback follows.
        if (checkPlayServices()) {
            //设置对inApp计费服务的非阻塞连接
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Google计费设置失败
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        if (finfishListener != null) {
                            finfishListener.onFinfish(finshNOBilling);
                        }
                    } else {
                        // Setup success is not reported here; the inventory listener reports
                        // finshInitializationOk or a failure code.
                        queryOrder();
                    }

                }
            });
        }
    }

    //初始化之后查询,查询是否已经购买的月卡以及汽车施放的问题
    public void queryOrder() {
        // Asynchronous; the result arrives in mGotInventoryListener, which may consume one
        // leftover item before initialization is reported.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * des_: 检查Google Play服务是否支持我们的应用活动。
     */
    private boolean checkPlayServices() {
        // Returns true only when Play services report SUCCESS; every other result reports
        // finshNOGoolgePlay and returns false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApplication.AppContext);
        boolean available = false;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {

                // The error dialog needs an Activity, so AppContext must be one here; setup is not
                // retried after the user acts on the dialog.
                GoogleApiAvailability.getInstance().getErrorDialog((Activity) MyApplication.AppContext, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                finfishListener.onFinfish(finshNOGoolgePlay);
            } else {
                Log.i("DSDS", "This device is not supported");
                if (finfishListener != null) {
                    finfishListener.onFinfish(finshNOGoolgePlay);
                }
            }

        } else {
            available = true;
        }
        return available;
    }

    /**
     * Stores the SKU, price, order id and listener that mPurchaseFinishedListener and senSercer
     * read later, then launches the purchase with the order id as developer payload and request
     * code 10001. If IabHelper throws IllegalStateException (setup not done or another async
     * operation running), only a toast is shown and the listener gets no callback.
     */
    public void onApliayBySDK(String payGood, String price, String orderID, onFinfishListener finfishListener) {

        googID = payGood;
        this.order = orderID;  //本轮购物的订单号
        this.finfishListener = finfishListener;
        this.price = price;
        try {
            mHelper.launchPurchaseFlow((Activity) MyApplication.AppContext, payGood, IabHelper.ITEM_TYPE_INAPP, 10001, mPurchaseFinishedListener, this.order);
        } catch (IllegalStateException e) {
            mTast.showToast(MyApplication.AppContext, "請在幾秒種后重試");

        }

    }

    /**
     * des_: 类来接收当我们完成查询库存时的通知。
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // A failed query reports finshNOCheckBuyedFail. Otherwise it consumes at most one leftover
        // item, checked in the order gas, google_hougong_1, google_hougong_10, google_hougong_30,
        // and reports finshInitializationOk only when none is owned. SDKLogin requeries after each
        // successful consumption, so leftovers are cleared one per round before initialization
        // completes.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // 有可能mHelper当我们等待这个回调返回时，用户可能从屏幕退出并使ui处于销毁状态。 我们在处理回调之前，先厘清 irrelevant callbacks。
            if (mHelper == null) return;
            if (result.isFailure()) {
                if (finfishListener != null) {
                    finfishListener.onFinfish(GaPlay.finshNOCheckBuyedFail);
                }
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            // Logs the owned SKUs and purchases; any exception from this logging is swallowed so
            // it cannot stop the checks below.
            try {
                List<String> mapList = inventory.getAllOwnedSkus();
                List<Purchase> purchaseList = inventory.getAllPurchases();
                if(mapList!=null){
                    Log.d("DSDS", "keys:" + Arrays.toString(mapList.toArray()));
                }

                if(purchaseList!=null){
                    Log.d("DSDS", "values::" + Arrays.toString(purchaseList.toArray()));
                }
            }catch (Exception e){

            }
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
            mSubscribedToInfiniteGas = (infiniteGasPurchase != null &&
                    verifyDeveloperPayload(infiniteGasPurchase));
            Log.d(TAG, "User " + (mSubscribedToInfiniteGas ? "HAS" : "DOES NOT HAVE")
                    + " infinite gas subscription.");
            if (mSubscribedToInfiniteGas) mTank = TANK_MAX;


            // 判断谷歌是否已经购买了，没有消耗掉
            Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
            } else {
                Purchase gasPurchase1 = inventory.getPurchase("google_hougong_1");
                if (gasPurchase1 != null && verifyDeveloperPayload(gasPurchase1)) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(gasPurchase1, mConsumeFinishedListener);
                } else {
                    Purchase gasPurchase2 = inventory.getPurchase("google_hougong_10");
                    if (gasPurchase2 != null && verifyDeveloperPayload(gasPurchase2)) {
                        Log.d(TAG, "We have gas. Consuming it.");
                        mHelper.consumeAsync(gasPurchase2, mConsumeFinishedListener);
                    } else {
                        Purchase gasPurchase3 = inventory.getPurchase("google_hougong_30");
                        if (gasPurchase3 != null && verifyDeveloperPayload(gasPurchase3)) {
                            Log.d(TAG, "We have gas. Consuming it.");
                            mHelper.consumeAsync(gasPurchase3, mConsumeFinishedListener);
                        } else {
                            setWaitScreen(false);
                            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                            if (finfishListener != null) {
                                finfishListener.onFinfish(GaPlay.finshInitializationOk);
                            }
                        }
                    }
                }
            }

        }
    };


    /**
     * des_:当有人购买后被调用
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // 如果mHelper已被销毁，直接返回。
            if (mHelper == null) return;

            // An ITEM_ALREADY_OWNED failure starts consuming the owned item but still reports
            // finshConsumptionFail at once, so the caller may get a second result from
            // mConsumeFinishedListener.
            if (result.isFailure()) {
                Log.d("DSDS","purchase.=getResponse()"+result.getResponse());
                //出现已经购买过的就会执行这个代码 mHelper.consumeAsync
                if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }

                if (finfishListener != null) {
                    finfishListener.onFinfish(GaPlay.finshConsumptionFail);
                }
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                if (finfishListener != null) {
                    finfishListener.onFinfish(GaPlay.finshConsumptionFail);
                }
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // senSercer runs on its own thread and is not awaited, so consumption below proceeds
            // whether or not the server accepts the order. A rejected order waits in
            // failOrderString for startPayNew, and the null listener means this send reports no
            // result.
            if(result.getResponse()!=IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
                senSercer(null);
            }

            Log.d(TAG,"青木的獨立包特殊處理"+"Purchase is gas. Starting gas consumption.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            return;

        }
    };
    /**
     * des_:消耗的完成信号
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // A successful consumption records the SKU through saveData before reporting
        // finshConsumptionSuess. A failure reports finshConsumptionFail and records nothing.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // 如果mHelper已被销毁，直接返回。
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // 成功消费，因此供应汽油。
                Log.d(TAG, "Consumption successful. Provisioning.");

                saveData(purchase.getSku());
                if (finfishListener != null) {
                    finfishListener.onFinfish(GaPlay.finshConsumptionSuess);
                }
            } else {
                if (finfishListener != null) {
                    finfishListener.onFinfish(GaPlay.finshConsumptionFail);
                }
            }
            setWaitScreen(false);
            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * des_: 不做校验，始终返回 true。
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


    public void setWaitScreen(boolean set) {
    }

    //销毁支付的接口
    public void dispose() {
        // Releases the helper and clears the singleton. Callbacks still pending on this instance
        // then see a null mHelper and return early.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        if (gaPlay != null) {
            gaPlay = null;
        }
    }

    public void show(String text) {
    }

    /**
     * des_: 保存购买结果并上报统计事件
     * param_:购买的商品
     */
    private void saveData(String skus) {
        // Stores the SKU in the file at PathBase + saveFileName, the same file
        // SDKLogin.readFlowers totals.
        MyUtils.writeFlowers(skus, OrgConfigPath.PathBase + OrgConfigPath.saveFileName);

        // Only these three SKUs also log a USD purchase amount to the activity's logger; other
        // SKUs get just the TCAgent event below. The casts need AppContext to be a
        // UnityMainAcitivity.
        if(skus.equals("google_hougong_10")){
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logEvent("google_hougong_10",1);
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logPurchase(BigDecimal.valueOf(1.5), Currency.getInstance("USD"));
        }
        if(skus.equals("google_hougong_15")){
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logEvent("google_hougong_15",1);
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logPurchase(BigDecimal.valueOf(2), Currency.getInstance("USD"));
        }
        if(skus.equals("google_hougong_30")){
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logEvent("google_hougong_30",1);
            ((UnityMainAcitivity) MyApplication.AppContext).logger.logPurchase(BigDecimal.valueOf(5), Currency.getInstance("USD"));
        }

        // Event named with the game name, with the SKU appended to the label.
        TCAgent.onEvent( MyApplication.AppContext, MyApplication.gameName,"购买成功"+skus);
    }


    /**
     * Single callback for every billing stage; callers switch on the GaPlay result constants.
     */
    public interface onFinfishListener {
        /**
         * @param resultCode return int contants
         */
        void onFinfish(int resultCode);
    }
    //现在版本接口的方法

    public void startPayNew(GaPlay.onFinfishListener listener ) {
        // Resends a saved failed order if there is one, otherwise reports finshSuessSendServer
        // immediately. Example: after readData restores "A1:6:gas" in a fresh instance, order is
        // null, so senSercer sends A1 with price 6.
        if(TextUtils.isEmpty(failOrderString)){
            if(listener!=null){
                listener.onFinfish(GaPlay.finshSuessSendServer);
            }
        }else{
            senSercer(listener);
        }
    }



    // 通知服务器，失败时保存订单以便重发
    private void senSercer(final GaPlay.onFinfishListener listener){
        // Chooses the order to send: the current order, else the saved failed one. With neither,
        // it returns without calling the listener. Setting failOrderString before sending keeps
        // the order resendable until the server accepts it.
        if (order == null) {
            if (TextUtils.isEmpty(failOrderString)) {
                return;
            }
            order = failOrderString;
        }
        failOrderString = order;
        // Server calls run off the UI thread, so the listener is called from this background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // When pathGenerate is empty, the config is fetched first. Only an empty result
                // aborts; the info string is not used otherwise.
                if(TextUtils.isEmpty(OrgConfigPath.pathGenerate)){
                    String info= splashModel.getCfgInfo();
                    if(TextUtils.isEmpty(info)){
                        OLog.d("DSDS", "失败了啊cfg");
                        if (listener != null) {
                            listener.onFinfish(GaPlay.finshFailSendServer);
                        }
                        return;
                    }
                }
                // The code, token and ts values are cached on the instance and copied to
                // MyApplication, so later sends skip these requests.
                if(TextUtils.isEmpty(code)){
                    code = splashModel.getCode(uid, "YOUR_APP_CODE");
                    if(TextUtils.isEmpty(code)){
                        OLog.d("DSDS", "失败了啊code");
                        if (listener != null) {
                            listener.onFinfish(GaPlay.finshFailSendServer);
                        }
                        return;
                    }else {
                        MyApplication.codeBuyPay=code;
                    }
                }

                // posts[0] is the token and posts[1] the timestamp.
                if(TextUtils.isEmpty(token)||TextUtils.isEmpty(ts)){
                    String[] posts = splashModel.getUserATs("YOUR_APP_CODE");
                    if(posts==null){
                        OLog.d("DSDS", "失败了啊userATs");
                        if (listener != null) {
                            listener.onFinfish(GaPlay.finshFailSendServer);
                        }
                        return;
                    }else {
                        token = posts[0];
                        ts = posts[1];
                        MyApplication.tokenBuyPay=token;
                        MyApplication.tsByPay=ts;

                    }
                }

                Integer money=Integer.valueOf(price);
                int responeCode = splashModel.SendServerNotry(code, token, "YOUR_APP_CODE", ts, uid, order, order, money, googID);
                // Any response other than 1 counts as failure. The order is saved as
                // order:money:sku, for example "A1:6:gas", which readData splits back into
                // failOrderString, price and googID.
                if (responeCode != 1 ) {
                    SharedPreferences.Editor spe = null;
                    try {
                        failOrderString = order;
                        spe = ((Activity) MyApplication.AppContext).getPreferences( Activity.MODE_PRIVATE).edit();
                        spe.putString("order", failOrderString + ":" + money + ":" + googID);
                        spe.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onFinfish(GaPlay.finshFailSendServer);
                    }

                } else {
                    // Success clears both the in-memory and the saved order, leaving startPayNew
                    // nothing to resend.
                    failOrderString = "";
                    order = "";
                    SharedPreferences.Editor spe = ((Activity) MyApplication.AppContext).getPreferences( Activity.MODE_PRIVATE).edit();
                    spe.putString("order", "");
                    spe.commit();
                    if (listener != null) {
                        listener.onFinfish(GaPlay.finshSuessSendServer);
                    }
                }
            }
        }).start();

    }

       /**
        * Restores a pending order by splitting the saved value on ':' into order id, price and
        * SKU, for example "A1:6:gas" into A1, 6 and gas. A missing or empty value leaves price and
        * googID unchanged.
        */
       public void readData() {
        failOrderString = ((Activity) MyApplication.AppContext).getPreferences( Activity.MODE_PRIVATE).getString("order", null);
        if (!TextUtils.isEmpty(failOrderString)) {
            String[] strs = failOrderString.split(":");
            failOrderString = strs[0];
            price = strs[1];
            googID = strs[2];
        }
    }



}
