/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/** Users are bos_user records; the current user is the request's. */
public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's main org (mainorg of the user record), or 0 when there is none. */
    public static Long getUserMainOrgId(Long userId) {
        DynamicObject user = DataStore.load("bos_user", userId);
        return user == null ? 0L : user.getLong("mainorg");
    }
}
