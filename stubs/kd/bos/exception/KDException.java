// Stand-in for the platform's exception (see README, "Stand-ins").
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
