/*
 * Runs a mobile proof-application form. On creation it fills, in order, the employee, that
 * employee's assignment and contact fields, the bill type, and then the proof type, template and
 * issuing form. While the user edits, it filters the template, receive location and proof type
 * pickers by admin org, keeps the internship date bounds in step, and checks the expected receive
 * date. Custom attachments are settled in two steps that share the page cache: beforeDoOperation
 * records which UIDs should survive, and afterDoOperation deletes any other stored attachment once
 * save or submit succeeds. Preview is intercepted and rendered through the print service.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;
import kd.hros.hrom.business.helper.ProofApplyHelper;
import kd.sdk.hr.hrpi.business.helper.HRPIAssignmentServiceHelper;

/**
 * 证明申请单 移动端表单 插件
 */
public final class MyProofApplyMobFormPlugin extends AbstractMobFormPlugin
        implements BeforeF7SelectListener, ProofApplyConstants, UploadListener {
    private static final Log LOG = LogFactory.getLog(MyProofApplyMobFormPlugin.class);
    private static final String TITLE_CONTROL = "title";
    private static final String PARAM_TAB_NAME = "tabName";
    private static final String BOS_BILLTYPE = "bos_billtype";
    /**
     * Like the EMP_INFO keys below, these name entries of the assignment card map that
     * handleEmployeeChange copies into the bill.
     */
    private static final String PEREMAIL = "peremail";
    private static final String ADMINORG_ID = "adminorg_id";
    private static final String ORG_ID = "org_id";
    private static final String STARTDATE = "startdate";
    private static final String EXPECTED_RECEIVE_DATE = "expectedreceivedate";
    /**
     * Keys into the per-assignment map from HRPIAssignmentServiceHelper.queryCardFields. The same
     * map is also read with the literal key name for the recipient name.
     */
    private static final String EMP_INFO_COMPANY_ID = "company_id";
    private static final String EMP_INFO_POSITION_ID = "position_id";
    private static final String EMP_INFO_ENTRYDATE = "entrydate";
    private static final String EMP_INFO_PHONE = "phone";

    @Override
    public void registerListener(final EventObject event) {
        super.registerListener(event);
        // All three pickers send their F7 opening through beforeF7Select here. They are fetched
        // without a null check, so the form must contain them, while the attachment panel below is
        // optional.
        BasedataEdit proofType = this.getView().getControl("prooftype");
        proofType.addBeforeF7SelectListener(this);
        BasedataEdit proofTemplate = this.getView().getControl("prooftemplate");
        proofTemplate.addBeforeF7SelectListener(this);
        BasedataEdit receiveLoc = this.getView().getControl("receivelocation");
        receiveLoc.addBeforeF7SelectListener(this);
        // 注册附件上传监听
        AttachmentPanel customAttPanel = this.getView().getControl("attachmentpanel");
        if (customAttPanel != null) {
            customAttPanel.addUploadListener(this);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A missing operation result counts as failure, so neither the attachment cleanup nor the
        // switch back to edit status runs.
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess();
        // 保存/提交成功后，删除不在预期 UID 集合中的附件
        if (("save".equals(operateKey) || "submit".equals(operateKey)) && isSuccess) {
            // Null means no UIDs were recorded since the last cleanup, so stored attachments are
            // left alone. An empty string instead gives an empty set and removes every stored
            // attachment. Example: the cache holds b,c and storage has a,b,c, so only a is
            // removed.
            String expectedUidsStr = this.getView().getPageCache().get("expectedAttachmentUids");
            if (expectedUidsStr != null) {
                Set<String> expectedUids = new HashSet<>();
                if (!expectedUidsStr.isEmpty()) {
                    expectedUids.addAll(Arrays.asList(expectedUidsStr.split(",")));
                }
                Object pkValue = this.getModel().getDataEntity(true).getPkValue();
                // Only a persisted bill has a non-zero Long key. For any other value no stored
                // attachments are looked up, but both cache keys are still reset below.
                if (pkValue instanceof Long && (long) pkValue != 0) {
                    long billId = (long) pkValue;
                    List<Map<String, Object>> dbAttachments =
                            AttachmentServiceHelper.getAttachments("hrom_proofapply", billId,
                                    "attachmentpanel", false);
                    if (dbAttachments != null && !dbAttachments.isEmpty()) {
                        int removed = 0;
                        for (Map<String, Object> att : dbAttachments) {
                            Object uid = att.get("uid");
                            // Stored attachments without a uid are never removed, because they
                            // cannot be matched against the expected set.
                            if (uid != null && !expectedUids.contains(uid.toString())) {
                                AttachmentServiceHelper.remove("hrom_proofapply",
                                        String.valueOf(billId), uid.toString());
                                removed++;
                            }
                        }
                        if (removed > 0) {
                            LOG.info("MyProofApplyMobFormPlugin afterDoOperation: removed {} unexpected attachments, "
                                    + "kept {} for billId={}", removed, expectedUids.size(), billId);
                        }
                    }
                }
                // Both keys are reset after each successful save or submit that found recorded
                // UIDs. The next edit then starts with no stale list, and a later operation cannot
                // reuse an old expected set.
                this.getView().getPageCache().put("expectedAttachmentUids", null);
                this.getView().getPageCache().put("staleAttachmentUids", null);
            }
        }
        // 撤回或保存成功后设置编辑态并刷新视图
        if (("unsubmit".equals(operateKey) || "save".equals(operateKey)) && isSuccess) {
            // A successful save passes through both blocks, cleanup first. Submit gets only the
            // cleanup, and unsubmit only the return to edit status.
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().updateView();
            LOG.info("MyProofApplyMobFormPlugin afterDoOperation: set EDIT and refreshed after {}", operateKey);
        }
    }

    @Override
    public void afterCreateNewData(final EventObject event) {
        super.afterCreateNewData(event);
        long userId = UserServiceHelper.getCurrentUserId();
        // 证明申请类型默认值
        this.getModel().setValue("certificateapplytype", "0");
        // 优先取 formshow 参数中的员工，否则取当前用户关联的员工
        if (this.getView().getFormShowParameter().getCustomParam("employee") != null) {
            // An employee passed in the show parameters wins over the current user's own employee.
            // If neither exists, no employee is set and only bill type and proof type filling
            // still run.
            this.getModel().setValue("employee", this.getView().getFormShowParameter().getCustomParam("employee"));
        } else {
            DynamicObject currentEmployee = ProofApplyDBServiceHelper.getCurrentEmployee(userId);
            if (currentEmployee != null) {
                this.getModel().setValue("employee", currentEmployee);
            }
        }
        if (this.getModel().getValue("employee") != null) {
            DynamicObject signCompany = ProofApplyDBServiceHelper
                    .getEmployeeSignCompany((DynamicObject) this.getModel().getValue("employee"));
            if (signCompany != null) {
                this.getModel().setValue("certificateissuecompany", signCompany);
            }
            // propertyChanged has no employee branch, so the assignment, org and contact fields
            // are synced only here at creation. They are filled before autoFillProofType, whose
            // template step stops when getAdminOrgId returns 0.
            handleEmployeeChange();
        } else {
            LOG.warn("MyProofApplyMobFormPlugin afterCreateNewData: no employee linked to userId={}", userId);
        }
        // 从父视图参数自动填充单据类型
        fillBillTypeFromParent();
        // 自动填充证明类型 + 模板 + 申请人信息收集表
        autoFillProofType();
    }

    @Override
    public void afterBindData(final EventObject event) {
        // All three date bounds are recomputed on every bind, so a reopened bill gets limits from
        // its stored dates rather than only after a field change.
        super.afterBindData(event);
        // 初始化最小日期，禁止选择今天以前的日期
        setExpectedReceiveDateMin();
        // 初始化实习日期的联动范围
        syncInternshipEndDateMin();
        syncInternshipStartDateMax();
    }

    @Override
    public void beforeBindData(final EventObject event) {
        // The title is built before binding, using the employee already in the model.
        super.beforeBindData(event);
        // 在绑定数据之前生成标题文案
        setTitleText();
        // 单据状态不是 A、F 时设为只读
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Any status other than A or F forces view mode. A null status leaves the current mode
        // unchanged.
        if (billStatus != null && !"A".equals(billStatus)
                && !"F".equals(billStatus)) {
            this.getView().setStatus(OperationStatus.VIEW);
            LOG.info("MyProofApplyMobFormPlugin beforeBindData set VIEW for billstatus={}", billStatus);
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        if ("prooftype".equals(fieldKey)) {
            autoFillProofTemplate();
        } else if ("prooftemplate".equals(fieldKey)) {
            // 模板变更时取消自定义上传并清理附件
            handleProofTemplateChange();
        } else if ("internshipstartdate".equals(fieldKey)) {
            // 实习开始日期变更 → 联动收紧结束日期最小值
            syncInternshipEndDateMin();
        } else if ("internshipenddate".equals(fieldKey)) {
            // 实习结束日期变更 → 联动收紧开始日期最大值
            syncInternshipStartDateMax();
        } else if ("upload".equals(fieldKey)) {
            // 取消勾选上传时：累积残留 UID 并清理附件面板
            boolean upload = Boolean.TRUE.equals(this.getModel().getValue("upload"));
            // Only unchecking clears anything; checking the box leaves the panel as it is. UIDs
            // are accumulated before the panel is cleared, in the order the helper's comment
            // requires.
            if (!upload) {
                accumulateStaleUids();
                clearAttachmentPanel();
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Preview never runs as a platform operation. It is cancelled here and replaced by
        // previewProofDocument, which renders the print template itself.
        if ("preview".equals(operateKey)) {
            args.setCancel(true);
            previewProofDocument();
        } else if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // 校验期望领取日期
            if (!validateExpectedReceiveDate()) {
                // Date validation comes first, so a bad date cancels the operation before any
                // expected UIDs are written to the cache.
                args.setCancel(true);
                return;
            }

            boolean upload = Boolean.TRUE.equals(this.getModel().getValue("upload"));
            // Stays empty when upload is unchecked. It is then written as an empty string, not
            // null, so after a successful save every stored attachment of the bill is removed.
            // Values are joined with commas to match the split in afterDoOperation.
            Set<String> expectedUids = new HashSet<>();
            String staleUidsStr = this.getView().getPageCache().get("staleAttachmentUids");

            if (upload) {
                // 收集当前附件面板中的 UID
                AttachmentPanel attachment = this.getControl("attachmentpanel");
                List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
                Set<String> currentUids = new HashSet<>();
                for (Map<String, Object> att : attachmentData) {
                    Object uid = att.get("uid");
                    if (uid != null) {
                        currentUids.add(uid.toString());
                    }
                }

                // With a stale list present, panel UIDs marked stale are dropped. Example: panel
                // a,b with stale a gives expected b. With stale a,b the set is empty, so the panel
                // is cleared and the operation is cancelled with the empty-attachment tip.
                if (staleUidsStr != null) {
                    // 有 PageCache：从 currentUids 中排除 staleUids
                    Set<String> staleUids = new HashSet<>();
                    if (!staleUidsStr.isEmpty()) {
                        staleUids.addAll(Arrays.asList(staleUidsStr.split(",")));
                    }
                    expectedUids.addAll(currentUids);
                    expectedUids.removeAll(staleUids);
                    if (expectedUids.isEmpty()) {
                        clearAttachmentPanelBeforeSave();
                        this.getView().showTipNotification(ResManager.loadKDString("自定义证明文件附件不能为空。",
                                "MyProofApplyMobFormPlugin_0", "hros-hrom-formplugin"));
                        args.setCancel(Boolean.TRUE);
                        return;
                    }
                } else {
                    // 无 PageCache：直接使用当前附件 UID
                    expectedUids.addAll(currentUids);
                    // Without a stale list every panel attachment is expected. An empty panel with
                    // upload checked cancels with the same tip but leaves the panel untouched.
                    if (expectedUids.isEmpty()) {
                        this.getView().showTipNotification(ResManager.loadKDString("自定义证明文件附件不能为空。",
                                "MyProofApplyMobFormPlugin_0", "hros-hrom-formplugin"));
                        args.setCancel(Boolean.TRUE);
                        return;
                    }
                }
            } else {
                // 未勾选上传 → 清空附件面板
                clearAttachmentPanelBeforeSave();
            }

            // 保存预期附件 UIDs 到 PageCache，用于 afterDoOperation 清理 DB 附件
            this.getView().getPageCache().put("expectedAttachmentUids",
                    expectedUids.isEmpty() ? "" : String.join(",", expectedUids));
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        if ("prooftemplate".equals(fieldName) || "receivelocation".equals(fieldName)) {
            // 证明模板、领取地点按匹配结果过滤
            long adminOrgId = getAdminOrgId();
            // Without an admin org the template and receive location pickers do not open at all,
            // whereas the proof type picker below opens without a filter.
            if (adminOrgId == 0) {
                LOG.info("MyProofApplyMobFormPlugin beforeF7Select: adminOrgId is 0, cancel f7 for field={}", fieldName);
                event.setCancel(true);
                return;
            }
            // Only ids of matched records are offered, and a null match leaves the list empty
            // while the in filter is still applied. These two fields go through filterF7, whereas
            // proof type uses setCustomQFilters.
            List<Long> ids = new ArrayList<>();
            if ("receivelocation".equals(fieldName)) {
                List<DynamicObject> matched = matchReceiveLoc();
                if (matched != null) {
                    for (DynamicObject loc : matched) {
                        ids.add(loc.getLong("id"));
                    }
                }
            } else {
                List<DynamicObject> matched = matchProofTemplate();
                if (matched != null) {
                    for (DynamicObject tpl : matched) {
                        ids.add(tpl.getLong("id"));
                    }
                }
            }
            filterF7(event, new QFilter("id", "in", ids).toArray());
            LOG.info("MyProofApplyMobFormPlugin beforeF7Select: field={}, matched ids={}", fieldName, ids);

        } else if ("prooftype".equals(fieldName)) {
            // 根据行政组织过滤可用证明类型
            long adminOrgId = getAdminOrgId();
            if (adminOrgId == 0) {
                LOG.info("MyProofApplyMobFormPlugin beforeF7Select: adminOrgId is 0, skip prooftype filter");
                return;
            }
            // 先拿行政组织匹配的 proofTypeIds，再按条件拼 filter
            Set<Long> proofTypeIds = ProofApplyDBServiceHelper.getMatchedProofTypeIds(adminOrgId);
            QFilter proofTypeFilter = new QFilter("id", "in", proofTypeIds);
            // 有单据类型参数时追加单据类型条件
            if (hasBillTypeParam()) {
                // Bill type narrows the list only when the parent view passed a bill type
                // parameter and the bill already holds one; otherwise only the admin org match
                // applies. Example: matched ids 1,2 with bill type 7 give id in (1,2) plus
                // billtype.id = 7.
                DynamicObject billType = (DynamicObject) this.getModel().getValue("billtype");
                if (billType != null) {
                    Long billTypeId = (Long) billType.getPkValue();
                    QFilter billTypeFilter = new QFilter("billtype.id", "=", billTypeId);
                    List<QFilter> filters = new ArrayList<>(2);
                    filters.add(proofTypeFilter);
                    filters.add(billTypeFilter);
                    event.setCustomQFilters(filters);
                    LOG.info("MyProofApplyMobFormPlugin beforeF7Select: filter prooftype by matchedIds and billtypeId={}", billTypeId);
                    return;
                }
            }
            // 无单据类型：直接用行政组织 filter
            event.setCustomQFilters(Collections.singletonList(proofTypeFilter));
            LOG.info("MyProofApplyMobFormPlugin beforeF7Select: filter prooftype by matched proofTypeIds={}", proofTypeIds);
        }
    }

    // 将当前附件 UID 累积到 PageCache 的残留列表，需在清空附件面板之前调用
    private void accumulateStaleUids() {
        ProofApplyHelper.accumulateStaleUids(this.getView());
    }

    // 清空前端和模型中的附件
    private void clearAttachmentPanel() {
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        if (attachmentPanel == null) {
            return;
        }
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        // Counted before any removal, so the log reports how many entries the panel held.
        int count = attachmentData != null ? attachmentData.size() : 0;
        // 前台：通过 removeAttachment 逐个删除附件
        if (attachmentData != null && !attachmentData.isEmpty()) {
            // Each attachment is removed on the client by calling the panel's removeAttachment
            // method with its uid. Entries without a uid are skipped there, but the model clear
            // below still runs for all.
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            for (Map<String, Object> attachmentMap : attachmentData) {
                Object uid = attachmentMap.get("uid");
                if (uid == null) {
                    continue;
                }
                Map<String, Object> removeParam = new HashMap<>();
                removeParam.put("remove", Boolean.TRUE);
                removeParam.put("uid", uid.toString());
                proxy.invokeControlMethod("attachmentpanel", "removeAttachment", removeParam);
            }
        }
        // 后台：清理 model 中的附件数据
        clearAttachmentPanelBeforeSave();
        LOG.info("MyProofApplyMobFormPlugin clearAttachmentPanel: front-end and model cleared, count={}", count);
    }

    @Override
    public void afterUpload(final UploadEvent evt) {
        // Uploads only log. The stale and expected UID bookkeeping happens at property change and
        // save time, not here.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 上传完成后调试日志
        if ("attachmentpanel".equals(key)) {
            LOG.info("MyProofApplyMobFormPlugin afterUpload: new attachment uploaded to attachmentpanel");
        }
    }

    @Override
    public void afterRemove(final UploadEvent evt) {
    }

    // 同步清空附件面板数据
    private void clearAttachmentPanelBeforeSave() {
        ProofApplyHelper.clearAttachmentPanelBeforeSave(this.getView());
    }

    // 初始化期望领取日期的最小日期，禁止选择今天以前的日期
    private void setExpectedReceiveDateMin() {
        // Set to midnight, so the whole current day stays selectable and every earlier day is
        // blocked. validateExpectedReceiveDate applies the same cut-off on save.
        Calendar today = Calendar.getInstance();
        // 设置为当天00:00:00
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        DateEdit dateEdit = this.getView().getControl(EXPECTED_RECEIVE_DATE);
        if (dateEdit != null) {
            dateEdit.setMinDate(today.getTime());
            LOG.info("MyProofApplyMobFormPlugin setExpectedReceiveDateMin: minDate set to today");
        }
    }

    // 实习开始日期→实习结束日期联动：结束日期的最小值=开始日期
    private void syncInternshipEndDateMin() {
        Date startDate = (Date) this.getModel().getValue("internshipstartdate");
        DateEdit endDateEdit = this.getView().getControl("internshipenddate");
        if (endDateEdit == null) {
            return;
        }
        // The end date may not precede the start date. With the mirror bound in
        // syncInternshipStartDateMax, the pickers keep start on or before end.
        if (startDate != null) {
            endDateEdit.setMinDate(startDate);
            LOG.info("MyProofApplyMobFormPlugin syncInternshipEndDateMin: minDate={}", startDate);
        } else {
            endDateEdit.setMinDate("");
        }
    }

    // 实习结束日期→实习开始日期联动：开始日期的最大值=结束日期
    private void syncInternshipStartDateMax() {
        Date endDate = (Date) this.getModel().getValue("internshipenddate");
        DateEdit startDateEdit = this.getView().getControl("internshipstartdate");
        if (startDateEdit == null) {
            return;
        }
        if (endDate != null) {
            startDateEdit.setMaxDate(endDate);
            LOG.info("MyProofApplyMobFormPlugin syncInternshipStartDateMax: maxDate={}", endDate);
        } else {
            startDateEdit.setMaxDate("");
        }
    }

    @SuppressWarnings("unchecked")
    // 预览单据打印模板生成的文档
    private void previewProofDocument() {
        // Three lookups must all succeed: the selected template, its plan carrying a
        // print_template, and that print template itself. Any gap shows the same tip and prints
        // nothing.
        DynamicObject prooftemplate = (DynamicObject) this.getModel().getValue("prooftemplate");
        if (prooftemplate == null) {
            this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板", "ProofApplyPlugin_21",
                    "hros-hrom-formplugin"));
            return;
        }
        long ptId = (Long) prooftemplate.getPkValue();
        DynamicObject templatePlan = ProofApplyDBServiceHelper.getProofTemplatePlan(ptId, "print_template");
        if (templatePlan == null) {
            this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板", "ProofApplyPlugin_21",
                    "hros-hrom-formplugin"));
            return;
        }
        DynamicObject printTemplateDy = templatePlan.getDynamicObject("print_template");
        if (printTemplateDy == null) {
            this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板", "ProofApplyPlugin_21",
                    "hros-hrom-formplugin"));
            return;
        }
        String templateId = printTemplateDy.getPkValue().toString();
        // The print work uses the current request language, so the output follows the user's
        // locale.
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setExpType("1");
        PrintTask printTask = new PrintTask();
        printTask.setTplId(templateId);
        // The task prints only this bill's primary key. Only the first attachment detail of the
        // result is previewed, through a URL under the domain context's tempfile path.
        Long billId = (Long) this.getModel().getDataEntity(true).getPkValue();
        printTask.setPkIds((List) Collections.singletonList(billId));
        work.setTaskList((List) Collections.singletonList(printTask));
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(work);
        PrtAttach.AttachDetail attachDetail = (PrtAttach.AttachDetail) prtAttach.getAttachDetail().get(0);
        String url = UrlService.getDomainContextUrl() + "/tempfile/print.do?" + attachDetail.getFilePath();
        Map<String, Object> attachMap = new HashMap<>(4);
        attachMap.put("url", url);
        attachMap.put("name", attachDetail.getFileName());
        attachMap.put("type", attachDetail.getFileType());
        this.getView().previewAttachment(attachMap);
    }

    // 根据 tabName 参数动态生成标题文案
    private void setTitleText() {
        // 优先从当前视图获取 tabName
        Object tabNameObj = this.getView().getFormShowParameter().getCustomParam(PARAM_TAB_NAME);
        // The form's own tabName wins over the parent's. A missing or blank value leaves the title
        // label unchanged.
        if (tabNameObj == null) {
            // 当前视图未传时从父视图获取
            IFormView parentView = this.getView().getParentViewNoPlugin();
            if (parentView != null) {
                tabNameObj = parentView.getFormShowParameter().getCustomParam(PARAM_TAB_NAME);
            }
        }
        if (tabNameObj == null) {
            // 没有父视图或未传tabName时，不设置标题
            return;
        }
        String tabName = tabNameObj.toString();
        if (StringUtils.isBlank(tabName)) {
            return;
        }
        // 取 Model 中已绑定员工的名称
        DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
        // With no employee the name part is empty. Example: employee name E and tab name T fill
        // the localized pattern's two slots as E then T.
        String employeeName = employee != null ? employee.getString("name") : "";
        // 格式：XXX的XXXX单
        String titleText = ResManager.loadKDString("%s的%s单", "MyProofApplyMobFormPlugin_1", "hros-hrom-formplugin",
                new Object[]{employeeName, tabName});
        Label titleLabel = this.getView().getControl(TITLE_CONTROL);
        if (titleLabel != null) {
            titleLabel.setText(titleText);
            LOG.info("MyProofApplyMobFormPlugin setTitleText: title={}", titleText);
        }
    }

    // 证明类型变更后自动匹配证明模板和填充收集表
    private void autoFillProofTemplate() {
        DynamicObject proofType = (DynamicObject) this.getModel().getValue("prooftype");
        // A cleared proof type or a missing admin org returns early and leaves the current
        // template untouched.
        if (proofType == null) {
            return;
        }
        long adminOrgId = getAdminOrgId();
        if (adminOrgId == 0) {
            return;
        }
        List<DynamicObject> matchedTemplates = ProofApplyDBServiceHelper
                .matchProofTemplate((Long) proofType.getPkValue(), adminOrgId);
        // With no match any earlier template is cleared, so a template matched for a previous
        // proof type cannot stay with the new one.
        if (matchedTemplates != null && matchedTemplates.size() > 0) {
            // 取第一个匹配的证明模板，queryOne 确认模板存在后赋值
            DynamicObject matched = matchedTemplates.get(0);
            // Only the first match is used. The queryOne lookup by id guards the template
            // assignment, yet the issuing form is filled from the matched record even when that
            // lookup finds nothing.
            long templateId = matched.getLong("id");
            DynamicObject templateObj = ProofApplyDBServiceHelper.queryOne("hrom_prooftemplateplan", "",
                    new QFilter[]{new QFilter("id", "=", templateId)});
            if (templateObj != null) {
                this.getModel().setValue("prooftemplate", templateId);
                LOG.info("MyProofApplyMobFormPlugin autoFillProofTemplate: set prooftemplate id={}", templateId);
            }
            // 按匹配模板的 issuingform 填充申请人信息收集表
            autoFillIssuingForm(matched.getString("issuingform"));
        } else {
            // 无匹配模板时清空当前值
            this.getModel().setValue("prooftemplate", null);
            LOG.info("MyProofApplyMobFormPlugin autoFillProofTemplate: no matched template, clear prooftemplate");
        }
    }

    // 证明模板变更时取消勾选上传并清理附件
    private void handleProofTemplateChange() {
        // A cleared template returns early, so upload and attachments are reset only when a
        // template is chosen. Any custom file must then be uploaded again for the new template.
        DynamicObject prooftemplate = (DynamicObject) this.getModel().getValue("prooftemplate");
        if (prooftemplate == null) {
            return;
        }
        // 取消勾选自定义上传
        this.getModel().setValue("upload", false);
        // 累积 stale UIDs 到 PageCache
        accumulateStaleUids();
        // 清空附件面板
        clearAttachmentPanel();
        LOG.info("MyProofApplyMobFormPlugin handleProofTemplateChange: upload disabled and attachmentPanel cleared on template switch");
    }

    // 获取当前表单行政组织 ID
    private long getAdminOrgId() {
        // Callers treat 0 as meaning there is no admin org.
        return ProofApplyHelper.getAdminOrgId(this.getModel());
    }

    // 匹配可选的证明模板
    private List<DynamicObject> matchProofTemplate() {
        return ProofApplyHelper.matchProofTemplate(this.getModel());
    }

    // 匹配可选的领取地点
    private List<DynamicObject> matchReceiveLoc() {
        return ProofApplyHelper.matchReceiveLoc(this.getModel());
    }

    // F7 选择过滤设置
    private static void filterF7(final BeforeF7SelectEvent event, final QFilter[] filters) {
        // The event's show parameter is cast to a list parameter, and each filter is set on its
        // list filter parameter. Callers here pass a single id filter.
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        for (QFilter filter : filters) {
            showParameter.getListFilterParameter().setFilter(filter);
        }
    }

    // 校验期望领取日期不能早于当前日期
    private boolean validateExpectedReceiveDate() {
        Date expectedReceiveDate = (Date) this.getModel().getValue(EXPECTED_RECEIVE_DATE);
        if (expectedReceiveDate == null) {
            return true;
        }
        // Compared against midnight today: any time today passes, anything earlier (even late
        // yesterday) is rejected, and an empty date passes.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (expectedReceiveDate.before(today.getTime())) {
            this.getView().showTipNotification(ResManager.loadKDString("期望领取日期不能早于当前日期", "MyProofApplyMobFormPlugin_2",
                    "hros-hrom-formplugin"));
            return false;
        }
        return true;
    }

    // 根据证明模板的 issuingform 自动填充申请人信息收集表
    private void autoFillIssuingForm(final String issuingForm) {
        if (issuingForm == null || issuingForm.isEmpty()) {
            return;
        }
        // 提取以逗号包围的纯数字项，匹配可重叠
        Pattern pattern = Pattern.compile(",(\\d+),");
        // Each search restarts one character after the last match start, so a comma shared by
        // neighbours is reused. Example: ,3,5, yields 3 and 5 and fills nothing; ,3, yields 3 and
        // sets it; a bare 3 without surrounding commas yields nothing.
        Matcher matcher = pattern.matcher(issuingForm);
        List<String> options = new ArrayList<>();
        for (int start = 0; matcher.find(start); start = matcher.start() + 1) {
            options.add(matcher.group(1));
        }
        // 仅当候选有且仅有一个时自动填充
        if (options.size() != 1) {
            return;
        }
        String singleOption = options.get(0);
        this.getModel().setValue("issuingform", singleOption);
        LOG.info("MyProofApplyMobFormPlugin autoFillIssuingForm: set issuingform={}", singleOption);
    }

    // 自动填充证明类型，然后触发证明模板 + 申请人信息收集表自动填充
    private void autoFillProofType() {
        // autoFillProofTemplate is passed as the callback, so the template and issuing form follow
        // whatever proof type the helper picks.
        ProofApplyHelper.autoFillProofType(this.getModel(), this::autoFillProofTemplate);
    }

    // 父视图是否有单据类型参数
    private boolean hasBillTypeParam() {
        IFormView parentView = this.getView().getParentViewNoPlugin();
        if (parentView == null) {
            return false;
        }
        // billtypeid is checked before billtype. Either one being non-blank counts, and
        // whitespace-only values count as absent.
        Object billTypeIdObj = parentView.getFormShowParameter().getCustomParam("billtypeid");
        if (billTypeIdObj != null && StringUtils.isNotBlank(billTypeIdObj.toString())) {
            return true;
        }
        Object billTypeObj = parentView.getFormShowParameter().getCustomParam("billtype");
        return billTypeObj != null && StringUtils.isNotBlank(billTypeObj.toString());
    }

    // 初始化单据类型：从父视图 formshow 参数中获取
    private void fillBillTypeFromParent() {
        ProofApplyHelper.fillBillTypeFromParent(this.getModel(), this.getView().getParentViewNoPlugin());
    }

    // 根据员工同步任职及联系信息相关字段
    private void handleEmployeeChange() {
        DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
        if (employee == null) {
            return;
        }
        // 根据员工对象查询到员工任职信息
        Long assignmentId = employee.getLong("assignment.id");
        // The employee's assignment id keys both the query and the lookup of its result. A missing
        // entry leaves every field unchanged.
        Collection<Long> assignmentIds = new ArrayList<Long>(10);
        assignmentIds.add(assignmentId);
        Map<Long, Map<String, Object>> employeeMap = HRPIAssignmentServiceHelper.queryCardFields(assignmentIds);
        if (employeeMap == null || employeeMap.isEmpty()) {
            LOG.warn("MyProofApplyMobFormPlugin handleEmployeeChange: employee info not found, assignmentId={}", assignmentId);
            return;
        }
        Map<String, Object> employeeInfo = employeeMap.get(assignmentId);
        if (employeeInfo == null) {
            return;
        }
        // Each value is copied as returned, so a key missing from the map sets that field to null.
        this.getModel().setValue("contactemail", employeeInfo.get(PEREMAIL));
        this.getModel().setValue("org", employeeInfo.get(ORG_ID));
        this.getModel().setValue("company", employeeInfo.get(EMP_INFO_COMPANY_ID));
        this.getModel().setValue("position", employeeInfo.get(EMP_INFO_POSITION_ID));
        this.getModel().setValue("adminorg", employeeInfo.get(ADMINORG_ID));
        // 创建组织取 org_id
        this.getModel().setValue("creatororg", employeeInfo.get(ORG_ID));
        // 入职日期同时作为实习开始日期
        this.getModel().setValue("hiredate", employeeInfo.get(EMP_INFO_ENTRYDATE));
        this.getModel().setValue("internshipstartdate", employeeInfo.get(EMP_INFO_ENTRYDATE));
        this.getModel().setValue("recipientphone", employeeInfo.get(EMP_INFO_PHONE));
        this.getModel().setValue("recipientname", employeeInfo.get("name"));
        // 查询员工联系地址填入收件地址
        DynamicObject perAddress = ProofApplyDBServiceHelper.getPerAddress("addressinfo",
                Collections.singletonList(employee.getLong("id")));
        // The address is looked up by the employee id, not the assignment id, and is set only when
        // found; otherwise any earlier address stays.
        if (null != perAddress) {
            this.getModel().setValue("recipientaddress", perAddress.getString("addressinfo"));
        }
    }
}
