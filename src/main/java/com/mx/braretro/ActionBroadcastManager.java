/*
 * Routes app broadcasts between listeners and the system, using one receiver instance for every
 * action. Listeners register per action, and each pairing is kept as a ReceiverRecord in
 * actionMaps. The receiver is registered with LocalBroadcastManager or the Context only the first
 * time an action appears. init must run before any other call, since every registration, send and
 * alarm uses the stored context. destroy drops all records and unregisters the receiver from both
 * places, and the instance is a process-wide singleton reached through getInstance.
 */
package com.mx.braretro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionBroadcastManager{


	/**
	 * Single receiver shared by every registration, local and global; it is created with a
	 * reference back to this manager.
	 */
	private BroadcastReceiver eventBroadcastReceiver = new EventBroadcastReceiver(this);
	/**
	 * Every action-to-listener record, possibly several per action; records that are duplicates
	 * under ReceiverRecord's equals are refused by addActionMap.
	 */
	ArrayList<ReceiverRecord> actionMaps = new ArrayList<ReceiverRecord>();
	private Context context;
	/**
	 * Set once the receiver is registered with the context, so destroy calls
	 * context.unregisterReceiver only when that happened.
	 */
	private boolean globalReceiverRegistered = false;
	Handler mainHandler = null;


	/**
	 * Picks the broadcast scope from the action's prefix: "com.mx.garralia.DOWNLOAD" goes local,
	 * while an action outside that prefix goes through the context.
	 */
	public final void registerListener(String action, ActionReceiver listener) {
		registerListener(action , listener , action.startsWith("com.mx"));
	}

	
	public final void registerListener(String action, ActionReceiver listener, boolean isLocalAction) {
		ReceiverRecord actionMap = new ReceiverRecord(this, listener, action);
		boolean foundDuplicateAction = false;
		// Scans a copy of the list for any record already holding this action; if one exists the
		// receiver is already listening for it, so only the record is added below.
		for (ReceiverRecord map : (ArrayList<ReceiverRecord>)(actionMaps.clone())){
			if (action.equals(map.action)){
				foundDuplicateAction = true;
				break;
			}
		}
		
    	if (!foundDuplicateAction)
    	{
    		// The filter is registered only when the record was actually added, so a record
    		// refused as a duplicate registers nothing. The scope of an action is fixed by its
    		// first registration; a later call with a different isLocalAction only adds a record.
    		if (addActionMap(actionMap)){
    			
    			IntentFilter filter = new IntentFilter();
    			filter.addAction(action);
        		registerReceiver(filter, isLocalAction);
    		}
    	}else
    	{
    		addActionMap(actionMap);
    	}
		
		String f;
		f = "registerBroadcastListener action=" +
                action + ";" + "useLocalBroadcast=" + isLocalAction +
                ";listener=" + listener;
		DebugLog.debug();
	}

	
	private void registerReceiver(IntentFilter filter, boolean isLocalAction) {
		if (isLocalAction){
			LocalBroadcastManager.getInstance(context).registerReceiver(eventBroadcastReceiver, filter);
		}else{
			context.registerReceiver(eventBroadcastReceiver, filter);
			globalReceiverRegistered = true;
		}
	}

	/**
	 * Adds a record for each action in the filter, then always registers the whole filter
	 * globally, without the duplicate-action check that registerListener makes.
	 */
	public final void registerFilterListener(IntentFilter filter,
			ActionReceiver listener) {
		Iterator it = filter.actionsIterator();
		while ( it.hasNext() ) {
			addActionMap(new ReceiverRecord(this, listener, (String)(it.next())));
		}
		registerReceiver(filter, false);
	}

	public final void init(Context context) {
		this.context = context;
		// The handler is bound to the main looper of the given context.
		mainHandler = new Handler(this.context.getMainLooper());
	}

	/**
	 * Listens globally for the action and arms an hourly alarm that broadcasts it.
	 */
	public final void scheduleRepeatingBroadcast(String action)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		registerReceiver(filter, false);
		
		Intent intent = new Intent(action);
		// Request code 0 and flags 0 mean an equal intent reuses an existing PendingIntent, so
		// calling again for the same action replaces the earlier alarm rather than adding a second
		// one.
		PendingIntent i = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP takes a time since boot, so the first alarm is due one hour
		// after boot, a moment already past on a device up longer, then every hour after, waking
		// the device.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, i);
		
		
	}
	
	public final void scheduleBroadcast(Intent intent)
	{
		IntentFilter filter = new IntentFilter();
		// An intent without an action leaves the filter empty, so the receiver registered below
		// matches nothing.
		if (intent.getAction() != null) filter.addAction(intent.getAction());
		
		registerReceiver(filter, false);
		
		
		// With flags 0, a matching PendingIntent that already exists keeps its original extras,
		// and set replaces its pending alarm.
		PendingIntent i = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Due when elapsed time since boot reaches 5000 ms; on a device up longer than five
		// seconds that moment is past and the alarm fires at once.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5 * 1000, i);
		
		
	}

    public final void sendGlobalBroadcast(Intent intent) {
    
        // Only actions starting with "com.mx" are redirected to the local broadcast; null intents,
        // intents without an action and all other actions go through the context.
        if ((intent == null) || (intent.getAction() == null) || (!intent.getAction().startsWith("com.mx"))){
        	String f = "sendGlobalBroadcast" + " intent=" + intent;
        	DebugLog.debug();
        	context.sendBroadcast(intent);
        }else
        {    
        	sendLocalBroadcast(intent);
        }
        
    }
    
    
    public final void sendLocalBroadcast(Intent intent) {
    	
    	String f = "sendLocalBroadcast" + " intent=" + intent;
    	DebugLog.debug();
    	
    	LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        
    }

    /**
     * Removes every record whose listener is this exact instance; the receiver registrations are
     * left in place.
     */
    public final void unregisterListener(ActionReceiver listener) {
    	int i = 0;
    	while (i < actionMaps.size() ){
    		ReceiverRecord am = actionMaps.get(i);
	    	// The index advances only when nothing was removed, because a removal shifts the next
	    	// record into slot i.
	    	if (am.listenerRef.get() != listener ){
	    		i++;
	    	}else{
	    		actionMaps.remove(am);
	    	}
    	}
    }

    
    /**
     * Returns true only when the record is new under ReceiverRecord's equals; a duplicate is
     * logged as a warning and dropped.
     */
    private boolean addActionMap(ReceiverRecord actionMap) {
    	
    	boolean r = false;
    	if (!actionMaps.contains(actionMap)) {
    		String f  = "add ActionMap" 
    				 + " action=" + actionMap.action
    				 +  ",listener=" + actionMap.listenerRef.get();
    		DebugLog.debug();

	        actionMaps.add(actionMap);
    		r = true;

        } else {
    		
    		String 
    		j =    "You add the duplicate data" + actionMap.action;
    		DebugLog.warn();
        }
    	
    	return r;
    }


	public final void destroy() {
   		actionMaps.clear();
   		
   		// Both unregistrations are needed because registerReceiver may have used either manager.
   		if (globalReceiverRegistered) {
   			context.unregisterReceiver(eventBroadcastReceiver);
   			globalReceiverRegistered = false;
   		}
   		
   		// Local unregistration runs every time, even when nothing was registered locally.
   		LocalBroadcastManager.getInstance(context).unregisterReceiver(eventBroadcastReceiver);
    	
	}
	private static ActionBroadcastManager instance = null;

    /**
     * Created lazily on the first call and shared afterwards; init still has to be called on it
     * before use.
     */
    public static ActionBroadcastManager getInstance() {
    	if (instance == null){
    		instance = new ActionBroadcastManager();
    	}
        return instance;
    }


	/**
	 * Every action below starts with "com.mx", so all twenty are registered locally: the first
	 * five explicitly, the rest through the prefix rule. Calling this again with another listener
	 * only adds records, since each action's filter is registered once.
	 */
	public static void registerDefaultListeners(ActionReceiver actionReceiver) {
		getInstance().registerListener("com.mx.action.mobile.enabled", actionReceiver, true);
		getInstance().registerListener("com.mx.action.wifi.enabled", actionReceiver, true);
		getInstance().registerListener("com.mx.action.network.enabled", actionReceiver, true);
		getInstance().registerListener("com.mx.action.network.disabled", actionReceiver, true);
		getInstance().registerListener("com.mx.action.VERSION_UPDATE", actionReceiver, true);
		getInstance().registerListener("com.mx.garralia.SHOW_NOTIFYCATION", actionReceiver);
		getInstance().registerListener("com.mx.intent.broadcast.EXCUTE_COMMAND", actionReceiver);
		getInstance().registerListener("com.mx.garralia.DOWNLOAD", actionReceiver);
		getInstance().registerListener("com.mx.garralia.MX_MESSAGE_BAR", actionReceiver);
		getInstance().registerListener("com.mx.garralia.OPEN_BG_IN_NEW", actionReceiver);
		getInstance().registerListener("com.mx.garralia.OPEN_IN_NEW", actionReceiver);
		getInstance().registerListener("com.mx.garralia.addon.PACKAGE_ADDED", actionReceiver);
		getInstance().registerListener("com.mx.garralia.addon.PACKAGE_REMOVED", actionReceiver);
		getInstance().registerListener("com.mx.garralia.FEEDBACK_NEW_REPLY", actionReceiver);
		getInstance().registerListener("com.mx.garralia.cloud.dsnd", actionReceiver);
		getInstance().registerListener("com.mx.garralia.cloud.usnd", actionReceiver);
		getInstance().registerListener("com.mx.garralia.tabsync.ready", actionReceiver);
		getInstance().registerListener("com.mx.garralia.tabsync.remove.finish", actionReceiver);
		getInstance().registerListener("com.mx.garralia.cloudmanager.inited", actionReceiver);
		getInstance().registerListener("com.mx.action.skin.changed", actionReceiver);
	}
}
