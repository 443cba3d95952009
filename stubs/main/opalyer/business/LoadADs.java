/* Stand-in for the ad service, which is not rebuilt: showAD() only logs that an ad was asked for. */
package main.opalyer.business;

import android.util.Log;

public class LoadADs {
    public void showAD() {
        Log.i("LoadADs", "an ad was asked for");
    }
}
