package app.bridge;

import java.util.ArrayList;

/**
 * Turns a Throwable into the error reply Dart reads: [code, message, details], always three
 * elements.
 */
public final class ErrorMapper {
    private ErrorMapper() {
    }

    /**
     * Code is the simple class name, message its toString() and details its cause as a String, or
     * null without one.
     */
    public static ArrayList<Object> wrapError(Throwable error) {
        ArrayList<Object> wrapped = new ArrayList<>(3);
        wrapped.add(error.getClass().getSimpleName());
        wrapped.add(error.toString());
        wrapped.add(error.getCause() == null ? null : error.getCause().toString());
        return wrapped;
    }
}
