package app.analytics;

import android.os.Bundle;

import app.service.AnalyticsService;

/**
 * Event sink that writes every event to the analytics service.
 */
public class AnalyticsEventLogger implements EventSink {

	/**
	 * Source name passed with each event
	 */
	private static final String APP_LOG_SOURCE = "clx";

	/**
	 * The destination writer
	 */
	private final AnalyticsService analyticsService;

	/**
	 * Initializes a new Analytics Event Logger
	 * @param analyticsService The analytics service.
	 */
	public AnalyticsEventLogger(AnalyticsService analyticsService) {
		this.analyticsService = analyticsService;
	}

	/**
	 * Writes the event name and parameters to the analytics service.
	 * @param eventName The name of the event.
	 * @param params Parameters of the event.
	 */
	@Override
	public void send(String eventName, Bundle params) {
		// Every event goes out under the same fixed source name; name and bundle are passed on as
		// given.
		analyticsService.logEvent(APP_LOG_SOURCE, eventName, params);
	}
}
