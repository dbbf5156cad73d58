package us.nortera.android.sdk.exception;

/**
 * A request the die cannot serve.
 */
public class DieException extends Exception {
    public DieException(String message) {
        super(message);
    }
}
