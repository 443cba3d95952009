/*
 * Builds a payment order on a background thread and reports the outcome through the listener that
 * startPay stores. The constructor hashes a user id and copies the cached code, token and ts from
 * MyApplication. onGenerate then fetches whichever of config, code, and token with ts are missing
 * through SplashModel, caches them on MyApplication and GaPlay, and requests the order. Success
 * arrives as code 20001 through onApliayBySDK, and every failure as -10001 through senFail. Both
 * callbacks run on the worker thread, not the caller's.
 */
package main.opalyer.business.payOrder;

import android.text.TextUtils;

import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;
import com.orange.player.MyApplication;

import main.box.logical.LSign;
import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.Splash.SplashModel;
import main.opalyer.business.SDK.GaPlay;
import main.opalyer.rbrs.utils.DeviceUtils;
import main.opalyer.rbrs.utils.OrgConfigPath;

/**
 * 用于生成支付订单
 *
 */
public class PayOrder {
    private final int generateFail=401;
    private final int generateSuess=101;
    private Callback.OnPayFinishListener onPayFinishListener;
    private String price;
    private String goods_name;
    private String orderIdMer;
    private String uid;
    private String token;
    private String code;
    private String ts;
    private String order;
    SplashModel splashModel;
    public PayOrder(){
        uid = MyApplication.ssoid;
        // The fallback order is ssoid, then the device MAC, then a fixed string, so uid is never
        // empty before hashing.
        if (TextUtils.isEmpty(uid)) {
            uid = DeviceUtils.getMac();
            if (TextUtils.isEmpty(uid))
                uid = "123456";
        }
        // The chosen value is always replaced by its MD5, including the fixed fallback.
        uid = LSign.getFileMD5(uid);
        splashModel=new SplashModel();
        this.token=MyApplication.tokenBuyPay;
        this.code=MyApplication.codeBuyPay;
        this.ts=MyApplication.tsByPay;
    }

    /**
     * The listener must be stored before onGenerate, because every result path in the thread calls
     * it.
     */
    public void startPay(String goods_num,Callback.OnPayFinishListener onPayFinishListener){
        this.onPayFinishListener=onPayFinishListener;
        onGenerate(goods_num);
    }



    public void onGenerate(final String goods_num){
        // Cleared so that getOrder returns null while a new order is being generated, rather than
        // a stale one.
        order=null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When no generate path is configured, the config is fetched, and an empty reply
                // aborts with a failure.
                if (TextUtils.isEmpty(OrgConfigPath.pathGenerate)){
                    String infoPath = splashModel.getCfgInfo();
                    if (TextUtils.isEmpty(infoPath)){
                        OLog.d("DSDS","失败了啊cfg");
                        senFail(generateFail);
                        return;
                    }

                }

                // A fetched code is written back to both MyApplication and GaPlay, so later
                // PayOrder instances reuse it.
                if (TextUtils.isEmpty(code)){
                    code=splashModel.getCode(uid,"739209");
                    if (TextUtils.isEmpty(code)){
                        OLog.d("DSDS","失败了啊code");
                        senFail(generateFail);
                        return;
                    }
                    //保存
                    MyApplication.codeBuyPay=code;
                    //GApplay
                    GaPlay.getInstance().code=code;

                }
                // If either value is missing, both are refetched together: index 0 is the token
                // and index 1 is ts.
                if (TextUtils.isEmpty(token)||TextUtils.isEmpty(ts)){
                    String[] userATs=splashModel.getUserATs("739209");
                    if (userATs==null){
                        OLog.d("DSDS","失败了啊userATs");
                        senFail(generateFail);
                        return;
                    }
                    token=userATs[0];
                    ts=userATs[1];
                    //保存
                    MyApplication.tokenBuyPay=token;
                    MyApplication.tsByPay=ts;
                    //GApplay
                    GaPlay.getInstance().token=token;
                    GaPlay.getInstance().ts=ts;

                }

                // On success the result holds the order id, price and goods name, in that order.
                String[] result = splashModel.getGenerateOrder(code, token, "739209", ts, goods_num);
                if (result==null){
                    OLog.d("DSDS","result");
                    senFail(generateFail);
                    return;
                }else {
                    order=result[0];
                    price=result[1];
                    goods_name=result[2];
                    onApliayBySDK();
                }

            }
        }).start();



    }


    public String getOrder() {
        return order;
    }

    /**
     * Always sends code -10001 with an empty message, whichever reason is given; PayByOrange
     * treats it as order-generation failure.
     */
    public void senFail(int what){
        IParameter iParameter = new IParameter(-10001, "");
        onPayFinishListener.onFailed(iParameter);
    }


    public String getOrderIdMer() {
        return orderIdMer;
    }
    public void onApliayBySDK(){
        // A result whose first element is empty still counts as a failure here.
        if(TextUtils.isEmpty(order)){
            senFail(generateFail);
        }else {
            //成功
            IParameter iParameter = new IParameter(20001, "");
            onPayFinishListener.onSuccess(iParameter);
        }
    }

    /**
     * Runs the order query on a new thread; queryOrderFront below runs the same query on the
     * caller's thread.
     */
    public void queryOrder(){
        new Thread(new Runnable() {
                    @Override
                    public void run() {
                splashModel.quertOrder(uid,"739209");
                    }
                }).start();
    }
    public void queryOrderFront(){
        splashModel.quertOrder(uid, "739209");
    }


}
