/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String is_null = "is null";

    private QCP() {
    }
}
