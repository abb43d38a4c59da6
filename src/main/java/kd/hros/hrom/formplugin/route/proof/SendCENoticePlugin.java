/*
 * Lists the selected proof applications that still lack an express tracking number so one can be
 * filled in. beforeBindData queries those bills using the ids custom param, copies each into a row
 * of entryentity and shows the selected and unfilled counts. Clicking OK saves every row that now
 * has a tracking number in one batch update, returns the original ids to the parent and closes the
 * form.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 发送通知
 */
public class SendCENoticePlugin extends AbstractListPlugin implements ProofApplyConstants {

    private static final String BTNOK = "btnok";

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        @SuppressWarnings("unchecked") List<Long> ids = (List<Long>) formShowParameter.getCustomParam("ids");
        // 校验未设置快递单号的证明
        DynamicObject[] proofApplyBills =
            ProofApplyDBServiceHelper.query("hrom_proofapply", // 单据标识
                // 查询字段
                "employee.name,employee.empnumber,billno,recipientaddress",
                // 过滤条件
                new QFilter[] {new QFilter("id", QCP.in, ids), new QFilter("receivemethod", QCP.equals, "1"),
                    new QFilter("expresstrackingnum", QCP.is_null, null).or("expresstrackingnum", QCP.equals, "")
                        .or("expresstrackingnum", QCP.equals, " ")});

        // The query returns only bills with receivemethod "1" whose tracking number is null, empty
        // or a single space. For example, with 10 selected ids of which 3 match, selected shows 10
        // and notfilled shows 3. i serves both as the index of the row just added and, at the end,
        // as that unfilled count.
        int i = 0;
        for (DynamicObject bill : proofApplyBills) {
            // addNew appends a row first so that the setValue calls at index i have a target.
            this.getModel().getEntryEntity("entryentity").addNew();
            this.getModel().setValue("id", bill.getLong("id"), i);
            this.getModel().setValue("name", bill.getString("employee.name"), i);
            this.getModel().setValue("worknumber", bill.getString("employee.empnumber"), i);
            this.getModel().setValue("billno", bill.getString("billno"), i);
            this.getModel().setValue("recipientaddress", bill.getString("recipientaddress"), i);
            i++;
        }

        // 选中数和未填写快递单号数
        Label selected = this.getView().getControl("selected");
        // selected counts every passed id, including bills that already have a tracking number or
        // use a different receivemethod.
        selected.setText(Integer.toString(ids.size()));
        Label notfilled = this.getView().getControl("notfilled");
        notfilled.setText(Integer.toString(i));

    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String name = source.getKey();
        if (name.equals(BTNOK)) {
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            @SuppressWarnings("unchecked")
            List<Long> ids = (List<Long>) this.getView().getFormShowParameter().getCustomParam("ids");
            Map<Long, Map<String, Object>> saveBills = new HashMap<>();
            // Rows left blank are skipped, so those bills stay without a tracking number. Each
            // saved entry maps a bill id to the single field to update.
            for(int i = 0; i < entryentity.size(); i++){
                String trackingNum = entryentity.get(i).getString("expresstrackingnum");
                if(trackingNum!=null && !trackingNum.isEmpty()){
                    Map<String, Object> map = new HashMap<>();
                    map.put("expresstrackingnum",trackingNum);
                    saveBills.put(entryentity.get(i).getLong("id"), map);
                }
            }
            //批量保存
            ProofApplyDBServiceHelper.batchUpdateBillField(saveBills, "hrom_proofapply");
            // The parent receives the full ids list, not only the bills that were updated.
            this.getView().returnDataToParent(ids);
            this.getView().close();
        }
    }
}
