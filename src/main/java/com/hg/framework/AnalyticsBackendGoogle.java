/*
 * Forwards the framework's analytics calls to a Google Analytics Tracker: plain events, events
 * with category, action, label and numeric value, screen views, timed events and e-commerce
 * purchases each become one or two tracker hits. The constructor reads and validates
 * configuration. init creates the tracker and registers for activity lifecycle callbacks, and
 * dispose unregisters and drops the tracker, so tracking calls are valid only between init and
 * dispose. Timed events take two steps: a start call records the current time in shared maps keyed
 * by event name, and endTimedEvent removes that entry and sends the elapsed milliseconds as a
 * timing hit. The lifecycle callbacks only relay activity start and stop to Google Analytics.
 */
package com.hg.framework;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsBackendGoogle implements AnalyticsBackend, IActivityLifecycleListener
{
	/**
	 * Keys looked up in the properties map given to the constructor; debug logging defaults to off
	 * and the application identifier has no default.
	 */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "google.debug.logs";
	private static final String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";

	private final String mModuleIdentifier;
	private final boolean mEnableDebugLogs;
	
	private final String mApplicationIdentifier;
	
	/**
	 * Created in init and set to null in dispose; every hit is sent through it, so tracking
	 * methods may be called only between those two calls.
	 */
	private Tracker mTracker;
	
	/** Timings for tracking timed events. */
	public HashMap<String, Long> mTimings = new HashMap<String, Long>();
	/** Parameters for tracking timed event. */
	public HashMap<String, EventParameters> mTimingParameters = new HashMap<String, EventParameters>();

	/**
	 * Holds the action and label stored by logTimedEventWithParameters until endTimedEvent turns
	 * them into the timing variable and label.
	 */
	private static class EventParameters
	{
		public String eventAction;
		public String eventLabel;

		public EventParameters(String action, String label)
		{
			this.eventAction = action;
			this.eventLabel = label;
		}
	}

	// --- Constructor, Dispose / Initialization methods ---

	public AnalyticsBackendGoogle(String moduleIdentifier, HashMap<String, String> properties)
	{
		mModuleIdentifier = moduleIdentifier;
		// When enabled, each public method logs its arguments and the calling thread before
		// acting.
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		// A missing identifier leaves null and makes the constructor log an error and throw
		// IllegalArgumentException, so no instance exists without one.
		mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_ID, properties, null);

		// Check for errors
		if(mApplicationIdentifier == null)
		{
			StringBuffer errorString = new StringBuffer();
			errorString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): ctor()\n");
			errorString.append("    ERROR creating the plugin");

			if(mApplicationIdentifier == null)
				errorString.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_ID).append("to set a valid identifier");

			FrameworkWrapper.logError(errorString.toString());
			throw new IllegalArgumentException("Failed to create AnalyticsBackend-Google module: " + mModuleIdentifier);	
		}
	}

	@Override
	public void dispose()
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): dispose()\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Undoes the registration made in init, so onStart and onStop no longer reach a disposed
		// backend.
		PluginRegistry.unregisterActivityLifecycleListener(this);

		mTracker = null;

		// Pending timed events are dropped without being sent.
		mTimings.clear();
		mTimingParameters.clear();
	}
	
	@Override
	public void endTimedEvent(String event)
	{
		// Both entries are removed before anything else, so a second end call for the same event
		// finds no start time and sends nothing.
		Long startTime = mTimings.remove(event);
		EventParameters params = mTimingParameters.remove(event);

		// An event that was never started, or was already ended, only produces a debug log and no
		// hit.
		if(startTime == null)
		{
			// Not an error: the event may never have been started
			if(mEnableDebugLogs)
			{
				StringBuffer debugString = new StringBuffer();
				debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): endTimedEvent()\n");
				debugString.append("    Event ID: ").append(event).append("\n");
				debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(debugString.toString());
			}
		}
		else
		{
			if(mEnableDebugLogs)
			{
				StringBuffer debugString = new StringBuffer();
				debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): endTimedEvent()\n");
				debugString.append("    Event ID: ").append(event).append("\n");
				if(params != null)
				{
					debugString.append("    Event Action: ").append(params.eventAction).append("\n");
					debugString.append("    Event Label: ").append(params.eventLabel).append("\n");
				}
				// Whole seconds for the log only, by integer division: 2500 ms elapsed shows as
				// 2s, while the hit carries the full milliseconds.
				debugString.append("    Time: ").append((System.currentTimeMillis() - startTime) / 1000).append("s\n");
				debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(debugString.toString());
			}

			// Events started with logTimedEvent have no parameters, so the event name serves as
			// both category and variable. Otherwise the stored pair fills variable and label:
			// logTimedEventWithParameters("level", "boss", "3") followed by endTimedEvent("level")
			// sends category level, variable boss, label 3.
			if(params == null)
			{
				mTracker.send(new HitBuilders.TimingBuilder()
					.setCategory(event)
					.setVariable(event)
					.setValue(System.currentTimeMillis() - startTime)
					.build());
			}
			else
			{
				mTracker.send(new HitBuilders.TimingBuilder()
					.setCategory(event)
					.setVariable(params.eventAction)
					.setLabel(params.eventLabel)
					.setValue(System.currentTimeMillis() - startTime)
					.build());
			}
		}
	}

	@Override
	public void enterView(String view)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): enterView()\n");
			debugString.append("    View: ").append(view).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
		
		// The screen name is set only for this hit and cleared afterwards, so later hits from the
		// shared tracker are not tagged with this screen.
		mTracker.setScreenName(view);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		mTracker.setScreenName(null);
	}
	
	@Override
	public void init()
	{
		// Initialize Google Analytics
		GoogleAnalytics ga = GoogleAnalytics.getInstance(FrameworkWrapper.getActivity());
        // Automatic activity reporting is switched on, and the current activity is reported as
        // started right away, because onStart only arrives for starts after the listener is
        // registered below.
        mTracker = ga.newTracker(mApplicationIdentifier);
		mTracker.enableAutoActivityTracking(true);
		ga.enableAutoActivityReports(FrameworkWrapper.getActivity().getApplication());
		ga.reportActivityStart(FrameworkWrapper.getActivity());
		PluginRegistry.registerActivityLifecycleListener(this);

		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): init()\n");
			debugString.append("    ApplicationID: ").append(mApplicationIdentifier).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
	}
	
	// --- Tracking methods ---

	@Override
	public void logEvent(String event)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logEvent()\n");
			debugString.append("    Event ID: ").append(event).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Without separate parameters the event name fills both category and action.
		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(event)
			.setAction(event)
			.build());
	}

	@Override
	public void logEventWithParameters(String action, String label, final String value)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logEventWithParameters()\n");
			debugString.append("    Event Category: ").append(action).append("\n");
			debugString.append("    Event Action: ").append(label).append("\n");
			debugString.append("    Event Label: ").append(value).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
		
		// The arguments shift one place: action becomes the category, label the action and value
		// the label, matching the debug log's headings.
		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(action)
			.setAction(label)
			.setLabel(value)
			.build());
	}

	@Override
	public void logEventWithParametersAndValue(String action, String label, final String value, final int extra)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logEventWithParametersAndValue()\n");
			debugString.append("    Event Category: ").append(action).append("\n");
			debugString.append("    Event Action: ").append(label).append("\n");
			debugString.append("    Event Label: ").append(value).append("\n");
			debugString.append("    Event Value: ").append(extra).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Same mapping as logEventWithParameters, with extra added as the event's integer value.
		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(action)
			.setAction(label)
			.setLabel(value)
			.setValue(extra)
			.build());
	}

	@Override
	public void logEventWithValue(String event, final int extra)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logEventWithValue()\n");
			debugString.append("    Event ID: ").append(event).append("\n");
			debugString.append("    Event Value: ").append(extra).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(event)
			.setAction(event)
			.setValue(extra)
			.build());
	}

	@Override
	public void logTimedEvent(String event)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logTimedEvent()\n");
			debugString.append("    Event ID: ").append(event).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Only records the start time in milliseconds; nothing is sent until endTimedEvent. A
		// second call for the same event restarts the clock.
		mTimings.put(event, System.currentTimeMillis());
	}

	@Override
	public void logTimedEventWithParameters(String action, String label, final String value)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): logTimedEventWithParameters()\n");
			debugString.append("    Event Category: ").append(action).append("\n");
			debugString.append("    Event Action: ").append(label).append("\n");
			debugString.append("    Event Label: ").append(value).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// The action is the map key, so endTimedEvent must receive the same action string; label
		// and value are kept as the later timing variable and label.
		mTimings.put(action, System.currentTimeMillis());
		mTimingParameters.put(action, new EventParameters(label, value));
	}

	@Override
	public void onCreate()
	{
		// Not interested in
	}
	
	@Override
	public void onDestroy()
	{
		// Not interested in
	}
	
	@Override
	public void onPause()
	{
		// Not interested in
	}
	
	@Override
	public void onRestart()
	{
		// Not interested in
	}
	
	@Override
	public void onResume()
	{
		// Not interested in
	}
	
	@Override
	public void onStart()
	{
		Activity mainActivity = FrameworkWrapper.getActivity();
		// Relays the activity start to Google Analytics; it arrives through the listener
		// registered in init.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity);
	}
	
	@Override
	public void onStop()
	{
		Activity mainActivity = FrameworkWrapper.getActivity();
		// Counterpart of onStart, reporting the stop for the same activity.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity);
	}
	
	@Override
	public void trackEcommerceEvent(String orderID, String store, double price, String sku, String name, String currencyCode, int quantity)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("AnalyticsBackendGoogle(").append(mModuleIdentifier).append("): trackEcommerceEvent()\n");
			debugString.append("    OrderID: ").append(orderID).append("\n");
			debugString.append("    Store: ").append(store).append("\n");
			debugString.append("    Price: ").append(price).append("\n");
			debugString.append("    Currency: ").append(currencyCode).append("\n");
			debugString.append("    Quantity: ").append(quantity).append("\n");
			debugString.append("    Item: ").append(sku).append("\n");
			debugString.append("    Name: ").append(name).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Sends the order as a transaction hit whose revenue is unit price times quantity, with
		// tax and shipping set to zero: price 0.99 and quantity 3 give revenue of about 2.97.
		Map<String, String> transaction = new HitBuilders.TransactionBuilder()
			.setTransactionId(orderID)
			.setAffiliation(store)
			.setRevenue(price * quantity)
			.setTax(0)
			.setShipping(0)
			.setCurrencyCode(currencyCode)
			.build();
		mTracker.send(transaction);

		// A second hit describes the item under the same transaction id; here price is the unit
		// price, not the total.
		Map<String, String> item = new HitBuilders.ItemBuilder()
			.setTransactionId(orderID)
			.setName(name)
			.setSku(sku)
			.setPrice(price)
			.setCurrencyCode(currencyCode)
			.setQuantity(quantity)
			.build();
		mTracker.send(item);
	}
}
