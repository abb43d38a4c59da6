/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.isv;

public final class ISVService {
    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo();
    }

    public static class ISVInfo {
        public String getId() {
            return "kingdee";
        }
    }
}
