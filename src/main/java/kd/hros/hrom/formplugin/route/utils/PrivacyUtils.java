/*
 * The privacy statement check of the service portal routes: a user who has not agreed to the
 * statement (no hrobs_privacyrecord with agree) gets isAgree false in the opening form's custom
 * params, and the route then shows the privacy page first.
 */
package kd.hros.hrom.formplugin.route.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PrivacyUtils {

    /**
     * 校验当前用户是否已同意隐私声明，未同意时设置自定义参数isAgree为false
     *
     * @param evt 打开表单前事件
     */
    public static void handlePrivacyCheck(PreOpenFormEventArgs evt) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject agreement = BusinessDataServiceHelper.loadSingle("hrobs_privacyrecord", "agree",
            new QFilter[] {new QFilter("user", "=", userId), new QFilter("agree", "=", Boolean.TRUE)});
        if (agreement == null) {
            evt.getFormShowParameter().setCustomParam("isAgree", Boolean.FALSE);
        }
    }
}
