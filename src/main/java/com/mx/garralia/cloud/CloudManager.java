/*
 * A process-wide singleton that ties the cloud service and the file sync login to the account's
 * login state. On a login-completed action it stops MxService and reruns init. On a logout action
 * it resets MxCloudSendActivity, tears down with destroy(true) and restarts MxService in anonymous
 * mode. startCloudService starts MxService with the account credentials and binds to it only while
 * the bound flag is false. syncRunning is set when the file sync login starts and cleared by a
 * failed login call, a failed auth notification or resetSyncState.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Messenger;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.cloud.filesync.LanSyncFileInfo;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudManager implements ActionReceiver {
    /**
     * Created by the first getInstance call.
     */
    private static CloudManager instance = null;
    Context context;
    /**
     * Checked before binding and before unbinding; unbindCloudService resets it to false.
     */
    boolean bound;
    boolean syncRunning;
    Messenger serviceMessenger;
    private ServiceConnection serviceConnection;
    Handler handler;
    /**
     * Wraps handler so that messages sent through this Messenger are delivered to
     * CloudServiceHandler.
     */
    Messenger messenger;
    
    private CloudManager() {
    	syncRunning = false;
    	serviceMessenger = null;
    	serviceConnection = new CloudServiceConnection(this);
        handler = new CloudServiceHandler(this);
        messenger = new Messenger(handler);
        // The constructor runs once per instance, so for the singleton these two listeners are
        // registered once.
        ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.LOGIN.COMPLETED", this);
        ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.LOGOUT", this);
    }
    
    public static CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    /**
     * Replaces the context without posting the sync state task that init posts.
     */
    public final void setContext(Context context) {
        this.context = context;
    }
    
    public final void init(final Context context) {
        DebugLog.debug();
        this.context = context;
        // The sync state work is posted to the main thread handler rather than run inline.
        MainThreadHandler.getInstance().post(new SyncStateTask(this, 8388644));
    }

	public final void destroy(boolean logout) {
		String msg = "CloudManager destroy is working,logout="+logout;
        DebugLog.debug();
    	// With logout true, running tasks are cleared, the service is unbound and MxService is
    	// stopped. With false, running tasks are removed and the service is unbound but left
    	// running. Both paths reset the sync state.
    	if (logout) {
			CloudTransferHelper.clearRunningTasks(context);
			msg = "CloudManager-----destoryPushService is working mBind: "
					+ bound;
			DebugLog.debug();
			unbindCloudService();
			context.stopService(new Intent(context, MxService.class));
		}
		else {
			CloudTransferHelper.removeAllRunningTasks(context);
			unbindCloudService();
		}
        resetSyncState();
    }
	
	private void unbindCloudService() {
		if (bound) {
			context.unbindService(serviceConnection);
			bound = false;
		}
	}

    final void resetSyncState() {
    	MainThreadHandler.getInstance().post(new SyncStateTask(this, 8388645));
		// The flag is cleared at once, before the posted task runs.
		syncRunning = false;
	}
    
    public final boolean isLoggedIn() {
    	return LoginState.getInstance(context).isLoggedIn();
    }

    public final boolean isSyncRunning() {
        return syncRunning;
    }

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		String msg = "cloud mananger receives intent action = " + intent.getAction();
		DebugLog.debug();

		if (intent.getAction().equals("com.mx.garralia.LOGIN.COMPLETED")) {
			// Stops the running MxService before reinitializing for the newly logged-in account.
			this.context.stopService(new Intent(this.context, MxService.class));
			init(context);
		} else if (intent.getAction().equals("com.mx.garralia.LOGOUT")) {
			MxCloudSendActivity.reset();
			destroy(true);
			Intent mxIntent = new Intent(this.context, MxService.class);
			mxIntent.putExtra("Anonymity", true);
			// destroy(true) stopped the service, so it is started again here with Anonymity true.
			this.context.startService(mxIntent);
		}
	}
	
	public final void startCloudService() {
		// Without a network, nothing is started and only a warning is logged.
		boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
		if (hasNetwork) {
			Intent intent = new Intent(context, MxService.class);
			intent.putExtra("UserID", AccountManager.getInstance().getUserId());
			intent.putExtra("HashKey", AccountManager.getInstance().getHashKey());
			intent.putExtra("Maxauth", AccountManager.getInstance().getMaxAuth());
			intent.putExtra("Anonymity", false);
			context.startService(intent);
			// The service is started on every call, but bound only while no binding is recorded.
			if (!bound) {
				Intent bindIntent = new Intent(context, MxService.class);
				bindIntent.putExtra("UserID", AccountManager.getInstance().getUserId());
				bindIntent.putExtra("HashKey", AccountManager.getInstance().getHashKey());
				bindIntent.putExtra("Maxauth", AccountManager.getInstance().getMaxAuth());
				bindIntent.putExtra("Anonymity", false);
				context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		else {
			DebugLog.warn();
		}
	}

	// Puts the user id into target and returns the message body for a LAN-synced file.
	static JSONObject buildLanSyncMessage(LanSyncFileInfo info, JSONObject source, String type, String path,
			JSONObject target) throws JSONException {
		// Only user_id goes into target. action and screen_name are copied from source with
		// optString, so a missing key yields an empty string.
		target.put("user_id", info.userId);
		JSONObject body = new JSONObject();
		body.put("action", source.optString("action"));
		body.put("type", type);
		body.put("from_device", info.fromDevice);
		body.put("screen_name", source.optString("screen_name"));
		body.put("path", path);
		// Every LAN message is marked pending 1 and from_lan true.
		body.put("pending", 1);
		body.put("from_lan", true);
		return body;
	}

	// Configures the file sync client and logs in; syncRunning is cleared again when the login call fails.
	static void startFileSync(CloudManager manager) {
		FileSyncClient client = FileSyncClient.getInstance();
		client.setAccount(AccountManager.getInstance().getAccount());
		FileSyncClient.getInstance().setServerUrl("https://cs-s.example");
		// Set before login so the flag is true while login is in progress; a nonzero result from
		// login clears it again.
		manager.syncRunning = true;
		MxLoginFileSyncCallback callback = new MxLoginFileSyncCallback(manager);
		FileSyncClient loginClient = FileSyncClient.getInstance();
		if (loginClient.login(AppConfig.getInstance().getAppContext(), callback, manager) != 0) {
			manager.syncRunning = false;
		}
		DebugLog.verbose();
	}

	/**
	 * Runs CloudSyncRunnable on the main thread handler instead of on the callback's thread.
	 */
	static void postSyncTask(CloudManager manager) {
		CloudSyncRunnable task = new CloudSyncRunnable(manager);
		MainThreadHandler.getInstance().post(task);
	}

	/**
	 * Hears the end of the file sync login: success goes on to the sync work, failure clears
	 * syncRunning.
	 */
	static final class MxLoginFileSyncCallback extends SimpleFileSyncCallback {
		final CloudManager manager;

		MxLoginFileSyncCallback(CloudManager manager) {
			this.manager = manager;
		}

		@Override
		public int on_auth_notify(String userId, boolean success, Object userData) {
			super.on_auth_notify(userId, success, userData);
			// A successful auth hands off to the sync task; a failed one clears syncRunning, so
			// isSyncRunning reports false.
			if (success) {
				postSyncTask(manager);
			} else {
				manager.syncRunning = false;
			}
			return 0;
		}
	}
}
