/*
 * Shows proxy-apply proof lists split by bill type across three tabs. afterBindData reads the type
 * custom param and activates the matching tab, with active as the default. The listener attached
 * in registerListener sends selected tabs to tabSelected. tabSelected chooses a container and a
 * billtype.id filter, then calls loadCooperationManageList to embed the same list form in that
 * container.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hros.common.constants.ProofApplyConstants;

public final class ProofProxyApplyTabListPlugin extends AbstractListPlugin implements TabSelectListener,
    ProofApplyConstants {

    private static final String TYPE = "type";

    private static final String TABAP = "tabap";
    private static final String ACTIVELIST = "activelist";
    private static final String INACTIVELIST = "inactivelist";
    private static final String INTERNLIST = "internlist";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The opener must set type: a switch on a null String throws, while any unmatched value
        // opens the active tab.
        String type = (String) this.getView().getFormShowParameter().getCustomParam(TYPE);
        Tab tab = this.getView().getControl(TABAP);
        switch (type) {
            case "inactive": {
                tab.activeTab("inactive");
                break;
            }
            case "intern": {
                tab.activeTab("intern");
                break;
            }
            default: {
                tab.activeTab("active");
                break;
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getView().getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        // All three tabs open the same list form. Only the container key, the type param and the
        // billtype.id constant differ; for example, intern goes to internlist filtered by
        // BILLTYPE_INTERN_ID.
        String subTabKey = event.getTabKey();
        switch (subTabKey) {
            case "active": {
                this.loadCooperationManageList("hrom_proofproxyapply_lay", ACTIVELIST, "active",
                    new QFilter("billtype.id", QCP.equals, BILLTYPE_ACTIVE_ID));
                break;
            }
            case "inactive": {
                this.loadCooperationManageList("hrom_proofproxyapply_lay", INACTIVELIST, "inactive",
                    new QFilter("billtype.id", QCP.equals, BILLTYPE_INACTIVE_ID));
                break;
            }
            case "intern": {
                this.loadCooperationManageList("hrom_proofproxyapply_lay", INTERNLIST, "intern",
                    new QFilter("billtype.id", QCP.equals, BILLTYPE_INTERN_ID));
            }
            default: {
                break;
            }
        }
    }

    /**
     * 加载列表数据过滤
     * @param sourceFormId 列表单据标识
     * @param tabLabelName tabLabel名
     * @param type 标签类型
     * @param qFilter 过滤条件
     */
    private void loadCooperationManageList(String sourceFormId, String tabLabelName, String type,
        QFilter qFilter) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(sourceFormId);
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The tab's type is passed on as a custom param so the opened list receives it.
        Map<String, Object> customParams = new HashMap<>(1);
        customParams.put(TYPE, type);
        listShowParameter.setCustomParams(customParams);
        // Filters are attached only when qFilter is given. In that case two conditions are added:
        // the billstatus/certificateapplytype condition and the bill type filter.
        if (!Objects.isNull(qFilter)) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            // A bill with billstatus "A" still appears here when its certificateapplytype is "1".
            listFilterParameter.getQFilters().add(new QFilter("billstatus", QCP.not_equals, "A").or("certificateapplytype",QCP.equals, "1"));
            listFilterParameter.getQFilters().add(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        // The embedded list's view is found by page id, and sendFormAction is issued only when
        // that view exists.
        this.getView().showForm(listShowParameter);
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }
}
