/*
 * Helpers that build a FormShowParameter and open a form from an existing view. Only the terminal
 * value "pc" gets extra handling. showForm passes three keys from the caller's map and, for pc,
 * adds a close callback and a client flag. showPortalHome opens the form in view status. For pc it
 * reuses the current page id and parent page id, opens the form, and then rewrites the show
 * parameter cached for that page so the client opens it in a new tab.
 */
package kd.hros.hrom.formplugin.route.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;

public class ShowFormUtils {
    private static final Log LOGGER = LogFactory.getLog(ShowFormUtils.class);

    /**
     *   页面描述: 打开表单
     *
     * @param view  view
     * @param formId 表单id
     * @param type ShowType
     * @param map  参数
     * @param terminal 终端类型
     *
     */
    public static void showForm(IFormView view, String formId, ShowType type, Map<String, Object> map, String terminal) {
        // Only content, name and id are copied. Absent keys become null values, and a null map
        // throws NullPointerException.
        Map<String, Object> customs = new HashMap<>(16);
        // 1.设置参数
        customs.put("content", map.get("content"));
        customs.put("name", map.get("name"));
        customs.put("id", map.get("id"));
        // 2.创建表单展示参数
        FormShowParameter showParameter = new FormShowParameter();

        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        // 3.判断是否需要在回调里面跳转
        if ("pc".equals(terminal)) {
            // The callback targets a fixed plugin class and action key, so closing on pc is
            // reported to that handler.
            showParameter.setCloseCallBack(new CloseCallBack("kd.hros.hrom.formplugin.route.pc.HSSCPortalRoutePlugin", "hrobs_pc_privacy"));
            showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        }
        // 4.设置自定义参数
        showParameter.setCustomParams(customs);
        view.showForm(showParameter);
    }

    /**
     *   页面描述: 展示门户首页
     *
     * @param formView  view
     * @param formId 表单id
     * @param type ShowType
     * @param terminal 终端类型
     *
     */
    public static void showPortalHome(IFormView formView, String formId, ShowType type, String terminal) {
        // 1.创建参数
        LOGGER.info("showPortalHome().start=====================");
        FormShowParameter formShowParameter = new FormShowParameter();
        // 配置表单id
        formShowParameter.setFormId(formId);
        formShowParameter.setStatus(OperationStatus.VIEW);
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(type);
        LOGGER.info("showPortalHome().terminal:{}", terminal);
        // 如果是pc打开新窗口的处理逻辑
        if ("pc".equals(terminal)) {
            String pageId = formView.getPageId();
            // Setting the current page id makes the session page cache lookup below use this same
            // id.
            formShowParameter.setPageId(pageId);
            formShowParameter.setParentPageId(formView.getFormShowParameter().getParentPageId());
            formShowParameter.setCustomParam("source", "hrom");
            formView.showForm(formShowParameter);

            SessionManager sessionManager = SessionManager.getCurrent();
            IPageCache pageCache = sessionManager.getPageCache(pageId);
            String simpleName = FormShowParameter.class.getSimpleName();
            // The cached parameter is JSON stored under the key "FormShowParameter", the class's
            // simple name.
            String parameter = pageCache.get(simpleName);
            // 缓存的展示参数改为在新标签页打开
            if (StringUtils.isNotBlank(parameter)) {
                FormShowParameter showParameter = FormShowParameter.fromJsonString(parameter);
                showParameter.getOpenStyle().setClientShowType(ShowType.NewTabPage);
                showParameter.getOpenStyle().setTargetKey("tabap");
                pageCache.put(simpleName, FormShowParameter.toJsonString(showParameter));
            }
        } else {
            // Any other terminal, null included, opens with only the given show type and view
            // status.
            formView.showForm(formShowParameter);
        }
    }
}
