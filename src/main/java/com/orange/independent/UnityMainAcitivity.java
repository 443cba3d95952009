/*
 * Hosts the Unity player and links it to Android services. On creation it loads game settings from
 * string resources, builds the exit and progress dialogs, then starts login. A successful login
 * checks for the APK expansion file and sends a pipe-joined start string to the "Main Camera"
 * object; a failed login shows the exit prompt. Unity calls public methods here to buy flowers,
 * share, show ads and report the end of a payment. That result goes back to Unity and shows a
 * PayResultDialog, with flowerMun and payResType carrying state from the pay request to the
 * listener and the dialog.
 */
package com.orange.independent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.appevents.AppEventsLogger;
import com.orange.org_player_new_alone86886gg.R;
import com.orange.player.Listener.Callback;
import com.orange.player.Listener.IParameter;
import com.orange.player.MyApplication;
import com.unity3d.player.UnityPlayer;

import main.opalyer.Root.TCAgentStatistics.TCAgentData;
import main.opalyer.business.GameInfo;
import main.opalyer.business.LoadADs;
import main.opalyer.business.LoginAndInit;
import main.opalyer.business.SDK.GaPlay;
import main.opalyer.business.ShowBox;
import main.opalyer.business.payOrder.PayByOrange;
import main.opalyer.rbrs.ReadEXT;
import main.opalyer.rbrs.utils.OrgConfigPath;
import main.opalyer.rbrs.utils.mTast;

public class UnityMainAcitivity extends UnityPlayerActivity {
	private Context mContext = null;
	private Callback.onInitFinishListener initFinishListener;
	private GameInfo gameInfo;
	private AlertDialog exitDialog;
	private ProgressDialog progressDialog;
	public AppEventsLogger logger;
	/**
	 * Holds the amount Unity last asked to buy, kept as a string so the success listener can echo
	 * it back; "0" tells Unity the payment failed.
	 */
	private String flowerMun = "0";
	private boolean isPay = false;
	private LoadADs aDs;
	private int payResType = PayResultDialog.TYPE_FAIL;
	private String language = "0";
	/**
	 * Path of the first expansion file, set by checkExpansion and appended last to the start
	 * string; it stays null until that check passes.
	 */
	String gameEXtPathString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// InitData and InitDialog must both run before login. Login passes gameInfo to
		// LoginAndInit, and its failure path shows exitDialog.
		InitData();
		InitDialog();
		((MyApplication) getApplicationContext()).addActivity(this);
		MyApplication.AppContext = mContext;
		logger = AppEventsLogger.newLogger(this);
		login();
	}

	private void InitData() {
		Resources resources = getResources();
		MyApplication.gameGindex = resources.getString(R.string.org_gindex);
		MyApplication.gameName = resources.getString(R.string.app_name);

		String guid = resources.getString(R.string.org_guid);
		String userID = "";
		String token = "";
		String version = resources.getString(R.string.org_version);
		String gindex = resources.getString(R.string.org_gindex);
		// The data folder is external storage plus a fixed folder plus gindex; userID and token
		// start empty.
		String PathBase = Environment.getExternalStorageDirectory()
				+ "/AvgOrangeNewAloneFlower/";
		OrgConfigPath.PathBase = PathBase + gindex;
		gameInfo = new GameInfo(guid, userID, token, version, gindex,
				OrgConfigPath.PathBase);
	}

	private void login() {
		LoginAndInit loginAndInit = new LoginAndInit(gameInfo, mContext);
		initFinishListener = loginAndInit.init(finishListener);
	}

	private Callback.onInitFinishListener finishListener = new Callback.onInitFinishListener() {

		@Override
		public void onSuccess(final IParameter iParameter) {
			// Posted with runOnUiThread because this work builds dialogs and starts the game.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyApplication.ssoid = iParameter.msg;
					TCAgentData.onEvent(mContext, "登陆成功，启动游戏");
					// Without an expansion file the game cannot start, so a non-cancelable dialog
					// leaves exiting the app as the only choice.
					if (checkExpansion()) {
						startGame(iParameter);
					} else {
						AlertDialog dialog = new AlertDialog.Builder(mContext)
								.setTitle("游戏异常")
								.setMessage("游戏资源缺失，请您重新下载该游戏")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												((MyApplication) getApplicationContext())
														.exit();
											}
										}).create();
						dialog.setCancelable(false);
						dialog.show();
					}
				}
			});

		}

		@Override
		public void onFailed(IParameter iParameter) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TCAgentData.onEvent(mContext, "登陆失败");
					setContentView(R.layout.app_start);
					exitGame();
				}
			});

		}

	};
	private Callback.OnPayFinishListener listener = new Callback.OnPayFinishListener() {

		@Override
		public void onSuccess(IParameter iParameter) {
			// Success echoes the amount stored in flowerMun back to Unity. Failure always reports
			// "0", after toasting any non-empty message.
			userPayOverForUnity(flowerMun);
		}

		@Override
		public void onFailed(final IParameter iParameter) {
			if (!TextUtils.isEmpty(iParameter.msg))
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTast.showToast(mContext, iParameter.msg);
					}
				});

			userPayOverForUnity("0");
		}
	};

	public void startGame(String gameUID, int flowerNum, boolean isPalace,
			String userid, String versionid, String token, String gindex,
			int gameWidth, int gameHeight, boolean isFreeUser,
			String pathBase, boolean isBoxGame, int langType) {
		logger.logEvent("EnterGame", 1);
		// Fields are joined with "|" in a fixed order. isBoxGame and langType come before
		// pathBase, unlike the parameter order, and language and the expansion path are appended
		// from fields.
		String info = gameUID + "|" + flowerNum + "|" + isPalace + "|" + userid
				+ "|" + versionid + "|" + token + "|" + gindex + "|"
				+ gameWidth + "|" + gameHeight + "|" + isFreeUser + "|"
				+ isBoxGame + "|" + langType + "|" + pathBase + "|" + language
				+ "|" + gameEXtPathString;

		UnityPlayer.UnitySendMessage("Main Camera", "StartGame", info);
	}

	public void startGame(IParameter iParameter) {
		aDs = new LoadADs();
		// The login result's reCode is passed as flowerNum, and the size is fixed at 960x540.
		// isFreeUser is true only when userID is non-empty. The path base gets the ssoid appended,
		// as base + "/" + ssoid; that ssoid was set in onSuccess just before this call.
		startGame(gameInfo.guid, iParameter.reCode, true, gameInfo.userID,
				gameInfo.version, gameInfo.token, gameInfo.gindex, 960, 540,
				gameInfo.userID.length() > 0, gameInfo.PathBase + "/"
						+ MyApplication.ssoid, false, 0);
	}

	public void userGoToPayBuyUnity(final String msg) {
		Log.d("DSDS", "userGoToPayBuyUnity" + msg);
		showProgressDialog("创建订单中...");
		TCAgentData.onEvent(mContext, "购买鲜花");
		logger.logEvent("购买鲜花", 1);
		// Stored before paying so the success listener can report this amount. Integer.valueOf
		// throws NumberFormatException on the UI thread if msg is not a decimal int.
		flowerMun = msg;
		runOnUiThread(new Runnable() {
			public void run() {
				new PayByOrange().pay(UnityMainAcitivity.this,
						Integer.valueOf(msg), listener);
			};
		});

	}

	public void UnityToAndRoidShare() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new ShowBox().show(mContext);
			}
		});

	}

	public void UnityToAndRoidAD() {
		// aDs is created only in startGame(IParameter), so this must not be called before the game
		// has started.
		aDs.showAD();
	}

	public String userPayOverForUnity(final String msg) {
		isPay = true;
		Log.d("DSDS", "userPayOverForUnity" + msg);
		// Only the exact string "0" counts as failure; any other value, such as "10", is treated
		// as success.
		if ("0".equals(msg)) {
			TCAgentData.onEvent(mContext, "购买鲜花失败");
			payResType = PayResultDialog.TYPE_FAIL;
		} else {
			TCAgentData.onEvent(mContext, "购买鲜花成功");
			payResType = PayResultDialog.TYPE_SUCCESS;
		}
		UnityPlayer.UnitySendMessage("Main Camera", "userPayOverForUnity", msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new PayResultDialog(mContext, payResType).show();
			}
		});
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false with the exit prompt shown keeps the activity from closing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGame();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void InitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("是否退出本作品？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						((MyApplication) getApplicationContext()).exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						exitDialog.dismiss();
					}
				});
		exitDialog = builder.create();
		progressDialog = new ProgressDialog(mContext);
		// Back or an outside touch can dismiss this dialog. showProgressDialog and
		// cancelProgressDialog reuse the same instance.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
	}

	public void finish() {

		super.finish();
	}

	protected void onResume() {
		super.onResume();
		TCAgentData.onResume(this);
	}

	protected void onPause() {
		TCAgentData.onPause(this);
		super.onPause();
	}

	private void exitGame() {
		if (exitDialog != null) {
			exitDialog.show();
		}
	}

	public boolean checkExpansion() {
		boolean checkExpansionFlag = false;
		// ReadEXT is called with arguments 7 and 0. Only a non-empty first path counts, and it is
		// kept for the start string.
		String[] apkExpansionFiles = ReadEXT.getAPKExpansionFiles(this, 7, 0);
		if (null != apkExpansionFiles && apkExpansionFiles.length > 0
				&& !TextUtils.isEmpty(apkExpansionFiles[0])) {
			gameEXtPathString = apkExpansionFiles[0];
			checkExpansionFlag = true;
		}
		return checkExpansionFlag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Pass on the activity result to the helper for handling
		if (GaPlay.getInstance().getmHelper() == null)
			return;
		Log.d("DSDS", "onActivityResult:" + resultCode);
		// Results the billing helper handles stop here, and the rest get default handling. With no
		// helper set, the result returns early without calling super.
		if (!GaPlay.getInstance().getmHelper()
				.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("DSDS", "onActivityResult handled by IABUtil.");
		}
	}

	// 显示一个dialog
	public void showProgressDialog(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The isShowing check keeps a second call from changing the message of a dialog
				// already on screen.
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage(msg);
					progressDialog.show();
				}

			}
		});

	}

	// 关闭dialog
	public void cancelProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}

			}
		});

	}
}
