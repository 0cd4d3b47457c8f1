package net.belvelor.aws.api.s3;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): an error a client call ran into.
 */
public class ErrorEvent {
    private final Throwable exception;

    public ErrorEvent(Throwable exception) {
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}
