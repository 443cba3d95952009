/*
 * Result passed to Callback listeners; the constructor leaves reCode at 0 until someone sets it.
 */
package com.orange.player.Listener;

public class IParameter {
    public int code;
    public String msg;
    public int reCode;

    public IParameter(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
