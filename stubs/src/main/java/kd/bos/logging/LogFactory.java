/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.logging;

/** Logs to standard error when the system property stub.log is set; silent otherwise. */
public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new Log() {
            private void write(String level, String msg, Object... args) {
                if (System.getProperty("stub.log") != null) {
                    System.err.println(level + " " + cls.getSimpleName() + " " + msg + " " + java.util.Arrays.toString(args));
                }
            }

            @Override
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            @Override
            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            @Override
            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            @Override
            public void error(String msg, Throwable t) {
                write("ERROR", msg, t);
            }
        };
    }
}
