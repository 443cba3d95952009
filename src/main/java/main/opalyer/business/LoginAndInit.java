/*
 * Chains the startup steps inside one listener that acts as a small state machine. Each success
 * advances a counter and starts the next SDK call. A failure at any step goes straight to the
 * caller.
 */
package main.opalyer.business;

import android.content.Context;

import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;

import main.opalyer.business.InterData.SDKHandle;
import main.opalyer.business.SDK.SDKLogin;

/**
 * 登录：依次执行 startInit → startLogin → loginCP，最后把登录 id (msg) 和已存鲜花数 (reCode) 一起交给调用者。
 */
public class LoginAndInit {
    private SDKHandle sdkHandle;

    public LoginAndInit(GameInfo gameInfo, Context context) {
        sdkHandle = new SDKLogin(context);
    }

    public Callback.onInitFinishListener init(final Callback.onInitFinishListener listener) {
        Callback.onInitFinishListener steps = new Callback.onInitFinishListener() {
            // Counts successes so far; onSuccess reads it then increments, so 0 means init has
            // just finished.
            private int step = 0;
            private String loginId;

            @Override
            public void onSuccess(IParameter iParameter) {
                // E.g. init succeeds at step 0 and starts login; login succeeds at step 1, its msg
                // is kept and loginCP starts; loginCP succeeds at step 2 and is reported.
                switch (step++) {
                    case 0:
                        sdkHandle.startLogin(this);
                        break;
                    case 1:
                        loginId = iParameter.msg;
                        sdkHandle.loginCP(this);
                        break;
                    default:
                        // Replaces loginCP's msg with the saved login id and keeps its other
                        // fields, such as reCode.
                        iParameter.msg = loginId;
                        listener.onSuccess(iParameter);
                        break;
                }
            }

            @Override
            public void onFailed(IParameter iParameter) {
                // Failure leaves step unchanged and is passed on as is.
                listener.onFailed(iParameter);
            }
        };
        sdkHandle.startInit(steps);
        // Returned to the caller; any onSuccess past step 2 goes through the default branch and
        // reports to the listener again.
        return steps;
    }
}
