package us.nortera.android.sdk.exception;

/**
 * A die that could not be authenticated, or whose authentication was given up.
 */
public class AuthenticationException extends DieException {
    public AuthenticationException(String message) {
        super(message);
    }
}
