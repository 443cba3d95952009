/*
 * Holds the IabHelper that SDKLogin.startInit creates once and reuses, plus an appSecret string.
 */
package main.opalyer.business.SDK;

import android.trivialdrivesample.util.IabHelper;

public class SDKParameter {
    public IabHelper mHelper;

    public String appSecret;

}
