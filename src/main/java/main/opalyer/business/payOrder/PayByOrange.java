/*
 * Drives one flower purchase in two stages through a single shared listener. pay first asks
 * PayOrder to generate an order; when that reports code 20001, it closes the progress dialog and
 * hands the order to SDKPay, passing the same listener so SDK results come back into it. Code
 * -100001 is forwarded to the caller as success, and codes -10001 and 200001 as failure. The
 * context must be a UnityMainAcitivity, since it is cast on both paths.
 */
package main.opalyer.business.payOrder;

import android.content.Context;

import com.orange.independent.UnityMainAcitivity;
import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;
import com.orange.player.MyApplication;

import main.opalyer.business.SDK.SDKPay;

public class PayByOrange {
    Callback.OnPayFinishListener onPayFinishListener;

    public void pay(final Context context, final int flowerNum, final Callback.OnPayFinishListener finishListener){
        final PayOrder payOrder=new PayOrder();
        final SDKPay sdkPay=new SDKPay();
        // The amount is in hundredths: for example, 5 flowers gives 500, which SDKPay turns into
        // the product id "google_hougong_5".
        final int amount=flowerNum*100;
        final String productName = flowerNum + "朵鲜花";

        // This must be assigned before startPay on the last line runs, because both PayOrder and
        // SDKPay report back through this field.
        onPayFinishListener=new Callback.OnPayFinishListener() {
            @Override
            public void onSuccess(IParameter iParameter) {
                // Any other success code falls through, and the caller hears nothing.
                switch (iParameter.code) {
                    case -100001://完成
                        finishListener.onSuccess(iParameter);
                        break;
                    case 20001://生成订单成功
                        //后续和SDK交互，获得待支付界面
                        ((UnityMainAcitivity) context).cancelProgressDialog();
                        final String order = payOrder.getOrder();
                        // Underscore-joined, for example an order "A1" with 5 flowers gives
                        // "A1_<gameGindex>_739209_5".
                        final String extString = order + "_" + MyApplication.gameGindex + "_739209_" + flowerNum;
                        sdkPay.startSDKPay(context, order, extString, amount, productName, onPayFinishListener);
                        break;
                }
            }

            @Override
            public void onFailed(IParameter iParameter) {
                switch (iParameter.code){
                    case -10001://生成订单失败
                        ((UnityMainAcitivity) context).cancelProgressDialog();
                        finishListener.onFailed(iParameter);
                        break;
                    case 200001://支付sdk失败
                        finishListener.onFailed(iParameter);
                        break;

                }
            }
        };

        payOrder.startPay(flowerNum+"",onPayFinishListener);
    }

}
