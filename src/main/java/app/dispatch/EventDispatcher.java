/*
 * Routes each event to one handler chosen by the event's exact runtime class; events with no
 * registered handler are ignored.
 */
package app.dispatch;

import event.Event;
import handler.EventHandler;

import java.util.HashMap;
import java.util.Map;

public class EventDispatcher {

    private final Map<Class<? extends Event>, EventHandler> handlers = new HashMap<>(32);

    public void register(EventHandler handler) {
        for (Class type : handler.eventTypes()) {
            // A later registration for the same type replaces the earlier handler.
            handlers.put(type, handler);
        }
    }

    public void dispatch(Event event) {
        EventHandler handler = handlers.get(event.getClass());
        if (handler != null) {
            handler.handle(event);
        }
    }
}
