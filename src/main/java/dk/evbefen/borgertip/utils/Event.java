/*
 * Repeat deliveries of the same wrapper get null, so an observer that sees it again does nothing.
 */
package dk.evbefen.borgertip.utils;

/**
 * Wraps a value that is consumed once: the first getContentIfNotHandled() returns it, later calls
 * return null. Java, so Kotlin callers may also read it as the property contentIfNotHandled.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        // The flag is set even when content is null, so a caller cannot tell a consumed event from
        // one that carried null.
        hasBeenHandled = true;
        return content;
    }
}
