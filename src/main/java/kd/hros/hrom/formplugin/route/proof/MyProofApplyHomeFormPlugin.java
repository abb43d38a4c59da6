/*
 * Serves the mobile home page that holds embedded list forms inside tab pages. During binding it
 * fills the user, that user's employee and an intern flag, and puts the employee's primary key
 * into the page's custom parameters. It reads the runtime form metadata into two maps, tab key to
 * tab name and embedded form key to the name of its tab page, and caches both as JSON along with
 * the selected tab's name. An embedded form receives this page's custom parameters, its tab name
 * and its configured items when it is shown.
 */
package kd.hros.hrom.formplugin.route.proof;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 我的申请-首页，移动端，申请人等字段填充，并缓存Tab名称
 *
 */
public final class MyProofApplyHomeFormPlugin extends AbstractMobFormPlugin implements TabSelectListener, EmbedFormListener {
    private static final Log LOG = LogFactory.getLog(MyProofApplyHomeFormPlugin.class);

    private static final String TAB_KEY = "tabap";
    private static final String PARAM_TAB_NAME = "tabName";
    private static final String CACHE_TAB_NAME_MAP = "tabNameMap";
    private static final String CACHE_SELECTED_TAB_NAME = "selectedTabName";
    private static final String CACHE_EMBED_TAB_NAME_MAP = "embedTabNameMap";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The tab control is looked up by TAB_KEY, so that key must match the tab container on the
        // form.
        Tab tab = this.getView().getControl(TAB_KEY);
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 获取当前用户
        long currUserId = RequestContext.get().getCurrUserId();
        // 设置用户
        getModel().setValue("userid", currUserId);
        // 获取人员信息
        DynamicObject currentEmployee = ProofApplyDBServiceHelper.getCurrentEmployee(currUserId);
        if (currentEmployee != null) {
            // 设置人员信息
            getModel().setValue("employee", currentEmployee);
            // Stored as a custom parameter so that beforeShowEmbedForm passes it to every embedded
            // form. When no employee is found, this parameter, the employee field and the intern
            // flag all stay unset.
            getView().getFormShowParameter().setCustomParam("employee", currentEmployee.getPkValue());
            // 判断是否实习生
            boolean isIntern = ProofApplyDBServiceHelper.isInternEmployee((Long) currentEmployee.getPkValue());
            // 设置“实习生”特殊标记
            getModel().setValue("isintern", isIntern);
            LOG.info("MyProofApplyHomeFormPlugin beforeBindData employeeId={}, isIntern={}", currentEmployee.getPkValue(), isIntern);
        }

        // 初始化Tab名称映射缓存
        initTabNameMapCache();
        // 设置当前选中的Tab名称到缓存
        setSelectedTabNameToCache(getActiveTabKey());

    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
        // 传递父页面的自定义参数
        Map<String, Object> currentParams = getView().getFormShowParameter().getCustomParams();
        if (currentParams != null) {
            // Copies every custom parameter of this page, including the employee key, into the
            // embedded form; values set later under the same key replace these.
            currentParams.forEach((key, value) -> event.getShowParameter().setCustomParam(key, value));
        }
        // 根据内嵌面板返回tab名称
        EmbedForm embedForm = (EmbedForm) event.getSource();
        String embedKey = embedForm.getKey();
        // Reads the map that initTabNameMapCache stored during binding. If the map is missing or
        // lacks this embed key, neither the tab name nor the configured items are passed.
        String embedTabNameMapJson = getView().getPageCache().get(CACHE_EMBED_TAB_NAME_MAP);
        @SuppressWarnings("unchecked")
        Map<String, String> embedTabNameMap = JSON.parseObject(embedTabNameMapJson, Map.class);
        if (embedTabNameMap != null && embedTabNameMap.containsKey(embedKey)) {
            String tabName = embedTabNameMap.get(embedKey);
            event.getShowParameter().setCustomParam(PARAM_TAB_NAME, tabName);

            // 传递 embed 配置的参数
            if (embedForm.getParamItems() != null) {
                for (EmbedFormShowParamItem item : embedForm.getParamItems()) {
                    if (item != null && item.getKey() != null) {
                        // Each item is passed as its key with its expression as the value; items
                        // without a key are skipped.
                        event.getShowParameter().setCustomParam(item.getKey(), item.getExpr());
                    }
                }
            }
            LOG.info("MyProofApplyHomeFormPlugin beforeShowEmbedForm embedKey: {}, tabName: {}", embedKey, tabName);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Only the cached selected tab name changes on a tab switch.
        setSelectedTabNameToCache(tabSelectEvent.getTabKey());
    }

    private String getActiveTabKey() {
        Tab tab = this.getView().getControl(TAB_KEY);
        return tab.getCurrentTab();
    }

    /**
     * 初始化 Tab 名称映射缓存
     */
    private void initTabNameMapCache() {
        // Reads the runtime metadata of this view's form, found through its entity number, so the
        // names are the localized tab page captions.
        String formId = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        Map<String, String> tabIdToNameMap = new HashMap<>();
        Map<String, String> tabNameMap = new HashMap<>();
        formMetadata.getItems()
                .stream()
                .filter(ap -> ap instanceof TabPageAp)
                .map(ap -> (TabPageAp)ap)
                .forEach(ap -> {
                    String name = ap.getName().getLocaleValue();
                    // Tab pages are indexed by id as well as by key, because an embedded form
                    // points to its container through its parent id.
                    tabIdToNameMap.put(ap.getId(), name);
                    tabNameMap.put(ap.getKey(), name);
                });
        // Keeps only embedded forms placed directly in a tab page; if two share a key, the merge
        // function keeps the first name.
        Map<String, String> embedTabNameMap = formMetadata.getItems()
                .stream()
                .filter(ap -> ap instanceof EmbedFormAp)
                .filter(ap -> tabIdToNameMap.containsKey(ap.getParentId()))
                .collect(Collectors.toMap(ControlAp::getKey, ap -> tabIdToNameMap.get(ap.getParentId()), (v1, v2) -> v1, HashMap::new));
        getView().getPageCache().put(CACHE_TAB_NAME_MAP, JSON.toJSONString(tabNameMap));
        getView().getPageCache().put(CACHE_EMBED_TAB_NAME_MAP, JSON.toJSONString(embedTabNameMap));
        LOG.info("MyProofApplyHomeFormPlugin initTabNameMapCache tabNameMap: {}, embedTabNameMap: {}", tabNameMap, embedTabNameMap);
    }

    /**
     * 将当前选中的 Tab 名称写入缓存
     */
    private void setSelectedTabNameToCache(String tabKey) {
        String tabNameMapJson = getView().getPageCache().get(CACHE_TAB_NAME_MAP);
        @SuppressWarnings("unchecked")
        Map<String, String> tabNameMap = JSON.parseObject(tabNameMapJson, Map.class);
        // Falls back to the raw tab key when the map or the key is missing, so an unknown key x
        // caches x. During binding, initTabNameMapCache runs first, so the map already exists at
        // that point.
        String tabName = tabNameMap != null && tabNameMap.containsKey(tabKey) ? tabNameMap.get(tabKey) : tabKey;
        getView().getPageCache().put(CACHE_SELECTED_TAB_NAME, tabName);
        LOG.info("MyProofApplyHomeFormPlugin setSelectedTabNameToCache tabKey: {}, tabName: {}", tabKey, tabName);
    }
}
