// Stand-in for the analytics connector (not served): events go to the log and are kept in order.
package app.service;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public interface AnalyticsService {

	void logEvent(String origin, String name, Bundle params);

	/**
	 * Writes each event to the log and keeps it, as "origin/name" with its parameters.
	 */
	class Recorder implements AnalyticsService {

		private static final String TAG = "AnalyticsService";

		public final List<String> events = new ArrayList<>();

		public final List<Bundle> params = new ArrayList<>();

		@Override
		public synchronized void logEvent(String origin, String name, Bundle params) {
			events.add(origin + "/" + name);
			this.params.add(params);
			Log.i(TAG, origin + "/" + name + " " + params);
		}
	}
}
