package app.analytics;

import android.os.Bundle;

/**
 * Receives named events with their parameters.
 */
public interface EventSink {
	void send(String eventName, Bundle params);
}
