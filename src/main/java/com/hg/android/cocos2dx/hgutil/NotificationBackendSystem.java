/*
 * Schedules local notifications with AlarmManager and shows them when the alarm fires.
 * queueNotification packs the title, text, icon name, sound name, launch activity and module id
 * into a broadcast Intent aimed back at this class. That Intent is keyed by the hash of the text,
 * and the key is recorded in the activity's private preferences under "alarm" as a list of
 * ';'-terminated ids. When the broadcast arrives, onReceive builds the system notification and
 * removes the key from that list. removeAllNotifications cancels every shown notification and
 * every listed alarm, then empties the list. The receiver reads everything it needs from the
 * Intent extras rather than from fields set by init.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import java.util.Calendar;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotificationBackendSystem extends BroadcastReceiver implements NotificationBackend {

	public static final String ACTION_SHOW_NOTIFICATION = "com.hg.android.cocos2dx.hgext.SHOW_SYSTEM_NOTIFICATION";
	public static final String ACTION_REMOVE_NOTIFICATION = "com.hg.android.cocos2dx.hgext.HIDE_SYSTEM_NOTIFICATION";

	public static final String EXTRA_TITLE = "com.hg.android.cocos2dx.hgext.NOTI_TITLE";
	public static final String EXTRA_TEXT = "com.hg.android.cocos2dx.hgext.NOTI_TEXT";
	public static final String EXTRA_SOUNDNAME = "com.hg.android.cocos2dx.hgext.NOTI_SOUNDNAME";
	public static final String EXTRA_ICON = "com.hg.android.cocos2dx.hgext.NOTI_ICON";
	public static final String EXTRA_MODULE_ID = "com.hg.android.cocos2dx.hgext.NOTI_MODULE";
	public static final String EXTRA_NOTIFICATION_ID = "com.hg.android.cocos2dx.hgext.NOTI_IDENTIFIER";
	public static final String EXTRA_ACTIVITY_NAME = "com.hg.android.cocos2dx.hgext.NOTI_ACTIVITYNAME";

	public static final String BACKEND_KEY_ICON_ID = "icon";

	/**
	 * Name of a drawable resource for the notification icon; null makes buildSystemNotification
	 * fall back to the application icon.
	 */
	private String iconId = null;
	private String moduleIdentifier;

	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): init()");
		this.moduleIdentifier = moduleIdentifier;
		// Looks up the key "<moduleIdentifier>.icon" in backendData, with null as the default when
		// it is absent.
		this.iconId = Utility.getStringProperty(moduleIdentifier + ".icon", backendData, true, null);
	}

	@Override
	public void dispose() {
		if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): dispose()");
	}

	@Override
	public void queueNotification(int delayInSeconds, String title, String text, String soundname, boolean displayBadge) {
		if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): queueNotification()");
		// Trigger time is wall-clock now plus the delay, e.g. a delay of 3600 fires one hour
		// later; RTC_WAKEUP wakes the device for it.
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delayInSeconds);
        Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        String activityName = Application.getInstance().getComponentName().flattenToString();
        // The text's hash is both the PendingIntent request code and the notification id, and null
        // text gives 0. Queuing the same text twice reuses one PendingIntent: FLAG_UPDATE_CURRENT
        // refreshes its extras, and AlarmManager.set replaces the earlier alarm for it.
        int hashCode = 0;
        if(text!=null) hashCode = text.hashCode();
		Intent intent = new Intent(activity.getApplicationContext(), NotificationBackendSystem.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TEXT, text);
		intent.putExtra(EXTRA_ICON, this.iconId);
		intent.putExtra(EXTRA_SOUNDNAME, soundname);
		intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
		intent.putExtra(EXTRA_MODULE_ID, this.moduleIdentifier);
		intent.putExtra(EXTRA_NOTIFICATION_ID, hashCode);
		intent.setAction(ACTION_SHOW_NOTIFICATION);
		// The request code is what tells these PendingIntents apart, because Intent extras take no
		// part in PendingIntent matching.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), hashCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// add to list of pending alarms
		String alarmEntry = hashCode+";";
		Activity a = Application.getInstance();
		SharedPreferences sharedPref = a.getPreferences(Context.MODE_PRIVATE);
		String pendingAlarms = sharedPref.getString("alarm", "");
		// This keeps a re-queued id from being appended twice. The leading ";" matches whole ids only.
		if(!(";"+pendingAlarms).contains(";"+alarmEntry)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("alarm", pendingAlarms+alarmEntry);
			editor.commit();
		}
		// set alarm
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	}

	@Override
	public void removeAllNotifications() {
		if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): removeAllNotifications("+moduleIdentifier+")");
		Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
		android.app.NotificationManager notiMan = (android.app.NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notiMan.cancelAll();
		Activity a = Application.getInstance();
		SharedPreferences sharedPref = a.getPreferences(Context.MODE_PRIVATE);
		String pendingAlarms = sharedPref.getString("alarm", "");
		// Each entry ends in ';', so split drops the trailing empty piece. An empty list still
		// yields one empty string, which fails parsing and is only logged.
		String alarms[] = pendingAlarms.split(";");
		for(int i = 0; i < alarms.length; i++) {
			try {
				Integer hashCode = Integer.parseInt(alarms[i]);
				// Same component and action as in queueNotification, so with the stored request
				// code this matches the scheduled PendingIntent even though it carries no extras.
				Intent intent = new Intent(activity.getApplicationContext(), NotificationBackendSystem.class);
				intent.setAction(ACTION_SHOW_NOTIFICATION);
				PendingIntent alarmIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), hashCode, intent, 0);
				AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
				am.cancel(alarmIntent);
			} catch (NumberFormatException e) {
				Log.e("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): Invalid alarm identifier: "+alarms[i]);
			}
		}
		// The list is cleared even when some entries could not be parsed.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("alarm", "");
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): onReceive("+(intent==null?"null":intent.getAction())+")");
		if(NotificationBackendSystem.ACTION_REMOVE_NOTIFICATION.equals(intent.getAction())) {
			if(NotificationManager.enableLogs) Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): remove system notification");
			removeSystemNotification(context);
		} else if(NotificationBackendSystem.ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
			if(NotificationManager.enableLogs) {
				Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"): Build System Notification: "+intent.getStringExtra(EXTRA_TITLE));
				Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"):    Icon:  "+intent.getStringExtra(EXTRA_ICON));
				Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"):    Sound: "+intent.getStringExtra(EXTRA_SOUNDNAME));
				Log.i("NotificationManager", "NotificationBackendSystem("+moduleIdentifier+"):    "+intent.getStringExtra(EXTRA_TEXT));
			}
			String text = intent.getStringExtra(EXTRA_TEXT);
			String title = intent.getStringExtra(EXTRA_TITLE);
			String icon = intent.getStringExtra(EXTRA_ICON);
			String soundname = intent.getStringExtra(EXTRA_SOUNDNAME);
			String activityname = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
			String modulename = intent.getStringExtra(EXTRA_MODULE_ID);
			int identifier = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
			// A notification is built only when both title and text are present, but the id is
			// still removed from the pending list below.
			if(null != text && null != title) {
				this.buildSystemNotification(context, modulename, identifier, title, text, icon, soundname, activityname);
			}

			Activity a = Application.getInstance();
			// Application.getInstance() may return null when the broadcast arrives. In that case
			// the pending list is left unchanged and the id stays until removeAllNotifications
			// clears it.
			if(a!=null) {
				String alarmEntry = identifier+";";
				SharedPreferences sharedPref = a.getPreferences(Context.MODE_PRIVATE);
				String pendingAlarms = sharedPref.getString("alarm", "");
				if((";"+pendingAlarms).contains(";"+alarmEntry)) {
					// Example: pending "12;7;" and identifier 7 gives ";12;7;" with ";7;" replaced
					// by ";" giving ";12;", and substring(1) leaves "12;".
					pendingAlarms = (";"+pendingAlarms).replace(";"+alarmEntry, ";").substring(1);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("alarm", pendingAlarms);
					editor.commit();
				}
			}
		}
	}

	private void removeSystemNotification(Context context) {
		android.app.NotificationManager notiMan = (android.app.NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notiMan.cancelAll();
	}

	private void buildSystemNotification(Context context, String moduleIdentifier, int notificationIdentifier, String title, String text, String icon, String soundname, String activityname) {
		Context applicationContext = context.getApplicationContext();

		android.app.NotificationManager notiMan = (android.app.NotificationManager)applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		
		int iconId = 0;
		// getIdentifier returns 0 when no drawable has that name, which triggers the
		// application-icon fallback on the next line.
		if(icon!=null) iconId = applicationContext.getResources().getIdentifier(icon, "drawable", applicationContext.getPackageName());
		if(iconId==0) iconId = applicationContext.getApplicationInfo().icon;
		
		Notification sysNot = new Notification(iconId, text, when);
		sysNot.flags |= Notification.FLAG_AUTO_CANCEL;

		// A custom sound is read from res/raw by name. Assigning DEFAULT_LIGHTS replaces the
		// defaults, so the system sound is not added on top of it.
		if(soundname!=null && !soundname.equals("")) {
			try {
				sysNot.sound = Uri.parse("android.resource://"+applicationContext.getPackageName()+"/raw/"+soundname);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			sysNot.defaults = Notification.DEFAULT_LIGHTS;
		} else {
			sysNot.defaults |= Notification.DEFAULT_SOUND;
		}
		// The PendingIntent to launch our activity if the user selects this notification
		Intent notIntent = new Intent(Intent.ACTION_MAIN);
		// activityname is the flattened ComponentName stored by queueNotification; unflattening it
		// makes this an explicit launch of that activity.
		notIntent.setComponent(ComponentName.unflattenFromString(activityname));
		notIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every notification uses request code 0 and the same launch Intent, so they all share one
		// content PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notIntent, 0);
		sysNot.setLatestEventInfo(applicationContext, title, text, contentIntent);

		// A notification with an id already on screen, meaning the same text, replaces it instead
		// of adding a second one.
		notiMan.notify(notificationIdentifier, sysNot);
	}
}
