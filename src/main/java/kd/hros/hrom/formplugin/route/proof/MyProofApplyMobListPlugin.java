/*
 * Configures the mobile list of proof applications shown inside the home page. The title label is
 * set from the tabName parameter. The query is widened with a bill type id taken from the
 * billtypeid parameter. Each bill opened from the list receives all of the list's custom
 * parameters. An existing bill opens read-only unless its status is A or F.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的申请-移动端列表，按Tab名称设置标题，按单据类型过滤，并向单据传递父页面参数
 *
 */
public final class MyProofApplyMobListPlugin extends AbstractListPlugin {
    private static final Log LOG = LogFactory.getLog(MyProofApplyMobListPlugin.class);
    private static final String PARAM_TAB_NAME = "tabName";
    private static final String LABEL_AP1 = "labelap1";
    private static final String PROOFTYPE_BILLTYPE_NUMBER = "prooftype.billtype.number";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // If tabName is absent or empty, the label keeps its designed text.
        Object tabNameObj = getView().getFormShowParameter().getCustomParam(PARAM_TAB_NAME);
        if (tabNameObj == null) {
            return;
        }

        String tabName = tabNameObj.toString();
        if (StringUtils.isEmpty(tabName)) {
            return;
        }

        // The tab name fills the %s of the localized resource text.
        String labelText = ResManager.loadKDString("%s申请", "MyProofApplyMobListPlugin_1", "hros-hrom-formplugin",
                tabName);
        Label label = getView().getControl(LABEL_AP1);
        if (label != null) {
            label.setText(labelText);
        }
        LOG.info("MyProofApplyMobListPlugin beforeBindData set labelap1 tabName: {}", tabName);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // A missing or blank billtypeid leaves the filters untouched; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        Object billTypeIdObj = getView().getFormShowParameter().getCustomParam("billtypeid");
        if (billTypeIdObj == null || StringUtils.isBlank(billTypeIdObj.toString())) {
            return;
        }

        long billTypeId = Long.parseLong(billTypeIdObj.toString());
        QFilter orFilter = new QFilter("prooftype.billtype.id", QCP.equals, billTypeId);

        List<QFilter> qFilters = event.getQFilters();
        if (qFilters == null) {
            return;
        }

        QFilter billTypeNumberFilter = null;
        // Only top-level filters are scanned, and the first one on prooftype.billtype.number is
        // used.
        for (QFilter qf : qFilters) {
            if (PROOFTYPE_BILLTYPE_NUMBER.equals(qf.getProperty())) {
                billTypeNumberFilter = qf;
                break;
            }
        }

        if (billTypeNumberFilter != null) {
            // Extends that filter in place with OR, so rows matching either the bill type number
            // or this id pass; without it, the id condition is added as its own filter.
            billTypeNumberFilter.or(orFilter);
            LOG.info("MyProofApplyMobListPlugin setFilter: OR with existing prooftype.billtype.number, billtypeId={}", billTypeId);
        } else {
            qFilters.add(orFilter);
            LOG.info("MyProofApplyMobListPlugin setFilter: added prooftype.billtype.id={} as new filter", billTypeId);
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        super.beforeShowBill(event);
        // 传递父页面的自定义参数
        Map<String, Object> currentParams = getView().getFormShowParameter().getCustomParams();
        if (currentParams != null) {
            // Forwards every custom parameter of the list, including any it received from the home
            // page, to the bill being opened.
            currentParams.forEach((key, value) -> event.getParameter().setCustomParam(key, value));
        }
        // 主键不存在，新增
        Object pkIdObj = event.getParameter().getPkId();
        if (pkIdObj == null) {
            return;
        }
        // A null or zero primary key means a new bill, which opens without a status check.
        long pkId = Long.parseLong(pkIdObj.toString());
        if (pkId == 0) {
            return;
        }
        // 检查单据状态，不是 A、F 状态时设置为查看状态
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(
                "hrom_proofapply",
                "billstatus",
                new QFilter[]{new QFilter("id", QCP.equals, pkId)});
        // If no hrom_proofapply row has this id, the caller's status is left as it was.
        if (bill == null) {
            return;
        }
        String billStatus = bill.getString("billstatus");
        if (!"A".equals(billStatus)
                && !"F".equals(billStatus)) {
            event.getParameter().setStatus(OperationStatus.VIEW);
            LOG.info("MyProofApplyMobListPlugin beforeShowBill set VIEW for billstatus={}, pkId={}",
                    billStatus, pkId);
        }
    }
}
