/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.session;

/** A tenant's system property, from the JVM's system properties. */
public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }
}
