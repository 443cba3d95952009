/*
 * Success and failure callback pairs for init or login steps and for payments, each reporting
 * through an IParameter.
 */
package com.orange.player.Listener;

public interface Callback {

    interface onInitFinishListener {
        void onSuccess(IParameter iParameter);

        void onFailed(IParameter iParameter);
    }

    interface OnPayFinishListener {
        void onSuccess(IParameter iParameter);

        void onFailed(IParameter iParameter);
    }
}
