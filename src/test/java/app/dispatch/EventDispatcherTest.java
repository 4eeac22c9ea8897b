/*
 * Tests EventDispatcher's routing. A handler is registered under each class its eventTypes
 * returns, and dispatch looks up only the event's exact class, so a subclass event reaches no
 * handler.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import event.Event;
import handler.EventHandler;

public class EventDispatcherTest {
    static class Saved implements Event {}
    static class Deleted implements Event {}
    static class SavedAgain extends Saved {}

    /**
     * Records every event it is handed, in order, and reports the class list it was built with as
     * its event types.
     */
    static class Recording implements EventHandler {
        final List<Event> handled = new ArrayList<>();
        final List<Class<? extends Event>> types;
        Recording(List<Class<? extends Event>> types) { this.types = types; }
        @Override public Iterable<Class<? extends Event>> eventTypes() { return types; }
        @Override public void handle(Event event) { handled.add(event); }
    }

    /** An event goes to the handler registered for its class, for each class the handler names. */
    @Test
    public void eventReachesItsHandler() {
        EventDispatcher dispatcher = new EventDispatcher();
        Recording handler = new Recording(Arrays.asList(Saved.class, Deleted.class));
        dispatcher.register(handler);
        Saved saved = new Saved();
        Deleted deleted = new Deleted();
        dispatcher.dispatch(saved);
        dispatcher.dispatch(deleted);
        assertEquals(Arrays.asList(saved, deleted), handler.handled);
    }

    /** No handler for the exact class (a subclass included): dropped; a later handler for a class replaces the first. */
    @Test
    public void unhandledEventsDroppedAndLaterHandlerWins() {
        EventDispatcher dispatcher = new EventDispatcher();
        // Sent before any handler is registered, so it is dropped; the test also needs this call
        // not to throw.
        dispatcher.dispatch(new Saved());
        Recording first = new Recording(Arrays.asList(Saved.class, Deleted.class));
        Recording second = new Recording(Arrays.asList(Saved.class));
        dispatcher.register(first);
        // second also names Saved, so from here on Saved maps to second while Deleted stays with
        // first.
        dispatcher.register(second);
        Saved saved = new Saved();
        Deleted deleted = new Deleted();
        // SavedAgain extends Saved but has no entry of its own, so neither handler receives it.
        dispatcher.dispatch(new SavedAgain());
        dispatcher.dispatch(saved);
        dispatcher.dispatch(deleted);
        // first keeps only Deleted: the early Saved, the SavedAgain and the later saved all miss
        // it.
        assertEquals(Arrays.asList(deleted), first.handled);
        assertEquals(Arrays.asList(saved), second.handled);
    }
}
