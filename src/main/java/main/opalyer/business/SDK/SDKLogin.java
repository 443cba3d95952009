/*
 * Implements SDKHandle on top of GaPlay. startInit creates the IabHelper once, keeps it on the
 * application's parameter and hands it to GaPlay. It turns GaPlay result codes into init success,
 * a requery after each consumption, or a dialog that retries startInit or exits the app.
 * startSDKMore reports the ssoid with code 2001, and loginCP reports with code 2002 the total read
 * from the file GaPlay.saveData writes.
 */
package main.opalyer.business.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.trivialdrivesample.util.IabHelper;

import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;
import com.orange.player.MyApplication;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import main.opalyer.Splash.SplashModel;
import main.opalyer.business.InterData.SDKHandle;
import main.opalyer.rbrs.OWRFile;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.json.JSONArray;
import org.json.JSONException;

public class SDKLogin implements SDKHandle {
    /**
     * Only ever empty in this class, so startSDKMore reports an empty ssoid.
     */
    private String ssoid = "";
    private String token = "";
    private Context context;
    private SplashModel model;

    public SDKLogin(Context context){
        this.context = context;
        model = new SplashModel();
    }

    @Override
    public void startInit(final Callback.onInitFinishListener finishListener) {
        // The helper is created once and kept on the application's parameter, so later startInit
        // calls, including dialog retries, reuse it.
        if(((MyApplication) context.getApplicationContext()).parameter.mHelper==null){
            ((MyApplication) context.getApplicationContext()).parameter.mHelper= new IabHelper(context, GaPlay.getInstance().getBase64EncodedPublicKey());
        }
        // Replaces the listener GaPlay reports to with this one.
        GaPlay.getInstance().setmHelper(((MyApplication) context.getApplicationContext()).parameter.mHelper,new GaPlay.onFinfishListener() {
            @Override
            public void onFinfish(int resultCode) {
                // finshNOCheckBuyedFail is ignored, so a failed inventory query gives
                // finishListener no callback. Codes without a case (3, 4, 5 and -5) are ignored
                // too.
                switch (resultCode) {
                    case GaPlay.finshInitializationOk://初始化完成
                        IParameter iParameter = new IParameter(10011,"this is success when zhe parameter getting");
                        finishListener.onSuccess(iParameter);
                        break;
                    case GaPlay.finshNOCheckBuyedFail:
                        break;

                    case GaPlay.finshConsumptionSuess://消耗成功后重新查询

                        // Requeries so the inventory listener can consume the next leftover item
                        // or, once none is left, report finshInitializationOk.
                        GaPlay.getInstance().queryOrder();
                        break;
                    case GaPlay.finshConsumptionFail://消耗失败，可重试
                        // Type 2 shows a button that reruns startInit.
                        showNormalDialog("發生了點意外，是否重試?",2,finishListener);
                        break;

                    case GaPlay.finshNOBilling://		没有设备支持支付
                        showNormalDialog("您沒有安裝谷歌play服務，或者您需要更新它",1,finishListener);
                        break;

                    case GaPlay.finshNOGoolgePlay://		设备不支持支付
                        showNormalDialog("您沒有安裝谷歌play服務，或者您需要更新它",1,finishListener);
                        break;


                }
            }
        });
    }

    @Override
    public void startLogin(Callback.onInitFinishListener finishListener) {
        startSDKMore(finishListener);
    }

    @Override
    public void startSDKMore(Callback.onInitFinishListener finishListener) {
        IParameter iParameter = new IParameter(2001, ssoid);
        finishListener.onSuccess(iParameter);
    }



    @Override
    public void loginCP(final Callback.onInitFinishListener finishListener) {
        readFlowers(finishListener);
    }

    /**
     * Expects a JSON array of arrays and sums element 3 of each; for example
     * [[a,b,c,5],[a,b,c,10]] gives 15. A missing file yields an empty string, which JSONArray
     * rejects, so the result falls back to 0. Every handled path reports success with code 2002.
     */
    public static void readFlowers(Callback.onInitFinishListener finishListener) {
        try {
            JSONArray jAry = new JSONArray(ReadFile(OrgConfigPath.PathBase + OrgConfigPath.saveFileName));
            int totalFlowers = 0;
            for (int i = 0; i < jAry.length(); i++) {
                JSONArray jsonArrayB = jAry.getJSONArray(i);
                totalFlowers += jsonArrayB.getInt(3);
            }
            // A negative total falls through to the zero result below.
            if (totalFlowers >= 0) {
                IParameter iParameter = new IParameter(2002, "0");
                iParameter.reCode=totalFlowers;
                finishListener.onSuccess(iParameter);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException | OutOfMemoryError e) {
        }
        IParameter iParameter = new IParameter(2002, "0");
        iParameter.reCode=0;
        finishListener.onSuccess(iParameter);
    }

    /**
     * Returns an empty string when the file does not exist.
     */
    public static String ReadFile(String chFile) {
        String sTem = "";
        File file = new File(chFile);
        if (file.exists()) {
            OWRFile rf = new OWRFile(chFile, false);
            sTem = rf.read_string();
        }
        return sTem;
    }

    /**
     * Logs the message as a TCAgent event, then builds the dialog on the UI thread through
     * runOnUiThread, so context must be an Activity. Both the close button and cancelling the
     * dialog exit the application.
     */
    private void showNormalDialog(final String msg, final int type, final Callback.onInitFinishListener finishListener){
        TCAgent.onEvent(context,MyApplication.gameName,msg);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder normalDialog =
                        new AlertDialog.Builder(context);
                normalDialog.setTitle("提示");
                normalDialog.setMessage(msg);
                // type 为 1 时不提供重试按钮
                if(type!=1){
                    normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry reruns the whole setup and inventory check.
                                    startInit(finishListener);
                                }
                            });
                }

                normalDialog.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MyApplication)context.getApplicationContext()).exit();
                            }
                        });
                normalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((MyApplication)context.getApplicationContext()).exit();
                }
                });

                // 显示
                normalDialog.show();

            }
        });

    }
}
