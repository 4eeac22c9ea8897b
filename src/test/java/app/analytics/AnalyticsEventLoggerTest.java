/*
 * Checks that AnalyticsEventLogger, used through the EventSink interface, forwards each event to
 * an AnalyticsService.Recorder. Robolectric supplies a working Bundle in this JVM test.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.service.AnalyticsService;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventLoggerTest {

    /** An event sent through the sink reaches the analytics service under the "clx" origin with its parameters. */
    @Test
    public void sentEventReachesService() {
        AnalyticsService.Recorder service = new AnalyticsService.Recorder();
        EventSink sink = new AnalyticsEventLogger(service);
        Bundle params = new Bundle();
        params.putString("plant", "Tomato");
        sink.send("planting_added", params);
        // The origin and a slash prefix the name, so planting_added becomes clx/planting_added.
        assertEquals(Arrays.asList("clx/planting_added"), service.events);
        // assertSame requires the very same Bundle instance to be passed on.
        assertSame(params, service.params.get(0));
    }
}
