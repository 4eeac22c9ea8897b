package event;

/**
 * Base type of the events that EventDispatcher routes to handlers by their exact class.
 */
public interface Event {
}
