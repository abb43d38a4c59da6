/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);
}
