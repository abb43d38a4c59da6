/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.services.EmpInfoService;
import kd.hr.hbp.business.servicehelper.services.HRCSActivityService;
import kd.hr.hbp.business.servicehelper.services.QuitApplyCallbackService;

/** Calls a service of another HR application: (app, service, method) goes to its stand-in service. */
public final class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of(
        "hrobs/IEmpInfoService", new EmpInfoService(),
        "hrcs/IHRCSActivityService", new HRCSActivityService(),
        "htm/IQuitApplyCallbackService", new QuitApplyCallbackService());

    private HRMServiceHelper() {
    }

    /**
     * This stub reaches only the three services registered above and picks a method by name and
     * argument count alone, unlike the platform, which dispatches the call to the other
     * application's service.
     */
    public static Object invokeHRMPService(String app, String service, String method, Object... args) {
        Object target = SERVICES.get(app + "/" + service);
        if (target == null) {
            throw new IllegalArgumentException("no service " + app + "/" + service);
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + method + " on " + app + "/" + service);
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return invokeHRMPService(app, service, method, args);
    }
}
