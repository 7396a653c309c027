/*
 * Schedules local notifications through NotificationBackendSystem and checks both sides with
 * Robolectric shadows: the alarms queued in AlarmManager, and the notifications posted once
 * fireAlarms triggers them. Keys given to init go into the settings map unprefixed, so tests pass
 * full keys such as "noti.icon". queueNotification takes a delay in seconds, a title, a text, an
 * optional sound name and a final flag that every test passes as false.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.GameTestCase;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationManagerTest extends GameTestCase {

	@After
	public void dispose() {
		NotificationManager.dispose("noti");
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private List<Notification> posted() {
		return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void init(String... keysAndValues) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			data.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		NotificationManager.init("com.hg.android.cocos2dx.hgutil.NotificationBackendSystem", "noti", data);
	}

	private void fireAlarms() {
		// Fires every scheduled alarm at once, whatever its trigger time, so no test has to wait
		// out the queued delay.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarms().fireAlarm(alarm);
		}
		idle();
	}

	@Test
	public void aQueuedNotificationIsPostedWhenItsTimeComes() {
		init();
		// The trigger time must lie 60000 ms after some moment between the readings taken before
		// and after the call. For example, a reading of 5000 before the call gives a trigger of at
		// least 65000.
		long before = System.currentTimeMillis();
		NotificationManager.queueNotification("noti", 60, "Come back", "Your farm misses you", null, false);
		long trigger = alarms().peekNextScheduledAlarm().triggerAtTime;
		assertTrue(trigger >= before + 60000 && trigger <= System.currentTimeMillis() + 60000);
		// Nothing is posted until the alarm fires.
		assertEquals(0, posted().size());

		fireAlarms();
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your farm misses you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.icon);
		// With no sound name, the default sound flag is set.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the Application activity.
		assertEquals(Application.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void removingAllNotificationsCancelsWhatWasQueued() {
		init();
		NotificationManager.queueNotification("noti", 60, "One", "first", null, false);
		NotificationManager.queueNotification("noti", 120, "Two", "second", null, false);
		assertEquals(2, alarms().getScheduledAlarms().size());

		// Removal cancels the pending alarms themselves, so firing afterwards posts nothing.
		NotificationManager.removeAllNotifications("noti");
		assertEquals(0, alarms().getScheduledAlarms().size());
		fireAlarms();
		assertEquals(0, posted().size());
	}

	@Test
	public void queueingTheSameTextAgainReplacesTheEarlierNotification() {
		init();
		NotificationManager.queueNotification("noti", 60, "Old", "same text", null, false);
		// The second call has the same text, so it replaces the first: one alarm remains, and it
		// carries the newer title.
		NotificationManager.queueNotification("noti", 90, "New", "same text", null, false);
		assertEquals(1, alarms().getScheduledAlarms().size());
		fireAlarms();
		assertEquals(1, posted().size());
		assertEquals("New", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void aConfiguredIconAndSoundAreUsed() {
		// The icon is given as a drawable resource name and resolves to
		// R.drawable.moregames_play_button.
		init("noti.icon", "moregames_play_button");
		NotificationManager.queueNotification("noti", 1, "Title", "Text", "ding", false);
		fireAlarms();
		Notification n = posted().get(0);
		assertEquals(R.drawable.moregames_play_button, n.icon);
		// A sound name becomes an android.resource URI into the package's raw resources. defaults
		// then hold only DEFAULT_LIGHTS, without the default sound.
		assertEquals(Uri.parse("android.resource://com.hg.android.cocos2dx/raw/ding"), n.sound);
		assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
	}
}
