/*
 * Shows a full-screen, cancelable dialog whose only content is one image, picked by the result
 * type. The constructor inflates the image view before building the dialog around it, so both
 * exist by the time show() or cancel() is called. Tapping the image closes the dialog.
 */
package com.orange.independent;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.orange.org_player_new_alone86886gg.R;

import main.opalyer.rbrs.utils.ScreenUtils;

public class PayResultDialog {

	private ImageView convertView;
	private Context mContext;
	private Dialog dialog;
	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 0;

	public PayResultDialog(Context context, int type) {
		mContext = context;
		initView(type);
		initDialog();
	}

	private void initView(int type) {
		convertView = (ImageView) LayoutInflater.from(mContext).inflate(
				R.layout.pay_result_layout, null);
		// Only 1 picks the success image; 0 or any other int gets the failure image.
		if (type == TYPE_SUCCESS) {
			convertView.setImageResource(R.drawable.buysuess);
		} else {
			convertView.setImageResource(R.drawable.buyfail);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancel();
			}
		});

	}

	private void initDialog() {
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		dialog.setContentView(convertView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width and height are set to the screen size so the image fills the display.
		lp.width = ScreenUtils.getScreenWidth(mContext);
		lp.height = ScreenUtils.getScreenHeight(mContext);
		dialog.setCancelable(true);
		dialog.getWindow().setAttributes(lp);
	}

	public void show() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}

	}

	public void cancel() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}

	}

}
