/*
 * Routes the PC HR service portal with the same employee check and privacy check as the mobile
 * route, but it shows pages inside the current form. When the isAgree custom parameter is FALSE,
 * afterBindData opens the privacy page as a modal instead of the portal. closedCallBack then gets
 * the modal's result and either shows the configured portal or closes this view. The flex panel is
 * hidden on every bind, whichever page follows.
 */
package kd.hros.hrom.formplugin.route.pc;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hros.hrom.formplugin.route.utils.ConfigUtils;
import kd.hros.hrom.formplugin.route.utils.PrivacyUtils;
import kd.hros.hrom.formplugin.route.utils.ShowFormUtils;

/**
 * PC人事服务门户路由插件.
 *
 */
public final class HSSCPortalRoutePlugin extends AbstractFormPlugin {
    private static final String ERR_MSG = "errMsg";

    private static final Log LOGGER = LogFactory.getLog(HSSCPortalRoutePlugin.class);
    private static final String FLEXPANELAP = "flexpanelap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏面板
        this.getView().setVisible(Boolean.FALSE, FLEXPANELAP);
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        if (map != null && Boolean.FALSE.equals(map.get("isAgree"))) {
            // Returning here holds back the portal until closedCallBack handles the privacy
            // modal's result.
            ShowFormUtils.showForm(this.getView(), "hrobs_pc_privacy",ShowType.Modal, map, "pc");
            return;
        }
        // 获取服务门户配置
        String formId = ConfigUtils.getJumpObject("hrobs_pc_portalhome", "hrobs_ext_portal_pc");
        LOGGER.info("portalSchema formId:{}", formId);
        ShowFormUtils.showPortalHome(this.getView(), formId, ShowType.InCurrentForm, "pc");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 拦截校验,员工信息收口
        Map<String, Object> valid =
                (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrobs", "IEmpInfoService", "empValidate");
        LOGGER.info(MessageFormat.format("IEmpInfoService.empValidate,response:{0}", valid));

        // A rejected employee gets the service's errMsg, and the privacy check is then skipped.
        if (!(valid.get("boolean").equals(Boolean.TRUE))) {
            evt.setCancel(true);
            evt.setCancelMessage(valid.get(ERR_MSG).toString());
            return;
        }

        PrivacyUtils.handlePrivacyCheck(evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // Only a close whose action id is hrobs_pc_privacy is handled; other closed forms fall
        // through with no effect.
        if (HRStringUtils.equals(e.getActionId(), "hrobs_pc_privacy")) {
            // The return data is cast to Boolean. A null or FALSE result closes this whole view,
            // so the portal appears only after an explicit TRUE.
            Boolean isAgree = (Boolean)e.getReturnData();
            LOGGER.info("HSSCPortalRoutePlugin isAgree:{}", isAgree);
            if (isAgree != null && isAgree) {
                // 获取服务门户配置
                String formId = ConfigUtils.getJumpObject("hrobs_pc_portalhome", "hrobs_ext_portal_pc");
                LOGGER.info("HSSCPortalRoutePlugin formId:{}", formId);
                ShowFormUtils.showPortalHome(this.getView(), formId, ShowType.InCurrentForm, "pc");
            } else {
                this.getView().close();
            }
        }
    }
}
