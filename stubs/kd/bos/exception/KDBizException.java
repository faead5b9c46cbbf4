// Stand-in for the platform's business exception (see README, "Stand-ins").
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
