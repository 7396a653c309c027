/*
 * Declares a notification backend: schedule one notification after a delay in seconds with title,
 * text, sound name and badge flag, or remove all of them.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A local notification backend. NotificationManager builds it by class name with the no-argument
 * constructor and routes the calls of its module identifier to it.
 */
public interface NotificationBackend {

	public void init(String moduleIdentifier, HashMap<String, String> backendData);

	public void dispose();

	public void queueNotification(int delayInSeconds, String title, String text, String soundname, boolean displayBadge);

	public void removeAllNotifications();
}
