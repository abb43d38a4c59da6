/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.context;

import java.util.Locale;

/** The current request: user, org, tenant and language; the runner's "user" command sets them. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private long orgId;
    private String tenantId = "tenant";
    private Locale lang = Locale.SIMPLIFIED_CHINESE;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public static String currentLang() {
        return CURRENT.lang.toString();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Locale getLang() {
        return lang;
    }
}
