package main.opalyer.business.SDK;

import android.content.Context;

import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;
import com.orange.player.MyApplication;

import main.opalyer.Data.DataOrder;

public class SDKPay {



    GaPlay.onFinfishListener  finfishListener;
    /**
     * Every SDK result is turned into a callback on payFinishListener, except finshBuyGASSuess,
     * finshSuessSendServer and finshSuessCreadOrder, which report nothing to it.
     */
    public void startSDKPay(final Context context, final String orederString, String extString, final int amount, String productName, final Callback.OnPayFinishListener payFinishListener){

        finfishListener=new GaPlay.onFinfishListener() {
            @Override
            public void onFinfish(int code) {
                switch (code){
                    // finshSuessSendServer and finshSuessCreadOrder call onApliayBySDK again with
                    // this same listener, so the SDK result loops back into this switch. The
                    // product id is built from whole units, e.g. amount 600 gives "google_hougong_6".
                    case GaPlay.finshSuessSendServer:
                        GaPlay.getInstance().onApliayBySDK("google_hougong_"+(amount/100),""+amount,orederString,finfishListener);
                        break;
                    case GaPlay.finshConsumptionSuess:
                        //完成
                        IParameter iParameter = new IParameter(-100001, "");
                        payFinishListener.onSuccess(iParameter);
                        break;
                    case GaPlay.finshBuyGASSuess:
                        System.out.println();
                        break;
                    case GaPlay.finshSuessCreadOrder:
                        DataOrder orderBean = MyApplication.orderList.get("" + amount);
                        GaPlay.getInstance().onApliayBySDK("google_hougong_"+(amount/100),""+amount,orederString,finfishListener);
                        break;
                    case GaPlay.finshConsumptionFail:
                        //失败了
                        IParameter iParameterfail = new IParameter(200001, "購買失败");
                        payFinishListener.onFailed(iParameterfail);
                        break;
                    case GaPlay.finshFailSendServer:
                        //网络异常
                        IParameter iParameterNetError = new IParameter(200001, "网络异常");
                        payFinishListener.onFailed(iParameterNetError);
                        break;
                    default:
                        //其他失败
                        IParameter iParameterFail = new IParameter(200001, "网络异常");
                        payFinishListener.onFailed(iParameterFail);
                        break;
                }
            }
        };
        // The listener field must be set before this call, because finshSuessSendServer and
        // finshSuessCreadOrder pass that same field back to the SDK.
        GaPlay.getInstance().startPayNew(finfishListener);
    }

}
