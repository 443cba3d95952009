/*
 * Opens the system share chooser with plain text; MyApplication.gameName is both the shared text
 * and the chooser title.
 */
package main.opalyer.business;

import android.content.Context;
import android.content.Intent;

import com.orange.player.MyApplication;

public class ShowBox {

    // 打开系统分享
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, MyApplication.gameName);
        context.startActivity(Intent.createChooser(send, MyApplication.gameName));
    }
}
