/*
 * Routes the mobile HR service portal. preOpenForm runs first: it sets hssc as the app when none
 * is given, cancels the opening when empValidate rejects the employee, and otherwise passes the
 * event to PrivacyUtils.handlePrivacyCheck. afterBindData then picks the page, either the privacy
 * page when the isAgree custom parameter is FALSE or the portal form chosen by ConfigUtils. Both
 * pages replace the home page.
 */
package kd.hros.hrom.formplugin.route.mobile;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hrom.formplugin.route.utils.ConfigUtils;
import kd.hros.hrom.formplugin.route.utils.PrivacyUtils;
import kd.hros.hrom.formplugin.route.utils.ShowFormUtils;

/**
 * 移动端人事服务门户路由插件.
 *
 */
public final class HSSCPortalRoutePlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(HSSCPortalRoutePlugin.class);

    private static final String ERR_MSG = "errMsg";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        // Only an explicit Boolean.FALSE leads to the privacy page; a missing isAgree or a null
        // map goes straight to the portal.
        if (map != null && Boolean.FALSE.equals(map.get("isAgree"))) {
            // The custom parameters are passed on to the privacy page, and returning here keeps
            // the portal from also being shown.
            ShowFormUtils.showForm(this.getView(), "hrobs_mob_privacy",ShowType.ReplaceHomePage, map, "mob");
            return;
        }
        // 获取服务门户配置
        String formId = ConfigUtils.getJumpObject("hrobs_mob_portalhome", "hrobs_ext_portal_mob");
        ShowFormUtils.showPortalHome(this.getView(), formId, ShowType.ReplaceHomePage, "mob");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // appId为空时设置默认应用
        if (formShowParameter.getAppId() == null) {
            formShowParameter.setAppId("hssc");
        }
        // 拦截校验,员工信息收口
        Map<String, Object> valid =
                (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrobs", "IEmpInfoService", "empValidate");
        LOGGER.info(MessageFormat.format("IEmpInfoService.empValidate,response:{0}", valid));

        // A rejected employee gets the service's errMsg, and the early return skips the privacy
        // check.
        if (!(valid.get("boolean").equals(Boolean.TRUE))) {
            evt.setCancel(true);
            evt.setCancelMessage(valid.get(ERR_MSG).toString());
            return;
        }

        // The privacy check runs only for an employee who passed validation.
        PrivacyUtils.handlePrivacyCheck(evt);
    }
}
