/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.business.servicehelper.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** hrobs IEmpInfoService: a user passes when an hrpi_employee record belongs to them. */
public class EmpInfoService {
    public Map<String, Object> empValidate() {
        long userId = RequestContext.get().getCurrUserId();
        boolean ok = !DataStore.query("hrpi_employee", List.of(new QFilter("user", "=", userId))).isEmpty();
        Map<String, Object> result = new HashMap<>();
        result.put("boolean", ok);
        if (!ok) {
            result.put("errMsg", "当前用户没有关联的员工信息");
        }
        return result;
    }
}
