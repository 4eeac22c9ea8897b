/*
 * Receives a named event together with its parameter bundle.
 */
package app.analytics;

import android.os.Bundle;

public interface EventListener {
	void onEvent(String eventName, Bundle params);
}
