/*
 * Sends analytics calls to Google Analytics through one Tracker per instance. Every method except
 * resumeSession and pauseSession wraps its work in a Runnable passed to runOnUiThread. As a
 * result, mTracker and both timing maps are only read and written from inside those runnables,
 * which run on the UI thread. init must run before the other calls because they all use the
 * tracker that init creates. Timed events are kept as start timestamps (with optional parameters)
 * keyed by event ID, and endTimedEvent turns them into timing hits. Plain and parameterized events
 * become event hits, and purchases become a transaction hit plus an item hit.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.hg.android.cocos2dx.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AnalyticsBackendGoogle implements AnalyticsBackend
{
    
    private static final String BACKEND_KEY_APPLICATION_ID = "google.application.identifier";
    
    /**
     * Created inside init's runnable and set to null by dispose. Each send method uses it without
     * a null check.
     */
    private Tracker mTracker;
    private String mModuleIdentifier;
    
    /**
     * Start time in milliseconds for each open timed event, keyed by event ID. A second start with
     * the same ID overwrites the earlier time.
     */
    public HashMap<String, Long> mTimings = new HashMap<String, Long>();
    /**
     * Parameters stored by logTimedEventWithParameters, keyed by event ID. endTimedEvent removes
     * the entry together with the matching timing.
     */
    public HashMap<String, HashMap<String, String>> mTimingParameters = new HashMap<String, HashMap<String,String>>();
    
    @Override
    public void init(final String moduleIdentifier, final HashMap<String, String> backendData)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                mModuleIdentifier = moduleIdentifier;
                
                // The key is prefixed with the module identifier. For example, the module "ga"
                // reads "ga.google.application.identifier" from backendData.
                String applicationID = Utility.getStringProperty(
					mModuleIdentifier + "." + BACKEND_KEY_APPLICATION_ID, 
					backendData,
					true,
					null
				);
                
                if (applicationID == null) 
                {
                    // Thrown inside the Runnable, so it surfaces on the UI thread rather than in
                    // the caller of init, and mTracker stays null.
                    throw new RuntimeException("Google Analytics requires an application identifier. Make sure you have put the " + BACKEND_KEY_APPLICATION_ID + " key into the backend data");
                } 
                else 
                {
                	GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(Application.getInstance());
					// Verbose logging applies to the shared GoogleAnalytics instance, not only to
					// this tracker.
					if (AnalyticsManager.enableLogs) 
						googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
					mTracker = googleAnalytics.newTracker(applicationID);
                }
                
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): init()");
                    Log.i("Analytics", "    ApplicationID: " + applicationID);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
            }
        });
    }

    @Override
    public void dispose()
    {
        // Open timed events and their parameters are discarded without sending any timing hit.
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): dispose()");
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                mTracker = null;
                mTimings.clear();
                mTimingParameters.clear();
            }
        });
    }

    @Override
    public void resumeSession()
    {
    	// Only logs, and runs directly on the caller's thread instead of being posted to the UI
    	// thread.
    	if (AnalyticsManager.enableLogs) {
            Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): resumeSession()");
            Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    }

    @Override
    public void pauseSession()
    {
    	if (AnalyticsManager.enableLogs) {
            Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): pauseSession()");
            Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    }

    @Override
    public void logEvent(final String eventID)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEvent()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // The event ID is used as both category and action, and no label or value is set.
                mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventID)
                    .setAction(eventID)
                    .build());
            }
        });
    }

    @Override
    public void logEventWithValue(final String eventID, final int eventValue)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithValue()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Log.i("Analytics", "    Event Value: " + eventValue);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(eventID)
                    .setAction(eventID)
                    .setValue(eventValue)
                    .build());
            }
        });
    }

    @Override
    public void logEventWithParameters(final String eventID, final HashMap<String, String> parameters)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParameters()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                    for (Entry<String, String> entry : parameterEntries) {
                        Log.i("Analytics", "    " + entry.getKey() + " -> " + entry.getValue());
                    }
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Sends one hit per parameter: category is the event ID, action is the key, label
                // is the value. For example, {level=3, mode=hard} produces two hits, and an empty
                // map sends nothing.
                Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                for (Entry<String, String> entry : parameterEntries) {
                    mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventID)
                        .setAction(entry.getKey())
                        .setLabel(entry.getValue())
                        .build());
                }
            }
        });
    }

    @Override
    public void logEventWithParametersAndValue(final String eventID, final HashMap<String, String> parameters, final int eventValue)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logEventWithParametersAndValue()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Log.i("Analytics", "    Event Value: " + eventValue);
                    Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                    for (Entry<String, String> entry : parameterEntries) {
                        Log.i("Analytics", "    " + entry.getKey() + " -> " + entry.getValue());
                    }
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Each of the per-parameter hits carries the same value. For example, two
                // parameters with a value of 5 send two hits, each with value 5.
                Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                for (Entry<String, String> entry : parameterEntries) {
                    mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(eventID)
                        .setAction(entry.getKey())
                        .setLabel(entry.getValue())
                        .setValue(eventValue)
                        .build());
                }
            }
        });
    }
    
    @Override
    public void logTimedEvent(final String eventID)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEvent()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // Only records the start time. Nothing is sent until endTimedEvent is called with
                // the same ID.
                mTimings.put(eventID, System.currentTimeMillis());
            }
        });
    }

    @Override
    public void logTimedEventWithParameters(final String eventID, final HashMap<String, String> parameters)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): logTimedEventWithParameters()");
                    Log.i("Analytics", "    Event ID: " + eventID);
                    Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                    for (Entry<String, String> entry : parameterEntries) {
                        Log.i("Analytics", "    " + entry.getKey() + " -> " + entry.getValue());
                    }
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Stores the parameters map passed in, so endTimedEvent reads whatever that map
                // contains when it runs.
                mTimings.put(eventID, System.currentTimeMillis());
                mTimingParameters.put(eventID, parameters);
            }
        });
    }

    @Override
    public void endTimedEvent(final String eventID)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                // Both entries are removed before anything else runs, so a second endTimedEvent
                // for the same ID finds no time and only logs the warning.
                Long time = mTimings.remove(eventID);
                HashMap<String, String> parameters = mTimingParameters.remove(eventID);
                
                if (time == null) {
                    if (AnalyticsManager.enableLogs) {
                        Log.w("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
                        Log.w("Analytics", "    Event ID: " + eventID + " not found");
                    }
                } else {
                    if (AnalyticsManager.enableLogs) {
                        Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): endTimedEvent()");
                        Log.i("Analytics", "    Event ID: " + eventID);
                        // Integer division truncates the log value to whole seconds. For example,
                        // 2500 ms is shown as "2s", while the hit carries the full milliseconds.
                        Log.i("Analytics", "    Time: " + (System.currentTimeMillis() - time)/1000 + "s");
                        if (parameters != null) {
                            Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                            for (Entry<String, String> entry : parameterEntries) {
                                Log.i("Analytics", "    " + entry.getKey() + " -> " + entry.getValue());
                            }
                        }
                        Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                    }

                    // Without stored parameters, a single timing hit is sent whose category and
                    // variable are both the event ID.
                    if (parameters == null) {
                        mTracker.send(new HitBuilders.TimingBuilder()
                                .setCategory(eventID)
                                .setVariable(eventID)
                                .setValue(System.currentTimeMillis() - time)
                                .build());
                    } else {
                        // One timing hit is sent per parameter entry, with the key as variable and
                        // the value as label. Elapsed time is recomputed for each hit, so later
                        // hits can be a few milliseconds larger. An empty stored map sends no hit.
                        Set<Entry<String, String>> parameterEntries = parameters.entrySet();
                        for (Entry<String, String> entry : parameterEntries) {
                            mTracker.send(new HitBuilders.TimingBuilder()
                                    .setCategory(eventID)
                                    .setVariable(entry.getKey())
                                    .setLabel(entry.getValue())
                                    .setValue(System.currentTimeMillis() - time)
                                    .build());
                        }
                    }

                }
            }
        });
    }

    @Override
    public void enterView(final String viewName)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): enterView()");
                    Log.i("Analytics", "    View: " + viewName);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // The screen name stays set on the tracker after it is assigned, so it is reset to
                // null after the screen view is sent. Otherwise later hits from this tracker would
                // carry this view's name.
                mTracker.setScreenName(viewName);
                mTracker.send(new HitBuilders.AppViewBuilder().build());
                mTracker.setScreenName(null);
            }
        });
    }

    @Override
    public void trackEcommerceEvent(final String orderId, final String store, final double price, final String itemId, final String itemName, final String currencyCode, final int quantity)
    {
        Application.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run()
            {
                if (AnalyticsManager.enableLogs) {
                    Log.i("Analytics", "AnalyticsBackendGoogle(" + mModuleIdentifier + "): trackEcommerceEvent()");
                    Log.i("Analytics", "    OrderID: " + orderId);
                    Log.i("Analytics", "    Store: " + store);
                    Log.i("Analytics", "    Price: " + price);
                    Log.i("Analytics", "    Currency: " + currencyCode);
                    Log.i("Analytics", "    Quantity: " + quantity);
                    Log.i("Analytics", "    Item: " + itemId);
                    Log.i("Analytics", "    Name: " + itemName);
                    Log.i("Analytics", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Revenue is the total for the order: a price of 0.99 and a quantity of 3 give
                // 2.97. Tax and shipping are always sent as zero.
                Map<String, String> params = new HitBuilders.TransactionBuilder()
                    .setTransactionId(orderId)
                    .setAffiliation(store)
                    .setRevenue(price * quantity)
                    .setTax(0.0)
                    .setShipping(0.0)
                    .setCurrencyCode(currencyCode)
                    .build();
                
                mTracker.send(params);
                
                // The item hit repeats the order ID so it is linked to the transaction above, and
                // it carries the unit price rather than the total.
                params = new HitBuilders.ItemBuilder()
                    .setTransactionId(orderId)
                    .setName(itemName)
                    .setSku(itemId)
                    .setPrice(price)
                    .setCurrencyCode(currencyCode)
                    .setQuantity(quantity)
                    .build();
                
                mTracker.send(params);
            }
        });
    }
    
    //--------------------------------------------------------------------------------------------
    //  Internal Class
    //--------------------------------------------------------------------------------------------
    
    private class AnalyticsData
    {
    	public String applicationId;
        public com.google.analytics.tracking.android.Tracker tracker;
        public boolean sessionisRunning = false;
        public long sessionStarted = 0;
        public HashMap<String, Long> timings = new HashMap<String, Long>();
        public HashMap<String, HashMap<String, String>> timingParameters = new HashMap<String, HashMap<String, String>>();
    }
}
