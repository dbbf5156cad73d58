package us.nortera.android.sdk.exception;

/**
 * An argument outside what the die accepts.
 */
public class InvalidArgumentException extends DieException {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
