/*
 * The privacy statement check of the service portal routes: a user who has not agreed to the
 * statement (no hrobs_privacyrecord with agree) gets isAgree false in the opening form's custom
 * params, with the id, name and content of the statement that applies, and the route then shows
 * the privacy page first.
 */
package kd.hros.hrom.formplugin.route.utils;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PrivacyUtils {

    /**
     * 校验当前用户是否已同意隐私声明，未同意时设置自定义参数isAgree为false，并带上适用的隐私声明
     *
     * @param evt 打开表单前事件
     */
    public static void handlePrivacyCheck(PreOpenFormEventArgs evt) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject agreement = BusinessDataServiceHelper.loadSingle("hrobs_privacyrecord", "agree",
            new QFilter[] {new QFilter("user", "=", userId), new QFilter("agree", "=", Boolean.TRUE)});
        if (agreement == null) {
            FormShowParameter showParameter = evt.getFormShowParameter();
            showParameter.setCustomParam("isAgree", Boolean.FALSE);
            // Rule: the statement that applies is the enabled one (enable 1) that took effect last.
            DynamicObject[] statements = BusinessDataServiceHelper.load("hrobs_privacystatement",
                "name,content,effectdate", new QFilter[] {new QFilter("enable", "=", "1")});
            Arrays.stream(statements)
                .max(Comparator.comparing(s -> s.getDate("effectdate"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .ifPresent(statement -> {
                    showParameter.setCustomParam("id", statement.getPkValue());
                    showParameter.setCustomParam("name", statement.getString("name"));
                    showParameter.setCustomParam("content", statement.getString("content"));
                });
        }
    }
}
