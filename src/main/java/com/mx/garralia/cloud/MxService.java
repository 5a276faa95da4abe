/*
 * Runs the push connection as both a bound and a started service. onBind and onStartCommand both
 * call initPush, which takes credentials from the intent extras, the saved auto-login body or
 * anonymous zeros. It then restarts, re-authenticates or connects the shared PushClient. The
 * authInfo field keeps the credentials last applied, so a later call can tell a new user from a
 * repeat. Clients talk to the service through the Messenger returned by onBind, whose handler is
 * ServiceMessageHandler, and onDestroy tears the client down and kills the process.
 */
package com.mx.garralia.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Process;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.push.PushClient;
import com.mx.garralia.util.DebugLog;

import org.json.JSONException;

public class MxService extends Service {

	/**
	 * Set by onRebind and cleared by onUnbind.
	 */
	boolean bound;
	private PushClient pushClient;
	Messenger client;

	/**
	 * Credentials last given to the push client. It stays null until initPush first finds usable
	 * credentials, and while it is null the next initPush restarts the client.
	 */
	private AuthInfo authInfo = null;

	private Handler mServiceMessageHandler = new ServiceMessageHandler(this);
	/**
	 * onBind hands this messenger's binder to clients.
	 */
	private Messenger serviceMessenger = new Messenger(mServiceMessageHandler);

	@Override
	public IBinder onBind(final Intent intent) {
		DebugLog.trace();
		initPush(getApplicationContext(), intent);

		return serviceMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		DebugLog.trace();
		if (AppConfig.getInstance().needsInit()) {
			AppConfig.getInstance().init(getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		String startLog = "MxService------onStartCommand is working:  mBind: "
				+ bound;
		DebugLog.trace();

		String priorityLog = "push service thread priority="
				+ Process.getThreadPriority(Process.myTid());
		DebugLog.debug();
		// raise the push thread above the normal priorities
		Process.setThreadPriority(-17);
		String priorityAfterLog = "push service thread priority after ="
				+ Process.getThreadPriority(Process.myTid());
		DebugLog.debug();

		initPush(getApplicationContext(), intent);

		return START_REDELIVER_INTENT;// the system delivers it the last
										// Intent, as given to
										// onStartCommand(). Pending
										// intents are delivered in order.

	}

	@Override
	public void onDestroy() {
		DebugLog.info();
		DebugLog.trace();
		// Disconnects only when a server connection exists; destroy runs either way.
		if (pushClient.isConnectToServer()) {

			pushClient.disconnect();
		}
		pushClient.destroy();// call destroy method
		pushClient = null;
		// This ends the whole process, not just this service.
		Process.killProcess(Process.myPid());
	}

	// after onUnBind the service can rebind if the client don't call stopService
	// service when rebind don't call onCreate invoke onRebind
	@Override
	public void onRebind(Intent intent) {
		DebugLog.trace();
		bound = true;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		client = null;
		DebugLog.info();
		DebugLog.trace();
		return super.onUnbind(intent);
	}

	private void initPush(final Context context, final Intent intent) {
		pushClient = PushClient.getInstance(context);
		pushClient.setListener(new PushMessageListener(this));

		String userId = intent.getStringExtra("UserID");
		String hashKey = intent.getStringExtra("HashKey");
		String maxAuth = intent.getStringExtra("Maxauth");
		// Anonymity defaults to true, so an intent without this extra ends up with anonymous
		// credentials whatever was found above.
		boolean shouldUserAnonymityMode = intent.getBooleanExtra("Anonymity",
				true);
		AccountManager.getInstance();
		String userIdByAccount = AccountManager.getUserId();
		String sLog = " initPush(): userId: " + userId + " hashkey: " + hashKey
				+ " maxuth: " + maxAuth + ",userIdByAccount="
				+ userIdByAccount;
		DebugLog.trace();
		AccountManager.getInstance();
		String body = AccountManager.getAutoLoginBodyString(getApplicationContext());
		String loginBody = " getAutoLoginBodyString: " + body;
		DebugLog.trace();

		AuthInfo authInfo;
		// Explicit credentials need both a user id and a hash key; maxAuth may be null.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(hashKey)) {
			authInfo = new AuthInfo(userId, hashKey, maxAuth);
		} else {
			try {
				AccountManager.getInstance();
				String loginBody2 = AccountManager.getAutoLoginBodyString(context);
				if (!TextUtils.isEmpty(loginBody2)) {
					try {
						// A body that is not valid JSON leaves authInfo null, so the push client
						// is not reconfigured below.
						authInfo = new AuthInfo(loginBody2);
					} catch (JSONException e) {
						e.printStackTrace();
						authInfo = null;
					}
				} else {
					// Anonymous Mode
					authInfo = new AuthInfo("0", "0", "0");
				}
			} catch (Exception e) {
				// Any other failure while reading the login body also gives null credentials, with
				// only an error log.
				String errorLog = "" + e.getMessage();
				authInfo = null;
				DebugLog.error();
			}
		}

		if (shouldUserAnonymityMode) {
			authInfo = new AuthInfo("0", "0", "0");
			// AnonymityMode
		}

		// With null credentials nothing below runs, though the listener set above stays installed.
		if (authInfo != null) {
			pushClient.setAuthInfo(authInfo);
			String connectLog = "MxService:  initPush  isConnectToServer: "
					+ pushClient.isConnectToServer() + "   isAuthSuccessful: "
					+ pushClient.isAuthSuccessful()
					+ ",!mPushWebSocketClient.isAuthSuccessful()||!MxBrowserProperties.enableAnonymityConnPush="
					+ !pushClient.isAuthSuccessful()
					+ ",!mPushWebSocketClient.isRunning() && !mPushWebSocketClient.isConnectToServer()="
					+ (!pushClient.isRunning() && !pushClient.isConnectToServer());
			DebugLog.trace();

			// In anonymity mode this branch is taken even when the client is neither running nor
			// connected, so restart is used instead of connect.
			if (pushClient.isRunning() || pushClient.isConnectToServer() || shouldUserAnonymityMode) {
				// this.authInfo holds the previous call's credentials, while the local authInfo
				// holds this call's.
				if (this.authInfo == null) {
					// the first enter of this code
					pushClient.restart();
				} else {
					// A changed user id or a stopped client needs a fresh session. The same id only
					// re-authenticates on the existing one.
					if (!this.authInfo.userId.equals(authInfo.userId)
							|| (!pushClient.isRunning() && !pushClient.isConnectToServer())) {
						pushClient.restart();
					} else {
						boolean isAuthSuccessful = pushClient.isAuthSuccessful();
						DebugLog.trace();
						// A repeat call for the same user while the client is running or connected
						// reaches this line and only authenticates.
						pushClient.authenticate();
					}
				}
			} else {
				try {
					DebugLog.trace();
					// Reached only outside anonymity mode with a stopped, unconnected client. A
					// failure to connect is only logged.
					pushClient.connect();
				} catch (Exception e) {
					String errorLog = "MxService-----" + "initPush: exception:"
							+ e.getMessage();
					DebugLog.error();
				}
			}

			// Saved even if connect threw, so the next call compares against these credentials.
			this.authInfo = authInfo;
		}

	}

}
