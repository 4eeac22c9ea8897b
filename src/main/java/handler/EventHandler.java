package handler;

import event.Event;

/**
 * Handles the event types it names; EventDispatcher registers it for each of them.
 */
public interface EventHandler {

    Iterable<Class<? extends Event>> eventTypes();

    void handle(Event event);
}
