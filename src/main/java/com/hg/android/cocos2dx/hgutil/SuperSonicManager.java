/*
 * Polls a bonus server for currency earned by each registered listener and also reference-counts a
 * shared ad publisher that follows activity pause and resume. requestCurrencyUpdate resets the
 * backoff and, on the UI thread, posts mCurrencyRunner after one second. The runner starts an
 * UpdateTask for mCurrentCurrencyListener, and the task's onPostExecute delivers the coins. It
 * then either starts the next listener at once or, after the last one, posts the runner again with
 * a growing delay. The handler, the current listener and the timeout are fields shared by these
 * steps, and createPublisher and releasePublisher must be called in pairs.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Helper object for the SuperSonic SDK.
 * Periodically checks the user's account for earned SuperSonic currency.
 */
public class SuperSonicManager implements IActivityLifecycleListener {

    /**
     * Identifier for debug logs.
     */
    private static final String LOG_TAG = "SuperSonicManager";

    /**
     * Singleton instance.
     */
    private static SuperSonicManager sSharedInstance;

    /**
     * Retrieve the singleton instance.
     * @return the instance
     */
    public static SuperSonicManager sharedInstance() {
        // Created on the first call without any locking; every later call returns that same
        // object.
        if (sSharedInstance == null) {
            sSharedInstance = new SuperSonicManager();
        }
        return sSharedInstance;
    }

    /**
     * Read by UpdateTask on its background thread to decide whether to log URLs and parsed values;
     * nothing here clears it once set.
     */
    private boolean mEnableDebugLogs;

    /** Enable debug prints for this class. */
    public void enableDebugLogs() {
        mEnableDebugLogs = true;
    }

    /** Listeners to periodically update for a new currency amount. */
    private ArrayList<SuperSonicCurrencyUpdateListener> mCurrencyListeners = new ArrayList<SuperSonicCurrencyUpdateListener>();

    /** Scheduled runner to fire time-based updates for the listeners. */
    private Handler mCurrencyHandler = null;

    /** The listener that will next receive an update. */
    private SuperSonicCurrencyUpdateListener mCurrentCurrencyListener = null;

    /** The last update time-period. */
    private int mCurrencyTimeout = 0;

    /** Request to update the currency. */
    public void requestCurrencyUpdate() {
        // Needs at least one registered listener, since get(0) on an empty list throws; each
        // request restarts the round from the first registered listener.
        mCurrentCurrencyListener = mCurrencyListeners.get(0);
        Activity activity = Application.getInstance();
        // The Handler is created and posted on the UI thread so it runs there, which is also where
        // onPostExecute reuses it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mCurrencyHandler == null)
                    mCurrencyHandler = new Handler();
                // Dropping any pending run first means repeated requests restart one polling chain
                // instead of starting parallel ones.
                mCurrencyHandler.removeCallbacks(mCurrencyRunner);
                // Resetting to 0 makes the first full round end with a 30 second wait, via
                // updateTimer.
                mCurrencyTimeout = 0;
                // kick off the first currency update on the same thread
                mCurrencyHandler.postDelayed(mCurrencyRunner, 1000); // 1 second delay
            }
        });
    }

    /**
     * Register a listener to be called when this class determines a new currency
     * amount has been earned.
     * @param listener the listener
     */
    public void registerCurrencyUpdateListener(SuperSonicCurrencyUpdateListener listener) {
        // Duplicates are ignored, and registration order decides the order in which listeners are
        // queried within a round.
        if(!mCurrencyListeners.contains(listener))
            mCurrencyListeners.add(listener);
    }

    /**
     * Un-registers a currency update listener.
     * @param listener the listener
     */
    public void unregisterCurrencyUpdateListener(SuperSonicCurrencyUpdateListener listener) {
        mCurrencyListeners.remove(listener);

        // Only the scheduled run is cancelled; a task already in flight still finishes and reaches
        // onPostExecute.
        if(mCurrencyListeners.size() == 0 && mCurrencyHandler != null)
            mCurrencyHandler.removeCallbacks(mCurrencyRunner);
    }

    /** The runner that will do the updates. */
    private Runnable mCurrencyRunner = new Runnable() {
        public void run() {
            // Stays null until requestCurrencyUpdate has run, and in that case a tick does
            // nothing.
            if (mCurrentCurrencyListener != null) {
                // The user identifier and app name are read here, on the posting thread, and
                // handed to the task; the task also keeps the listener itself.
                new UpdateTask(mCurrentCurrencyListener.getUserIdentifier(),
                        mCurrentCurrencyListener.getApplicationName())
                        .execute(mCurrentCurrencyListener);
            }
        }
    };

    /**
     * Helper to smoothly increase the time span between server queries.
     */
    private int updateTimer(int timeout) {
        // Backoff in seconds: 0 becomes 30, 30 becomes 60, 60 becomes 120, and any other value,
        // 120 and 300 included, becomes 300. So after a reset, rounds end with waits of 30, 60 and
        // 120 seconds, then 300 seconds every time.
        switch (timeout) {
            case 0:
                timeout = 30;
                break;
            case 30:
                timeout = 60;
                break;
            case 60:
                timeout = 120;
                break;
            default:
                timeout = 300;
                break;
        }
        return timeout;
    }

    /**
     * Task to fetch a currency amount for one listener.
     */
    private class UpdateTask
    extends AsyncTask<SuperSonicCurrencyUpdateListener, Integer, Integer> {

        /**
         * Written by the constructor on the posting thread and read in doInBackground on the
         * worker thread.
         */
        private volatile String mUserIdentifier;
        private volatile String mApplicationName;
        /** The listener asked for: the coins the check claims go to that one. */
        private SuperSonicCurrencyUpdateListener mListener;


        public UpdateTask(String userIdentifier, String applicationName) {
            mUserIdentifier = userIdentifier;
            mApplicationName = applicationName;
            // Taken from the shared field, not from params, so the receiver of the result is fixed
            // when the task is created, even if mCurrentCurrencyListener changes later.
            mListener = mCurrentCurrencyListener;
        }

        @SuppressWarnings("resource")
        @Override
        protected Integer doInBackground(
                SuperSonicCurrencyUpdateListener... params) {
            // With no argument or a null listener the task yields 0 without any network access.
            if (params.length <= 0)
                return 0;

            if(mEnableDebugLogs) {
                Log.i(LOG_TAG, "SuperSonicManager: AsyncTask()");
                Log.i(LOG_TAG, "    Listener: " + params[0]);
            }

            SuperSonicCurrencyUpdateListener listener = params[0];
            if (listener == null)
                return 0;

            try {
                // The identifier and app name are appended to the query exactly as they are.
                String urlString =
                    "http://bonus.app.example/check.php?user="
                            + mUserIdentifier + "&app=" + mApplicationName;
                if(mEnableDebugLogs)
                    Log.i(LOG_TAG, "    Fetch URL: " + urlString);

                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStreamReader reader = null;
                InputStreamReader ackReader = null;
                HttpURLConnection ackUrlConnection = null;

                try {
                    reader = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader buff = new BufferedReader(reader);
                    StringBuilder out = new StringBuilder();

                    String line;
                    // Lines are joined with no separator, so a body spread over several lines is
                    // read as one string.
                    do {
                        line = buff.readLine();
                        if (line != null)
                            out.append(line);
                    } while (line != null);

                    String response = out.toString();
                    if (response == null)
                        return 0;

                    // The body must be "<coins>@<timestamp>". For example, "25@abc" splits into
                    // "25" and "abc". Any other count of parts returns 0, and because split drops
                    // trailing empty strings, "25@" gives one part and also returns 0.
                    String[] responseArray = response.split("@");
                    if (responseArray.length != 2)
                        return 0;

                    String coinString = responseArray[0];
                    String timestamp = responseArray[1];
                    int mCoins = 0;
                    try {
                        // A non-numeric count leaves mCoins at 0, so no claim request is made.
                        mCoins = Integer.parseInt(coinString);
                    } catch (NumberFormatException e) {
                        // ignore
                    }

                    if(mEnableDebugLogs) {
                        Log.i(LOG_TAG, "    Timestamp: " + timestamp);
                        Log.i(LOG_TAG, "    User ID: " + mUserIdentifier);
                        Log.i(LOG_TAG, "    Coins: " + mCoins);
                    }

                    // Only a positive amount is claimed; zero or a negative count skips the second
                    // request and ends with 0.
                    if (mCoins > 0 && timestamp != null) {
                        // acknowledge the transaction
                        String ackString =
                            "http://bonus.app.example/claim.php?user="
                                + mUserIdentifier + "&app=" + mApplicationName
                                + "&issued="
                                + URLEncoder.encode(timestamp, "UTF-8");
                        if(mEnableDebugLogs)
                            Log.i(LOG_TAG, "    ACK Url: " + ackString);
                        // The timestamp comes from the first response and goes back URL-encoded as
                        // the issued parameter of the claim request.
                        URL ackUrl = new URL(ackString);
                        ackUrlConnection = (HttpURLConnection) ackUrl.openConnection();

                        ackReader = new InputStreamReader(
                                ackUrlConnection.getInputStream());
                        BufferedReader buffAck = new BufferedReader(ackReader);
                        out = new StringBuilder();

                        do {
                            line = buffAck.readLine();
                            if (line != null)
                                out.append(line);
                        } while (line != null);

                        String ackResponse = out.toString();
                        // Coins are returned only when the joined claim reply is exactly "ok"; any
                        // other reply is logged and the task yields 0.
                        if ("ok".equals(ackResponse)) {
                            return mCoins;
                        } else {
                            Log.e("SupersonicSDK",
                                    "Invalid server response: " + ackResponse);
                        }
                    }
                } catch (Exception e) {
                    Log.e("SupersonicSDK",
                            "SupersonicCurrencyUpdate Error:", e);
                } finally {
                    // This cleanup runs on every exit from the inner try, including the early
                    // returns above.
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        if (ackReader != null)
                            ackReader.close();
                    } catch (Exception e) {
                        // ignore
                    }
                    urlConnection.disconnect();
                    if (ackUrlConnection != null)
                        ackUrlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
            } catch (IOException e) {
                Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
            }

            // Reached after any logged failure or a refused claim.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, the same thread that owns mCurrencyHandler and posts the
            // runner.
            super.onPostExecute(result);

            // The coins go to the listener asked for, even one unregistered meanwhile; the next
            // update then goes to the first listener (index -1 + 1).
            mListener.onReceivedCurrency(result);
            // The position is looked up again because the list may have changed while the task
            // ran.
            int index = mCurrencyListeners.indexOf(mListener);
            if (!mCurrencyListeners.isEmpty()) {

                // The next listener is queried immediately: run() executes synchronously here and
                // starts a new task. With three listeners, indices 0, 1 and 2 are queried back to
                // back, and only index 2 reaches the else branch.
                if (index + 1 < mCurrencyListeners.size()) {
                    mCurrentCurrencyListener =
                        mCurrencyListeners.get(index + 1);
                    mCurrencyRunner.run();
                } else {
                    mCurrentCurrencyListener = mCurrencyListeners.get(0);
                    mCurrencyTimeout = updateTimer(mCurrencyTimeout);
                    // mCurrencyHandler is set by now, since tasks are only started through
                    // mCurrencyRunner, which is first posted by that handler.
                    mCurrencyHandler.removeCallbacks(mCurrencyRunner);
                    mCurrencyHandler.postDelayed(mCurrencyRunner,
                            mCurrencyTimeout * 1000);
                }
            }
        }

    }

    /** SupersonicSDK third party publisher agent instance. */
    private SSAPublisher mAdAgent;

    /**
     * Number of createPublisher calls not yet matched by releasePublisher.
     */
    private int mRetainCount;

    /** Provide access to SuperSonic's Ad Agent. */
    public SSAPublisher createPublisher() {
        // Only the first creation builds the agent and subscribes this object to activity
        // lifecycle events.
        if(mAdAgent == null) {
            mAdAgent = SSAFactory.getPublisherInstance(Application.getInstance());
            PluginRegistry.registerActivityLifecycleListener(this);
        }
        mRetainCount++;
        return mAdAgent;
    }

    /** Release the reference. */
    public void releasePublisher() {
        mRetainCount--;
        // Extra releases are clamped at 0, so a later createPublisher starts the count again at 1
        // and rebuilds the agent.
        if(mRetainCount <= 0) {
            mRetainCount = 0;
            if(mAdAgent != null) {
                mAdAgent.release(Application.getInstance());
                mAdAgent = null;
                PluginRegistry.unregisterActivityLifecycleListener(this);
            }
        }
    }


    @Override
    public void onCreate() {}

    @Override
    public void onStart() {}

    @Override
    public void onRestart() {}

    @Override
    public void onResume() {
        // Resume and pause are passed on only while a publisher exists; the other lifecycle
        // callbacks do nothing.
        if(mAdAgent != null)
            mAdAgent.onResume(Application.getInstance());
    }

    @Override
    public void onPause() {
        if(mAdAgent != null)
            mAdAgent.onPause(Application.getInstance());
    }

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}
}
