/*
 * Rules the proof application forms share (PC and mobile): the admin org of the bill, the
 * templates and receive locations it may use, the proof type and bill type it starts with, and
 * the custom attachment panel's bookkeeping in the page cache.
 */
package kd.hros.hrom.business.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;

/**
 * 证明申请公共逻辑
 */
public final class ProofApplyHelper {

    /**
     * Key of the custom proof file attachment panel, used both for the control lookup and in the
     * client call that removes attachments.
     */
    private static final String ATTACHMENT_PANEL = "attachmentpanel";
    /**
     * Page cache key holding a comma-joined list of attachment uids, written by
     * accumulateStaleUids.
     */
    private static final String STALE_ATTACHMENT_UIDS = "staleAttachmentUids";

    private ProofApplyHelper() {
    }

    /**
     * 单据上的管理组织id，没有时返回0
     */
    public static long getAdminOrgId(IDataModel model) {
        DynamicObject adminOrg = (DynamicObject) model.getValue("adminorg");
        // 0 is what the org filters of ProofApplyDBServiceHelper receive for a bill without an
        // admin org.
        return adminOrg == null ? 0L : adminOrg.getLong("id");
    }

    /**
     * 单据的证明种类在管理组织下可用的证明模板；没有证明种类时为空
     */
    public static List<DynamicObject> matchProofTemplate(IDataModel model) {
        DynamicObject proofType = (DynamicObject) model.getValue("prooftype");
        // Checked before the primary key is cast to Long.
        if (proofType == null) {
            return Collections.emptyList();
        }
        return ProofApplyDBServiceHelper.matchProofTemplate((Long) proofType.getPkValue(), getAdminOrgId(model));
    }

    /**
     * 单据的管理组织可用的领取地址
     */
    public static List<DynamicObject> matchReceiveLoc(IDataModel model) {
        return ProofApplyDBServiceHelper.matchReceiveLoc(getAdminOrgId(model));
    }

    /**
     * 证明种类为空时，取单据类型下已启用的证明种类填入，然后执行回调
     */
    public static void autoFillProofType(IDataModel model, Runnable afterFill) {
        DynamicObject billType = (DynamicObject) model.getValue("billtype");
        // Fills only when no proof type is chosen yet and a bill type is set, so an existing
        // choice is never overwritten.
        if (model.getValue("prooftype") == null && billType != null) {
            // The enabled proof type of the bill type; queryOne yields a single record even if
            // several match.
            DynamicObject proofType = ProofApplyDBServiceHelper.queryOne("hrom_prooftype", "id",
                new QFilter[] {new QFilter("billtype", "=", billType.getPkValue()), new QFilter("enable", "=", "1")});
            if (proofType != null) {
                model.setValue("prooftype", proofType);
            }
        }
        // Runs whether or not a type was filled, so callers can put follow-up work here
        // unconditionally.
        afterFill.run();
    }

    /**
     * 父页面参数billtypeid（或billtype）指定的单据类型
     */
    public static void fillBillTypeFromParent(IDataModel model, IFormView parentView) {
        if (parentView == null) {
            return;
        }
        Object billTypeId = parentView.getFormShowParameter().getCustomParam("billtypeid");
        // billtypeid wins; billtype is read only when billtypeid is absent or blank.
        if (billTypeId == null || billTypeId.toString().trim().isEmpty()) {
            billTypeId = parentView.getFormShowParameter().getCustomParam("billtype");
        }
        if (billTypeId != null && !billTypeId.toString().trim().isEmpty()) {
            // A value that is not a decimal long makes Long.valueOf throw NumberFormatException.
            model.setValue("billtype", ProofApplyDBServiceHelper.getBillTypeById(Long.valueOf(billTypeId.toString())));
        }
    }

    /**
     * 将附件面板当前的UID累积到页面缓存staleAttachmentUids（逗号分隔）
     */
    public static void accumulateStaleUids(IFormView view) {
        AttachmentPanel panel = view.getControl(ATTACHMENT_PANEL);
        String cached = view.getPageCache().get(STALE_ATTACHMENT_UIDS);
        // Cached uids come first and new ones follow, each kept once; for example, cache "u1" with
        // panel uids u1 and u2 gives "u1,u2".
        Set<String> uids = new LinkedHashSet<>();
        if (cached != null && !cached.isEmpty()) {
            uids.addAll(Arrays.asList(cached.split(",")));
        }
        if (panel != null) {
            for (Map<String, Object> att : panel.getAttachmentData()) {
                if (att.get("uid") != null) {
                    uids.add(att.get("uid").toString());
                }
            }
        }
        view.getPageCache().put(STALE_ATTACHMENT_UIDS, String.join(",", uids));
    }

    /**
     * 清空自定义证明文件附件面板，使保存时不带这些附件
     */
    public static void clearAttachmentPanelBeforeSave(IFormView view) {
        AttachmentPanel panel = view.getControl(ATTACHMENT_PANEL);
        if (panel == null) {
            return;
        }
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // One removeAttachment call per attachment that has a uid, sent to the client through the
        // view proxy; entries without a uid stay.
        for (Map<String, Object> att : panel.getAttachmentData()) {
            if (att.get("uid") != null) {
                Map<String, Object> removeParam = new HashMap<>();
                removeParam.put("remove", Boolean.TRUE);
                removeParam.put("uid", att.get("uid").toString());
                proxy.invokeControlMethod(ATTACHMENT_PANEL, "removeAttachment", removeParam);
            }
        }
    }
}
