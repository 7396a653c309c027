/*
 * Polls a bonus server for currency earned by each registered listener, going through the
 * listeners one at a time and widening the pause between full rounds. Registering the first
 * listener starts polling by itself. requestCurrencyUpdate posts currencyRunner after one second,
 * the runner starts an UpdateTask for currentCurrencyListener, and onPostExecute either moves on
 * to the next listener at once or reschedules with a longer delay. The listener list, the current
 * listener, the handler and the timer are state shared by these steps.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.hg.framework.SupersonicCurrencyUpdateListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Updates user's account for Supersonic.
 * Periodically checks if the user has gained currency.
 */
public class SupersonicCurrencyUpdate {

	private static SupersonicCurrencyUpdate instance;

	public static SupersonicCurrencyUpdate sharedInstance() {
		if (instance == null) {
			instance = new SupersonicCurrencyUpdate();
		}
		return instance;
	}

	// Listeners for currency update
	private ArrayList<SupersonicCurrencyUpdateListener> currencyListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
	// Scheduled runner to fire time-based updates
	private Handler currencyHandler = null;
	private SupersonicCurrencyUpdateListener currentCurrencyListener = null;
	private int currencyTimer = 0;

	public void registerCurrencyUpdateListener(
			SupersonicCurrencyUpdateListener listener) {
		if (!currencyListeners.contains(listener)) {
			currencyListeners.add(listener);
		}

		// Only the step from zero listeners to one starts polling; later listeners join the
		// running round. Registering the sole listener again also lands here and restarts the
		// cycle.
		if (currencyListeners.size() == 1) {
			requestCurrencyUpdate();
		}
	}

	public void unregisterCurrencyUpdateListener(
			SupersonicCurrencyUpdateListener listener) {
		currencyListeners.remove(listener);

		if (currencyListeners.size() == 0 && currencyHandler != null) {
			currencyHandler.removeCallbacks(currencyRunner);
		}
	}

	public void requestCurrencyUpdate() {
		// The list is non-empty when this is reached through registration; a direct call with no
		// listeners throws on get(0).
		currentCurrencyListener = currencyListeners.get(0);
		final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (currencyHandler == null) {
					currencyHandler = new Handler();
				}
				currencyHandler.removeCallbacks(currencyRunner);
				currencyTimer = 0;
				// kick off the first currency update on the same thread
				currencyHandler.postDelayed(currencyRunner, 1000); // 1 second
																	// delay
			};
		});
	}

	// Runnable task that will do the updates
	private Runnable currencyRunner = new Runnable() {
		public void run() {
			if (currentCurrencyListener != null) {
				// The listener is passed as the task argument, so its identifier and app name are
				// read on the worker thread.
				new UpdateTask()
						.execute(currentCurrencyListener);

			}
		}
	};

	// smoothly increase the time span between server queries
	private int updateTimer(int timer) {
		// Same steps in seconds: 0 becomes 30, 30 becomes 60, 60 becomes 120, and anything else
		// becomes 300.
		switch (timer) {
		case 0:
			timer = 30;
			break;
		case 30:
			timer = 60;
			break;
		case 60:
			timer = 120;
			break;
		default:
			timer = 300;
			break;
		}
		return timer;
	}

	private class UpdateTask extends
			AsyncTask<SupersonicCurrencyUpdateListener, Integer, Integer> {
		@SuppressWarnings("resource")
		@Override
		protected Integer doInBackground(
				SupersonicCurrencyUpdateListener... params) {
			// Doubles as the return value on the early exits, where it is still 0.
			int mCoins = 0;

			if (params.length <= 0) {
				return mCoins;
			}
			SupersonicCurrencyUpdateListener listener = params[0];
			if (listener != null) {
				try {
					String urlString = "http://bonus.app.example/check.php?user="
							+ listener.getUserIdentifier()
							+ "&app="
							+ listener.getApplicationName();
					URL url = new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();

					InputStreamReader reader = null;
					InputStreamReader ackReader = null;
					HttpURLConnection ackUrlConnection = null;

					try {
						reader = new InputStreamReader(
								urlConnection.getInputStream());
						BufferedReader buff = new BufferedReader(reader);
						StringBuilder out = new StringBuilder();

						String line;
						do {
							line = buff.readLine();
							if (line != null) {
								out.append(line);
							}
						} while (line != null);

						String response = out.toString();
						if (response == null) {
							return mCoins;
						}

						// The expected body is "<coins>@<timestamp>"; any other number of
						// '@'-separated parts returns 0.
						String[] responseArray = response.split("@");
						if (responseArray.length != 2)
							return mCoins;

						String coinString = responseArray[0];
						String timestamp = responseArray[1];

						try {
							mCoins = Integer.parseInt(coinString);
						} catch (NumberFormatException e) {
							// ignore
						}

						if (mCoins > 0 && timestamp != null) {
							// acknowledge the transaction
							String ackString = "http://bonus.app.example/claim.php?user="
									+ listener.getUserIdentifier()
									+ "&app="
									+ listener.getApplicationName()
									+ "&issued="
									+ URLEncoder.encode(timestamp, "UTF-8");
							URL ackUrl = new URL(ackString);
							ackUrlConnection = (HttpURLConnection) ackUrl
									.openConnection();

							ackReader = new InputStreamReader(
									ackUrlConnection.getInputStream());
							BufferedReader buffAck = new BufferedReader(
									ackReader);
							out = new StringBuilder();

							do {
								line = buffAck.readLine();
								if (line != null) {
									out.append(line);
								}
							} while (line != null);

							String ackResponse = out.toString();
							if ("ok".equals(ackResponse)) {
								return mCoins;
							} else {
								Log.e("SupersonicSDK",
										"Invalid server response: "
												+ ackResponse);
								// A claim reply other than "ok" delivers 0 coins.
								return 0;
							}
						}
					} catch (Exception e) {
						Log.e("SupersonicSDK",
								"SupersonicCurrencyUpdate Error:", e);
					} finally {
						// Cleanup is null-checked and runs on every exit from the inner try.
						try {
							if (reader != null)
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
						if (ackUrlConnection != null) {
							ackUrlConnection.disconnect();
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
				} catch (IOException e) {
					Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", e);
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// If the listener was removed while the request ran, index is -1: the result is
			// dropped, and with listeners left, index + 1 = 0 moves polling on to the first of
			// them at once.
			int index = currencyListeners.indexOf(currentCurrencyListener);

			if (index >= 0) {
				currentCurrencyListener.onReceivedCurrency(result);
			}

			// all listeners were removed while the request was running
			if (currencyListeners.isEmpty()) {
				return;
			}

			// Are there other listeners left? If so, do not update the timer,
			// and ask for the next update
			if (index + 1 < currencyListeners.size()) {
				currentCurrencyListener = currencyListeners.get(index + 1);
				currencyRunner.run();
			} else {
				// otherwise, update the timer (so the next update round is
				// later chronologically)
				currentCurrencyListener = currencyListeners.get(0);
				currencyTimer = updateTimer(currencyTimer);
				// The handler exists here because the first task in any chain is only started by a
				// run that this handler posted.
				currencyHandler.removeCallbacks(currencyRunner);
				currencyHandler.postDelayed(currencyRunner,
						currencyTimer * 1000);
			}
		}
	}
}
