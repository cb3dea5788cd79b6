/*
 * Unchecked exception that callers need not declare or catch.
 */
package ec.com.cognoware.facele.exception;

public class JAFException extends RuntimeException {

    public JAFException(String message, Throwable cause) {
        super(message, cause);
    }
    public JAFException(String message) {
        super(message);
    }
    /**
     * Wraps the text in a plain Throwable used as the cause.
     */
    public JAFException(String message, String errorCause) {
        super(message, new Throwable(errorCause));
    }
}
