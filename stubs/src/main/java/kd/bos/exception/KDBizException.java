/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
