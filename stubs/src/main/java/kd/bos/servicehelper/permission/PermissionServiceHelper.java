/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** Role members are perm_userrole records (role number, user id). */
public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static List<Long> getUsersByRoleNum(String roleNum) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject row : DataStore.query("perm_userrole", List.of(new QFilter("rolenumber", "=", roleNum)))) {
            users.add(row.getLong("user"));
        }
        return users;
    }
}
