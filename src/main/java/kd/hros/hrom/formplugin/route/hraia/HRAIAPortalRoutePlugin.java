/*
 * Routes the PC HR assistant entry page. Before the form opens, it calls the hrobs
 * IEmpInfoService.empValidate service and cancels the opening with the returned errMsg when the
 * employee is rejected. After data binding, it hides this page's own panel and shows the
 * hrobs_pc_aiportalhome portal inside the current form.
 */
package kd.hros.hrom.formplugin.route.hraia;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hrom.formplugin.route.utils.ShowFormUtils;

/**
 * hr人力助手首页.
 *
 */
public final class HRAIAPortalRoutePlugin extends AbstractFormPlugin {

    private static final String FLEXPANELAP = "flexpanelap";

    private static final Log LOGGER = LogFactory.getLog(HRAIAPortalRoutePlugin.class);
    private static final String ERR_MSG = "errMsg";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏面板
        this.getView().setVisible(Boolean.FALSE, FLEXPANELAP);
        ShowFormUtils.showPortalHome(this.getView(), "hrobs_pc_aiportalhome", ShowType.InCurrentForm, "pc");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 拦截校验,员工信息收口
        Map<String, Object> valid =
                (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrobs", "IEmpInfoService", "empValidate");
        LOGGER.info(MessageFormat.format("IEmpInfoService.empValidate,response:{0}", valid));
        // The response must hold Boolean.TRUE under the key "boolean". Any other value, FALSE
        // included, cancels the opening and uses errMsg as the message.
        if (!(valid.get("boolean").equals(Boolean.TRUE))) {
            evt.setCancel(true);
            evt.setCancelMessage(valid.get(ERR_MSG).toString());
        }
    }
}
