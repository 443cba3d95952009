/*
 * SDK startup steps that report to the given listener; LoginAndInit calls startInit, startLogin
 * and loginCP in that order with one listener.
 */
package main.opalyer.business.InterData;

import com.orange.player.Listener.Callback;

public interface SDKHandle {
    void startInit(Callback.onInitFinishListener finishListener);

    void startLogin(Callback.onInitFinishListener finishListener);

    void startSDKMore(Callback.onInitFinishListener finishListener);

    void loginCP(Callback.onInitFinishListener finishListener);
}
