/*
 * Hosts five proof-issuance lists inside a tabbed page, with one embedded list per tab. The all
 * tab is filled once after data binding. After that, each tab switch reaches tabSelected, which
 * picks a list form, the container key that will hold it and a processingstatus filter, then
 * passes them to loadCooperationManageList. That method builds the list show parameters, adds the
 * billstatus condition every tab shares and opens the list inside the chosen container.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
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

/**
 * 证明开具处理(列表)
 */
public final class ProofIssuanceListPlugin extends AbstractListPlugin implements TabSelectListener {

    /**
     * Form identifiers of the embedded lists, one per tab, so each tab opens a different list
     * form.
     */
    private static final String HROM_PROOFISSUANCE_LAY = "hrom_proofissuance_lay";
    private static final String HROM_PROOFISSUANCE_APPLY = "hrom_proofissuance_apply";
    private static final String HROM_PROOFISSUANCE_PROCES = "hrom_proofissuance_proces";
    private static final String HROM_PROOFISSUANCE_DONE = "hrom_proofissuance_done";
    private static final String HROM_PROOFISSUANCE_TERM = "hrom_proofissuance_term";
    private static final String BILLSTATUS = "billstatus";
    private static final String PROCESSINGSTATUS = "processingstatus";

    /**
     * TABAP is the key of the tab control whose tab keys are matched in tabSelected. The ...LIST
     * constants are the container keys that receive the opened list.
     */
    private static final String TABAP = "tabap";
    private static final String ALL = "all";
    private static final String APPLY = "apply";
    private static final String INPROGRESS = "inprogress";
    private static final String DONE = "done";
    private static final String BREAKUP = "breakup";
    private static final String ALLLIST = "alllist";
    private static final String APPLYLIST = "applylist";
    private static final String INPROGRESSLIST = "inprogresslist";
    private static final String DONELIST = "donelist";
    private static final String BREAKUPLIST = "breakuplist";

    private static final String CERTIFICATEAPPLYTYPE = "certificateapplytype";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The all tab is filled here with no status filter, so bills with every processingstatus
        // value are listed.
        this.loadCooperationManageList(HROM_PROOFISSUANCE_LAY, ALLLIST, ALL, null);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The listener must be attached during registration so that later tab clicks reach
        // tabSelected. The cast requires the tabap control to be a Tab.
        Tab tab = this.getView().getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String subTabKey = event.getTabKey();
        // Each status tab narrows the list by processingstatus, from "0" for apply through "3" for
        // breakup. A tab key not listed here loads nothing and leaves the container unchanged.
        switch (subTabKey) {
            case ALL: {
                this.loadCooperationManageList(HROM_PROOFISSUANCE_LAY, ALLLIST, subTabKey, null);
                break;
            }
            case APPLY: {
                this.loadCooperationManageList(HROM_PROOFISSUANCE_APPLY, APPLYLIST, subTabKey, new QFilter(PROCESSINGSTATUS, QCP.equals, "0"));
                break;
            }
            case INPROGRESS: {
                this.loadCooperationManageList(HROM_PROOFISSUANCE_PROCES, INPROGRESSLIST, subTabKey, new QFilter(PROCESSINGSTATUS, QCP.equals, "1"));
                break;
            }
            case DONE: {
                this.loadCooperationManageList(HROM_PROOFISSUANCE_DONE, DONELIST, subTabKey, new QFilter(PROCESSINGSTATUS, QCP.equals, "2"));
                break;
            }
            case BREAKUP: {
                this.loadCooperationManageList(HROM_PROOFISSUANCE_TERM, BREAKUPLIST, subTabKey, new QFilter(PROCESSINGSTATUS, QCP.equals, "3"));
                break;
            }
        }
    }

    /**
     * 加载列表数据过滤
     * @param sourceFormId 列表单据标识
     * @param tabLabelName tabLabel名
     * @param qFilter 过滤条件
     */
    private void loadCooperationManageList(String sourceFormId, String tabLabelName, String keyName, QFilter qFilter) {
        // The custom params carry keyName, holding the tab key, and certificateapplytype, fixed at
        // "1", to the opened list. The caption is loaded through ResManager so it can be
        // localized.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setCaption(ResManager.loadKDString("证明开具", "ProofIssuanceListPlugin_0", "hros-hrom-formplugin", new Object[0]));
        Map<String, Object> keyNameMap = new HashMap<>();
        keyNameMap.put("keyName",keyName);
        keyNameMap.put(CERTIFICATEAPPLYTYPE,"1");
        listShowParameter.setCustomParams(keyNameMap);
        listShowParameter.setBillFormId(sourceFormId);
        // InContainer together with the target key embeds the list in that tab's container instead
        // of opening it as a separate page.
        listShowParameter.getOpenStyle().setTargetKey(tabLabelName);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // qFilter is null only for the all tab, so that tab adds no status condition.
        if (!Objects.isNull(qFilter)) {
            listFilterParameter.getQFilters().add(qFilter);
        }
        // For the apply list the billstatus condition is chained: billstatus not "A" and
        // certificateapplytype "0", then or certificateapplytype "1". The result follows how
        // QFilter groups chained and/or calls. Every other list only excludes billstatus "A".
        if (APPLYLIST.equals(tabLabelName)) {
            listFilterParameter.getQFilters().add(new QFilter(BILLSTATUS, QCP.not_equals, "A").and(CERTIFICATEAPPLYTYPE,QCP.equals, "0").or(CERTIFICATEAPPLYTYPE,QCP.equals, "1"));
        } else {
            listFilterParameter.getQFilters().add(new QFilter(BILLSTATUS, QCP.not_equals, "A"));
        }
        listShowParameter.setListFilterParameter(listFilterParameter);
        // After showForm, the child view is looked up by the page id the parameter now holds.
        // sendFormAction is issued only when that view was found, so a null lookup skips it.
        this.getView().showForm(listShowParameter);
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
    }
}
