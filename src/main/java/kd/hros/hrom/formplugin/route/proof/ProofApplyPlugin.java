/*
 * Drives the proof application bill form: it seeds new bills from launch parameters, keeps
 * dependent fields in step as the user edits, filters the pickers by admin org, and wraps save,
 * submit, terminate and corporate-sign operations with checks and follow-up actions. New data
 * comes from the custom param "type", from the parent view, or from JSON returnData on the
 * resignation form. Employee, proof type and template changes cascade through
 * handleEmployeeChange, handleProofTypeChange, autoFillProofTemplate and
 * handleProofTemplateChange. The page cache carries state between calls: employee emails, a
 * pending proof-type value, stale and expected attachment UIDs, and flags for a pending corporate
 * sign or paper notice. beforeDoOperation sets these values and afterDoOperation reads and clears
 * them, so the two must stay paired.
 */
package kd.hros.hrom.formplugin.route.proof;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.AttachmentDownLoadEvent;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItemUpdateDto;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;
import kd.hros.hrom.business.helper.ProofApplyHelper;
import kd.sdk.hr.hrpi.business.helper.HRPIAssignmentServiceHelper;

/**
 * @ClassName: ProofApplyPlugin
 * @Description: 证明申请-插件类
 */
public final class ProofApplyPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, ProofApplyConstants,
		AttachmentDownloadListener, UploadListener {
	private static final Log LOG = LogFactory.getLog(ProofApplyPlugin.class);
	/**
	 * Key of the split container: hidden on the right when opened from workflow, and expanded on
	 * the right for new or "hstc" views in beforeBindData.
	 */
	private static final String SPLITCONTAINERAP = "splitcontainerap";
	private static final String ADMINORG_ID = "adminorg_id";
	private static final String PEREMAIL = "peremail";
	/**
	 * Page-cache keys for the employee's personal and business email.
	 * handleEmployeeChange("update") writes them and setContactEmailByBillType reads them, so the
	 * contact email stays empty until an employee update has run in this page session.
	 */
	private static final String CACHE_PER_EMAIL = "cachePerEmail";
	private static final String CACHE_BUS_EMAIL = "cacheBusEmail";

	private static final String TASKSTATUS = "taskstatus";
	private static final String HRCS_ACTIVITYINS = "hrcs_activityins";
	private static final String ORG_ID = "org_id";
	private static final String EMP_INFO_ENTRYDATE = "entrydate";
	private static final String EMP_INFO_COMPANY_ID = "company_id";
	private static final String EMP_INFO_POSITION_ID = "position_id";
	private static final String HTM_QUITAPPLY = "htm_quitapply";

	private static final List<String> OPERATION_LIST = Arrays.asList("save", "corporate_sign_b", "terminate",
			"confirm_process_b", "send_e_certificate_b", "send_c_e_notice");

	/**
	 * Callback id of the proof-type confirm box; confirmCallBack ignores any other id.
	 */
	private static final String CONFIRM_PROOF_TYPE_CHANGE = "confirmProofTypeChange";
	/**
	 * Page-cache key with three meanings: null means no change is pending, "" means skip the next
	 * prooftype change event, and an id string is the new proof type waiting for the user to
	 * confirm.
	 */
	private static final String CACHE_PROOF_TYPE_NEW_VALUE = "cacheProofTypeNewValue";

	/**
	 * Runs once for a new bill. Bill type and proof type are preset only while billstatus is "A".
	 * After that, the resignation form id is filled from returnData, and every other form sets the
	 * caption and certificateapplytype instead.
	 */
	@Override
	public void afterCreateNewData(EventObject event) {
		super.afterCreateNewData(event);

		String formId = this.getView().getFormShowParameter().getFormId();

		String type = (String) this.getView().getFormShowParameter().getCustomParam("type");

		if ("A".equals(this.getModel().getValue("billstatus"))) {
			if (StringUtils.isNotEmpty(type)) {
				DynamicObject billType = null;
				Long proofTypeId = null;
				// An unknown "type" leaves both billType and proofTypeId null, so neither field is
				// touched below.
				switch (type) {
				case "active":
					proofTypeId = PROOFTYPE_ACTIVE;
					billType = ProofApplyDBServiceHelper.getBillTypeById(BILLTYPE_ACTIVE_ID);
					break;
				case "inactive":
					proofTypeId = PROOFTYPE_INACTIVE;
					billType = ProofApplyDBServiceHelper.getBillTypeById(BILLTYPE_INACTIVE_ID);
					break;
				case "intern":
					proofTypeId = PROOFTYPE_INTERN;
					billType = ProofApplyDBServiceHelper.getBillTypeById(BILLTYPE_INTERN_ID);
					break;
				default:
					break;
				}
				/**
				 * 不同地方进来新增证明申请单，主要是根据证明种类进行区分
				 */
				if (billType != null) {
					this.getModel().setValue("billtype", billType);
				}
				// The proof type is set only when the field is still empty, so a value already on
				// the bill wins over the one implied by "type".
				if (this.getModel().getValue("prooftype") == null && proofTypeId != null) {
					this.getModel().setValue("prooftype", proofTypeId);
					autoFillProofTemplate();
				}
			} else {
				// With no "type" param, the bill type comes from the parent view and the proof
				// type from the launch params. autoFillProofType receives autoFillProofTemplate as
				// its callback, so it can fill the template too.
				fillBillTypeFromParent();
				autoFillProofType();
			}
		}
		// 离职证明申请页面：根据传入的returnData填充单据
		if ("hrom_resignproofapply_htm".equals(formId)) {
			Object jsonParam = this.getView().getFormShowParameter().getCustomParam("returnData");
			if (StringUtils.isNotBlank(jsonParam)) {
				try {
					// 根据单据类型ID，获取单据类型
					DynamicObject billType = ProofApplyDBServiceHelper.getBillTypeById(BILLTYPE_INACTIVE_ID);
					getModel().setValue("billtype", billType);
					// 将jsonParam 转为map
					Map<String, Object> dataMap = JSON.parseObject(jsonParam.toString(), Map.class);
					// 获得本单所有的字段
					List<String> propertyNumbers = getModel().getDataEntity().getDataEntityType().getProperties()
							.stream().map(v -> v.getName()).collect(Collectors.toList());
					// 遍历返回值dataMap
					for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
						String fieldKey = entry.getKey();
						// 只有当本单存在此字段的时候才赋值
						if (propertyNumbers.contains(fieldKey)) {
							Object fieldValue = entry.getValue();
							// The employee arrives as an id and is loaded as a DynamicObject
							// before being set; every other value is set as parsed from the JSON.
							if ("employee".equals(fieldKey)) {
								DynamicObject employee = ProofApplyDBServiceHelper.getEmployeeById(fieldValue);
								getModel().setValue(fieldKey, employee);
							} else {
								getModel().setValue(fieldKey, fieldValue);
							}
						}
					}
					LOG.info("dataMap:{}", dataMap);

					// These fixed statuses and the applicant are set after the copy loop, so they
					// override any same-named keys in returnData.
					getModel().setValue("billstatus", "C");
					getModel().setValue("processingstatus", "1"); // 处理状态
					getModel().setValue("enterprisesignstatus", "0"); // 电子签名状态
					getModel().setValue("certificateapplytype", "1"); // 证明申请类型
					getModel().setValue("applicant", UserServiceHelper.getCurrentUserId()); // 申请人为当前用户

					// 自动填充证明开具单位
					DynamicObject employee = (DynamicObject) getModel().getValue("employee");
					if (employee != null) {
						DynamicObject signCompany = ProofApplyDBServiceHelper.getEmployeeSignCompany(employee);
						if (signCompany != null) {
							getModel().setValue("certificateissuecompany", signCompany);
						}
					}

					// The template is matched first. handleEmployeeChange("update") then writes
					// org, company, position, emails and dates from the employee's assignment.
					autoFillProofTemplate();
					handleEmployeeChange("update");

					LOG.info("disableBillType:true");
					// Flags the bill-type field as locked for this view; preOpenForm sets the same
					// flag when a saved resignation bill is reopened.
					this.getView().getFormShowParameter().setCustomParam("disableBillType", true);

				} catch (Exception exception) {
					throw new KDBizException(exception.getMessage());
				}
			}
		} else {
			if (this.getView().getFormShowParameter() instanceof BillShowParameter) {
				BillShowParameter parameter = (BillShowParameter) this.getView().getFormShowParameter();
				parameter.setCaption(ResManager.loadKDString("新增证明申请", "ProofApplyPlugin_26", "hros-hrom-formplugin"));
			}
			String certificateapplytype = (String) this.getView().getFormShowParameter()
					.getCustomParam("certificateapplytype");
			// certificateapplytype "0" passed by the caller binds the bill to the current user's
			// HR employee. Any other value, or no value, sets "1".
			if ("0".equals(certificateapplytype)) {
				getModel().setValue("certificateapplytype", "0");
				long userId = UserServiceHelper.getCurrentUserId();
				DynamicObject currentEmployee = ProofApplyDBServiceHelper.getCurrentEmployee(userId);
				// When no HR employee is linked to the user, a tip is shown and the employee,
				// issuing company and template stay empty.
				if (StringUtils.isBlank(currentEmployee)) {
					this.getView().showTipNotification(ResManager.loadKDString("当前用户没有关联HR员工",
							"ProofApplyPlugin_24", "hros-hrom-formplugin"));
				} else {
					getModel().setValue("employee", currentEmployee);
					DynamicObject signCompany = ProofApplyDBServiceHelper.getEmployeeSignCompany(currentEmployee);
					if (signCompany != null) {
						getModel().setValue("certificateissuecompany", signCompany);
					}
					// On this path the employee data is refreshed before the template is matched,
					// the reverse of the returnData path above.
					handleEmployeeChange("update");
					autoFillProofTemplate();
				}
			} else {
				getModel().setValue("certificateapplytype", "1");
			}
		}
	}

	/**
	 * 从父页面获取单据类型并填充到model
	 */
	private void fillBillTypeFromParent() {
		ProofApplyHelper.fillBillTypeFromParent(getModel(), this.getView().getParentViewNoPlugin());
	}

	/**
	 * 如果发起参数里面有证明种类，则根据证明种类自动填充到证明类型字段
	 */
	private void autoFillProofType() {
		ProofApplyHelper.autoFillProofType(getModel(), this::autoFillProofTemplate);
	}

	/**
	 * 修改实习结束日期的可选范围
	 * @param minDate 最小日期
	 * @param sdf 日期格式
	 */
	private void changeDateRange(String minDate, SimpleDateFormat sdf) {
		// A null min date leaves the current selectable range of the end date unchanged.
		if (null == minDate) {
			return;
		}
		Date date;
		try {
			// The caller formats the start date with this same sdf, so the round trip gives the
			// start date with its milliseconds dropped. A parse failure is logged and rethrown as
			// a business exception.
			date = sdf.parse(minDate);
		} catch (ParseException ex) {
			LOG.error("ProofApplyPlugin changeDateRange failed to parse minDate={}", minDate, ex);
			throw new KDBizException(ex.getMessage());
		}
		// Only the lower bound of internshipenddate is changed; no upper bound is set here.
		DateEdit dateRangeEdit = this.getControl("internshipenddate");
		dateRangeEdit.setMinDate(date);
	}

	/**
	 * For a saved bill (pkId present), builds the window caption from the stored proof type and
	 * employee names. The resignation form uses "X-Y" and locks the bill type; other forms use
	 * "X申请-Y". If no row matches the id, the method returns and the caption is left as it was.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		if (!(e.getFormShowParameter() instanceof BillShowParameter)) {
			super.preOpenForm(e);
			return;
		}
		BillShowParameter parameter = (BillShowParameter) e.getFormShowParameter();
		Object pkId = parameter.getPkId();
		// New bills have no pkId; their caption is set later in afterCreateNewData.
		if (pkId != null) {
			QFilter qFilter = new QFilter("id", "=", pkId);
			DynamicObject bill = ProofApplyDBServiceHelper.queryOne("hrom_proofapply", "employee.name,prooftype.name",
					new QFilter[] { qFilter });
			if (bill == null) {
				return;
			}
			String billName = "";
			String formId = parameter.getFormId();
			if ("hrom_resignproofapply_htm".equals(formId)) {
				billName = bill.getString("prooftype.name") + "-" + bill.getString("employee.name");
				// 禁止修改单据类型字段
				parameter.setCustomParam("disableBillType", true);
			} else {
				billName = bill.getString("prooftype.name") + "申请-" + bill.getString("employee.name");
			}
			parameter.setCaption(billName);
		}
		super.preOpenForm(e);
	}

	/**
	 * Rebuilds the view state that is not saved with the bill on every bind: workflow layout, the
	 * personal card, split-panel expansion, issuing-form options, log-panel visibility, and
	 * whether the bill opens editable.
	 */
	@Override
	public void beforeBindData(EventObject event) {
		super.beforeBindData(event);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		if (showParameter instanceof BillShowParameter) {
			BillShowParameter parameter = (BillShowParameter) showParameter;
			// When SOURCE is "WF" the right panel is hidden and flexpanelap gets 10px top, left
			// and right margins through the style map keys the framework expects.
			if ((StringUtils.isNotEmpty((String) parameter.getCustomParam("SOURCE"))
					&& "WF".equals(parameter.getCustomParam("SOURCE")))) {
				SplitContainer splitContainer = this.getControl(SPLITCONTAINERAP);
				splitContainer.hidePanel(SplitDirection.right, true);
				Map<String, Object> customStyles = new HashMap<>();
				Map<String, Object> styleMap = new HashMap<>();
				Map<String, Object> marginMap = new HashMap<>();
				marginMap.put("t", "10px");
				marginMap.put("l", "10px");
				marginMap.put("r", "10px");
				styleMap.put("m", marginMap);
				customStyles.put("s", styleMap);
				this.getView().updateControlMetadata("flexpanelap", customStyles);
			}
		}
		// 任意状态，只要有员工，根据员工读取个人信息页面
		DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");

		// type null only renders the personal card. Model fields are not rewritten, because that
		// happens only for "update".
		if (employee != null) {
			handleEmployeeChange(null);
		}

		String showway = (String) this.getView().getFormShowParameter().getCustomParam("showway");
		// The right panel is expanded for bills still in status "A", or when the caller passes
		// showway "hstc".
		if ("A".equals(this.getModel().getValue("billstatus")) || "hstc".equals(showway)) {
			SplitContainer splitc = this.getControl(SPLITCONTAINERAP);
			splitc.changeFlexStatus(SplitDirection.right, true);
		}
		// 解析证明模板上的信息，写入取证方式，证明选项
		DynamicObject prooftemplate = (DynamicObject) this.getModel().getValue("prooftemplate");
		// The combo options and the template description are view state, so they are applied again
		// from the stored template on every bind.
		if (prooftemplate != null) {
			handleProofTemplateChange(prooftemplate);
		}
		// 控制证明发放、取证信息面板展示
		String pkValue = String.valueOf(this.getModel().getDataEntity(true).getPkValue());
		// A primary key of "0" means the bill is not saved yet, so both log panels are hidden.
		if (pkValue.equals("0")) {
			this.getView().setVisible(false, new String[] { "advconap", "advconap1" });
		} else {
			// 证明发放信息
			Boolean hasDeliveryLogs = ProofApplyDBServiceHelper.queryRecordInfo("hrom_certdeliverylogs", pkValue);
			this.getView().setVisible(hasDeliveryLogs, new String[] { "advconap" });

			// 证明取证信息显隐
			Boolean hasAccessLogs = ProofApplyDBServiceHelper.queryRecordInfo("hrom_certaccesslogs", pkValue);
			this.getView().setVisible(hasAccessLogs, new String[] { "advconap1" });
		}
		// 根据处理状态，决定单据是否编辑状态被打开（处理状态为0或1时，表单可以编辑）
		OperationStatus currentStatus = this.getView().getFormShowParameter().getStatus();
		if (OperationStatus.VIEW.equals(currentStatus)) {
			String processingStatus = String.valueOf(this.getModel().getValue("processingstatus"));
			if ("0".equals(processingStatus) || "1".equals(processingStatus)) {
				this.getView().setStatus(OperationStatus.EDIT);
				this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
				((IBillView) this.getView()).setBillStatus(BillOperationStatus.EDIT);
				if (this.getView().getFormShowParameter() instanceof BillShowParameter) {
					((BillShowParameter) this.getView().getFormShowParameter())
							.setBillStatus(BillOperationStatus.EDIT);
				}
				this.getView().cacheFormShowParameter();
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String fieldKey = args.getProperty().getName();

		// Only the first change-set entry is read, and its new value is used only by the
		// receivemethod and issuingform branches.
		Object newValue = args.getChangeSet()[0].getNewValue();

		if (StringUtils.equals("employee", fieldKey)) {
			// 员工变更：刷新人员信息、证明开具单位和证明模板
			handleEmployeeChange("update");
			DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
			DynamicObject signCompany = ProofApplyDBServiceHelper.getEmployeeSignCompany(employee);
			if (signCompany != null) {
				this.getModel().setValue("certificateissuecompany", signCompany);
			}
			if (this.getModel().getValue("prooftype") != null) {
				autoFillProofTemplate();
			}
		} else if (StringUtils.equals("prooftype", fieldKey)) {
			// 证明类型
			handleProofTypeChange(args);
		} else if (StringUtils.equals("prooftemplate", fieldKey)) {
			DynamicObject prooftemplate = (DynamicObject) this.getModel().getValue("prooftemplate");
			// 切换模板时禁用附件上传：关闭"是否自定义证明文件附件"开关，清除附件面板
			this.getModel().setValue("upload", false);
			accumulateStaleUids();
			clearAttachmentPanel();
			LOG.info("ProofApplyPlugin propertyChanged: upload disabled and attachmentPanel cleared on template switch");
			handleProofTemplateChange(prooftemplate);
		} else if (StringUtils.equals("upload", fieldKey)) {
			// Boolean.TRUE.equals treats a null upload value as switched off.
			boolean upload = Boolean.TRUE.equals(this.getModel().getValue("upload"));
			if (!upload) {
				// 取消上传时，累积当前UID为废弃状态并清除附件
				accumulateStaleUids();
				clearAttachmentPanel();
			}
		} else if (StringUtils.equals("internshipstartdate", fieldKey)) {
			// 实习开始日期
			// 先清空结束日期
			this.getModel().setValue("internshipenddate", null);
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
			Date startDate = (Date) this.getModel().getValue("internshipstartdate");
			if (startDate == null) {
				return;
			}
			String minDate = sdf.format(startDate);
			this.changeDateRange(minDate, sdf);
		} else if (StringUtils.equals("receivemethod", fieldKey)) {
			// receivemethod "0" fills the first matching receive location, but only when an admin
			// org resolves to a non-zero id. "1" fills the recipient details only when issuingform
			// is also "1".
			if ("0".equals(newValue)) {
				long adminOrgId = this.getAdminOrgId();
				if (adminOrgId != 0L) {
					// 填充默认领取地址
					List<DynamicObject> matchReceiveLocs = matchReceiveLoc();
					if (matchReceiveLocs != null && matchReceiveLocs.size() > 0) {
						this.getModel().setValue("receivelocation", (matchReceiveLocs.get(0).getLong("id")));
					}
				}
			} else if ("1".equals(newValue) && "1".equals(this.getModel().getValue("issuingform"))) {
				setRecipientInfo();
			}
		} else if (StringUtils.equals("issuingform", fieldKey)) {
			handleIssuingFormChange(newValue);
		}
	}

	/**
	 * 处理证明开具形式字段变更事件
	 * @param newValue 新值
	 */
	private void handleIssuingFormChange(Object newValue) {
		// New value "1" with receivemethod already "1" fills the recipient. Otherwise, with
		// issuingform "1", receivemethod is forced to "0", which fires propertyChanged again and
		// fills the default location. A new value of "0" changes nothing.
		if ("1".equals(newValue) && "1".equals(this.getModel().getValue("receivemethod"))) {
			setRecipientInfo();
		} else if ("1".equals(this.getModel().getValue("issuingform"))) {
			this.getModel().setValue("receivemethod", "0");
		}
	}

	/**
	 * 设置收件人信息（姓名、电话、地址），来源于员工信息
	 */
	private void setRecipientInfo() {
		// Copies the employee's name into the recipient fields, then looks up phone and address by
		// the single employee id. A missing contact or address record leaves that field as it was.
		DynamicObject  employee = (DynamicObject) this.getModel().getValue("employee");
		if (employee == null) {
			LOG.warn("ProofApplyPlugin setRecipientInfo: employee is null");
			return;
		}
		this.getModel().setValue("recipientname",employee.getString("name"));
		long employeeId = employee.getLong("id");
		// 查询联系电话信息
		DynamicObject perContact =ProofApplyDBServiceHelper.getPerContact("phone",Collections.singletonList(employeeId));
		if (null != perContact) {
			// 填充默认收件人电话
			this.getModel().setValue("recipientphone",perContact.getString("phone"));
		}
		// 查询人员地址信息
		DynamicObject perAddress =
		 ProofApplyDBServiceHelper.getPerAddress("addressinfo",Collections.singletonList(employeeId));
		if (null != perAddress) {
			// 填充默认收件人地址
			this.getModel().setValue("recipientaddress",perAddress.getString("addressinfo"));
		}
	}

	/**
	 * Routes by operation key. Only the terminate, save/submit and corporate-sign handlers may
	 * cancel the operation; preview opens the print document and lets the operation continue.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		DynamicObject proofBill = this.getModel().getDataEntity(true);
		String operateKey = formOperate.getOperateKey();

		if ("preview".equals(operateKey)) {
			this.preView();
		} else if ("terminate".equals(operateKey)) {
			handleTerminateBeforeOperation(args, proofBill);
		} else if ("save".equals(operateKey) || "submit".equals(operateKey)) {
			handleSaveSubmitBeforeOperation(args);
		} else if ("corporate_sign_b".equals(operateKey)) {
			handleCorporateSignBeforeOperation(args);
		}
	}

	/**
	 * Public so afterDoOperation can reuse it. Only processingstatus "0" on a bill past status
	 * "A", or processingstatus "1", can be terminated. Any running workflow is abandoned, the
	 * statuses become "3" and "G", and the bill is saved directly through the helper rather than
	 * through an operation before the form refreshes.
	 */
	public void terminate(DynamicObject proofBill) {
		String processingStatus = (String) this.getModel().getValue("processingstatus");
		if (("0".equals(processingStatus) && !"A".equals(this.getModel().getValue("billstatus")))
				|| "1".equals(processingStatus)) {
			if (WorkflowServiceHelper.inProcess(proofBill.getString("id"))) {
				WorkflowServiceHelper.abandonByBusienssKey(proofBill.getString("id"));
			}
			proofBill.set("processingstatus", "3");
			proofBill.set("billstatus", "G");
			ProofApplyDBServiceHelper.saveBill("hrom_proofapply", proofBill);
			this.getView().showSuccessNotification(
					ResManager.loadKDString("操作成功", "ProofApplyPlugin_0", "hros-hrom-formplugin"));
			this.getView().invokeOperation("refresh");
		} else {
			this.getView().showTipNotification(ResManager.loadKDString(
					"仅可操作办理状态为“申请中（不含暂存）”、“办理中”的数据。",
					"ProofApplyPlugin_1",
					"hros-hrom-formplugin"));
		}
	}

	/**
	 * 终止操作前的处理：
	 * 无活动实例或活动实例不在处理中时，直接终止单据并取消本次操作；
	 * 存在离职流程实例时，批量终止对应任务
	 * @param args 操作事件参数
	 * @param proofBill 证明申请单数据
	 */
	private void handleTerminateBeforeOperation(BeforeDoOperationEventArgs args, DynamicObject proofBill) {
		// With no activity instance, or one whose task status is not "10" or "20", the bill is
		// terminated here and the operation is cancelled. Otherwise the operation continues and
		// afterDoOperation calls terminate.
		DynamicObject activity = (DynamicObject) this.getModel().getValue("activityins");
		if (activity == null) {
			this.terminate(proofBill);
			args.setCancel(true);
		} else {
			// Matches the linked activity instance only while its task status is "10" or "20"; a
			// null result means no task is still open.
			QFilter qFilterId = new QFilter("id", "=", activity.getPkValue());
			QFilter qFilterTaskStatus = new QFilter(TASKSTATUS, "in", new String[] { "10", "20" });
			DynamicObject activityIns = ProofApplyDBServiceHelper
					.queryOne(HRCS_ACTIVITYINS, "", new QFilter[] { qFilterId, qFilterTaskStatus});
			if (activityIns == null) {
				this.terminate(proofBill);
				args.setCancel(true);
			}
		}
		// 终止流程
		String resignprocinstid = (String) this.getModel().getValue("resignprocinstid");
		if (!resignprocinstid.isEmpty()) {
			List<Long> activityIns = new ArrayList<>(10);
			activityIns.add(Long.valueOf(resignprocinstid));
			HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService", "batchTerminateTask",
					new Object[] { activityIns, "Quit Apply Terminated" });
		}
	}

	/**
	 * beforeDoOperation 中保存/提交操作的前置处理：
	 * 1. 自定义证明文件上传校验：检查附件面板中是否有自定义证明文件，无附件则阻止操作
	 * 2. 开具形式包含1且不包含0、签署文件份数大于0时，设置企业签署状态，存在活动实例时执行 consent 操作
	 * @param args 操作事件参数
	 */
	private void handleSaveSubmitBeforeOperation(BeforeDoOperationEventArgs args) {
		// Checks the custom attachment rule and records which panel UIDs should survive the save.
		// A null staleAttachmentUids means nothing was ever marked stale; an empty string means
		// the key was set but holds no UIDs.
		boolean upload = Boolean.TRUE.equals(this.getModel().getValue("upload"));
		// 独立变量收集当前有效UID，不修改原始pageCache中的staleAttachmentUids
		Set<String> expectedUids = new HashSet<>();
		String staleUidsStr = this.getView().getPageCache().get("staleAttachmentUids");
		if (upload) {
			// 开启自定义上传时，必须有自定义证明文件附件
			AttachmentPanel attachment = this.getControl("attachmentpanel");
			List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
			// 收集当前附件面板中所有UID
			Set<String> currentUids = new HashSet<>();
			for (Map<String, Object> att : attachmentData) {
				Object uid = att.get("uid");
				if (uid != null) {
					currentUids.add(uid.toString());
				}
			}
			// Example: the panel holds a, b and c and the stale string is "a,b", so expectedUids
			// is {c} and the save goes on. If the stale string is "a,b,c", nothing is left, so the
			// panel is cleared, a tip is shown and the operation is cancelled.
			if (staleUidsStr != null) {
				// 有累积废弃UID时：只允许前端当前存在且未被废弃的UID通过
				Set<String> staleUids = new HashSet<>();
				if (!staleUidsStr.isEmpty()) {
					staleUids.addAll(Arrays.asList(staleUidsStr.split(",")));
				}
				expectedUids.addAll(currentUids);
				expectedUids.removeAll(staleUids);
				// 过滤后无有效附件 → 视为没有自定义证明文件附件，阻止提交
				if (expectedUids.isEmpty()) {
					clearAttachmentPanelBeforeSave();
					this.getView().showTipNotification(
							ResManager.loadKDString("自定义证明文件附件不能为空。", "ProofApplyPlugin_16", "hros-hrom-formplugin"));
					args.setCancel(Boolean.TRUE);
					return;
				}
			} else {
				// 无累积废弃UID时，使用当前附件面板中所有非空UID作为预期
				expectedUids.addAll(currentUids);
				// Without stale UIDs every UID now on the panel is expected. An empty panel
				// cancels the save, but unlike the stale path the panel is not cleared.
				if (expectedUids.isEmpty()) {
					this.getView().showTipNotification(
							ResManager.loadKDString("自定义证明文件附件不能为空。", "ProofApplyPlugin_16", "hros-hrom-formplugin"));
					args.setCancel(Boolean.TRUE);
					return;
				}
			}
		} else {
			// 未开启自定义上传时，直接清空前端附件面板
			clearAttachmentPanelBeforeSave();
		}
		// 保存预期UIDs到pageCache，供afterDoOperation清理后端多余附件使用
		this.getView().getPageCache().put("expectedAttachmentUids", expectedUids.isEmpty() ? "" : String.join(",", expectedUids));
		// 开具形式包含1且不包含0、签署文件份数大于0、企业签署状态为0或2时，设置企业签署状态和通知领取状态
		String issuingForm = String.valueOf(this.getModel().getValue("issuingform"));
		int signedFileCount = (int) this.getModel().getValue("signedfilecount");
		String enSignStatus = String.valueOf(this.getModel().getValue("enterprisesignstatus"));
		// issuingform is matched with contains, so a value holding "1" and no "0" qualifies.
		// enterprisesignstatus moves from "0" or "2" to "1" and noticeclaimstatus is reset to "0".
		if (issuingForm.contains("1") && !issuingForm.contains("0") && signedFileCount > 0
				&& (enSignStatus.equals("0") || enSignStatus.equals("2"))) {
			this.getModel().setValue("enterprisesignstatus", "1");
			this.getModel().setValue("noticeclaimstatus", "0");
			Object activity = this.getModel().getValue("activityins");
			// With an activity instance, consent runs at once on the in-memory bill, before the
			// save itself, with the permission-check variable set. The paper-notice flag is set
			// only if consent succeeds; without an instance it is set unconditionally.
			if (activity != null) {
				DynamicObject bill = this.getModel().getDataEntity();
				// 执行consent操作
				OperateOption option = OperateOption.create();
				option.setVariableValue("PERM_SAVEOP_NEEDCHECKPERM", "true");
				OperationResult consentResult = OperationServiceHelper.executeOperate("consent", "hrom_proofapply",
						new DynamicObject[] { bill }, option);
				if (!consentResult.isSuccess()) {
					LOG.error("ProofApplyPlugin beforeDoOperation consent op failed, billId={}",
							bill.getPkValue());
				} else {
					// 设置缓存，在afterDoOperation中自动发送通知
					this.getView().getPageCache().put("pendingAutoSendPaperNoticeAfterSave", "true");
				}
			} else {
				// 设置缓存，在afterDoOperation中自动发送通知
				this.getView().getPageCache().put("pendingAutoSendPaperNoticeAfterSave", "true");
			}
		}
	}

	/**
	 * beforeDoOperation 中corporate_sign_b操作的前置处理：
	 * 1. 仅上传自定义文件时校验自定义证明文件附件
	 * 2. 校验不通过时阻止操作
	 * 3. 校验通过时，保存数据后自动触发corporate_sign_b操作
	 * @param args 操作事件参数
	 */
	private void handleCorporateSignBeforeOperation(BeforeDoOperationEventArgs args) {
		// 由本方法触发的保存过程中再次进入时直接放行
		String inProgress = this.getView().getPageCache().get("corporateSignSaveInProgress");
		if ("true".equals(inProgress)) {
			return;
		}
		
		// 仅上传自定义文件时才校验：有效附件UID集合（排除stale过滤后）不能为空
		Boolean upload = (Boolean) this.getModel().getValue("upload");
		// Valid UIDs are the panel UIDs not marked stale. Unlike save, an empty or missing stale
		// string simply means nothing is excluded.
		if (Boolean.TRUE.equals(upload)) {
			AttachmentPanel attachment = this.getControl("attachmentpanel");
			List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
			Set<String> staleUids = new HashSet<>();
			String staleUidsStr = this.getView().getPageCache().get("staleAttachmentUids");
			if (staleUidsStr != null && !staleUidsStr.isEmpty()) {
				staleUids.addAll(Arrays.asList(staleUidsStr.split(",")));
			}
			// 从前端附件面板中收集有效UID（排除已废弃的UID）
			Set<String> validUids = new HashSet<>();
			for (Map<String, Object> att : attachmentData) {
				Object uid = att.get("uid");
				if (uid != null && !staleUids.contains(uid.toString())) {
					validUids.add(uid.toString());
				}
			}
			if (validUids.isEmpty()) {
				// The message also names the issuing company when that field is empty, so both
				// missing inputs are reported at once.
				if (this.getModel().getValue("certificateissuecompany") == null) {
					this.getView().showTipNotification(
							ResManager.loadKDString("企业签署失败，“证明开具单位”、“自定义证明文件”不能为空，请先补充后重试。",
									"ProofApplyPlugin_5", "hros-hrom-formplugin"));
				} else {
					this.getView().showTipNotification(
							ResManager.loadKDString("企业签署失败，“自定义证明文件”不能为空，请先补充后重试。",
									"ProofApplyPlugin_4", "hros-hrom-formplugin"));
				}
				args.setCancel(Boolean.TRUE);
				return;
			}
		}
		
		// 校验通过，保存数据后自动触发corporate_sign_b
		// 使用pageCache存储，标记需要在保存后自动触发企业签署操作
		this.getView().getPageCache().put("pendingCorporateSignAfterSave", "true");
		// 设置进行中标记,避免再次进入
		this.getView().getPageCache().put("corporateSignSaveInProgress", "true");
		// The save runs first. Its afterDoOperation sees pendingCorporateSignAfterSave and
		// launches corporate_sign_b only if the save succeeded.
		this.getView().invokeOperation("save");
		// 移除进行中标记
		this.getView().getPageCache().put("corporateSignSaveInProgress", null);
		// The outer corporate_sign_b is always cancelled; the signing is done by the nested
		// operation launched after the save.
		args.setCancel(true);
	}

	/**
	 * Finishes operations from their results: opens download or print links, deletes attachments
	 * not expected by beforeDoOperation, updates the caption, links resignation bills, and chains
	 * auto-sign, corporate sign or the paper notice. Only the pending corporate-sign case and the
	 * failed sign/confirm case return before the final updateView.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		OperationResult operationResult = args.getOperationResult();

		// The template download and the print operations send their link back in the operation's
		// custom data. A missing customData map does nothing, and a blank link shows a tip.
		if ("d_proof_template_b".equals(formOperate.getOperateKey())) {
			Map<String, String> customData = operationResult.getCustomData();
			if (customData != null) {
				String url = customData.get("downloadUrl");
				if (StringUtils.isBlank(url)) {
					this.getView().showTipNotification(
							ResManager.loadKDString("没有可下载的证明模板文件", "ProofApplyPlugin_22", "hros-hrom-formplugin"));
				} else {
					this.getView().download(url);
				}
			}
		} else if ("print_p_doc_b".equals(formOperate.getOperateKey())) {
			Map<String, String> customData = operationResult.getCustomData();
			if (customData != null) {
				String path = customData.get("openUrl");
				if (StringUtils.isBlank(path)) {
					this.getView().showTipNotification(
							ResManager.loadKDString("没有找到可打印的附件文件", "ProofApplyPlugin_19", "hros-hrom-formplugin"));
				} else {
					this.getView().openUrl(path);
				}
			}
		} else if ("save".equals(formOperate.getOperateKey()) || "submit".equals(formOperate.getOperateKey())) {
			// 保存成功后，清理后端附件中非预期的附件
			if (operationResult.isSuccess()) {
				String expectedUidsStr = this.getView().getPageCache().get("expectedAttachmentUids");
				if (expectedUidsStr != null) {
					Set<String> expectedUids = new HashSet<>();
					if (!expectedUidsStr.isEmpty()) {
						expectedUids.addAll(Arrays.asList(expectedUidsStr.split(",")));
					}
					// 获取保存后的bill id
					Object pkValue = this.getModel().getDataEntity(true).getPkValue();
					// A primary key that is not a Long or is 0 skips the deletion, but the cache
					// keys are still cleared below.
					if (pkValue instanceof Long && (long) pkValue != 0) {
						long billId = (long) pkValue;
						List<Map<String, Object>> dbAttachments = AttachmentServiceHelper.getAttachments(
								"hrom_proofapply", billId, "attachmentpanel", false);
						if (dbAttachments != null && !dbAttachments.isEmpty()) {
							int removed = 0;
							for (Map<String, Object> att : dbAttachments) {
								Object uid = att.get("uid");
								// Example: expected {c} and stored a, b and c, so a and b are
								// removed and the log reports 2 removed and 1 kept.
								if (uid != null && !expectedUids.contains(uid.toString())) {
									// 不在预期UID中 → 多余附件，删除
									AttachmentServiceHelper.remove("hrom_proofapply", String.valueOf(billId), uid.toString());
									removed++;
								}
							}
							if (removed > 0) {
								LOG.info("ProofApplyPlugin afterDoOperation: removed {} unexpected attachments, kept {} for billId={}",
										removed, expectedUids.size(), billId);
							}
						}
					}
					// 清理pageCache中的预期UIDs
					this.getView().getPageCache().put("expectedAttachmentUids", null);
					this.getView().getPageCache().put("staleAttachmentUids", null);
				}
				// 保存成功后更新表单标题
				DynamicObject proofTypeObj = (DynamicObject) getModel().getValue("prooftype");
				String proofTypeName = proofTypeObj != null ? proofTypeObj.getString("name") : "";
				DynamicObject employeeObj = (DynamicObject) getModel().getValue("employee");
				String employeeName = employeeObj != null ? employeeObj.getString("name") : "";
				// The caption is rebuilt from the current proof type and employee names; a missing
				// one formats as an empty string.
				String caption = ResManager.loadKDString("%s申请-%s", "ProofApplyPlugin_27",
						"hros-hrom-formplugin", proofTypeName, employeeName);
				BillShowParameter parameter = (BillShowParameter) this.getView().getFormShowParameter();
				parameter.setCaption(caption);
			}
			// 自动电子签名：根据证明模板的autosign标记，在保存/提交后自动触发corporate_sign_b
			DynamicObject proofTemplate = (DynamicObject) getModel().getValue("prooftemplate");
			// Auto-sign needs the template's autosign flag, enterprisesignstatus "0" and
			// issuingform "0". The sign is invoked and the view updated right away. In the save
			// that a corporate sign runs first, the pending sign below signs instead.
			if (proofTemplate != null) {
				boolean autoSign = proofTemplate.getBoolean("autosign");
				if (autoSign && "0".equals(getModel().getValue("enterprisesignstatus"))
						&& "0".equals(getModel().getValue("issuingform"))
						&& !"true".equals(this.getView().getPageCache().get("pendingCorporateSignAfterSave"))) {
					LOG.info("ProofApplyPlugin afterDoOperation: auto sign triggered, billId={}",
							getModel().getValue("id"));
					this.getView().invokeOperation("corporate_sign_b");
					this.getView().updateView();
				}
			}

			String bizBillNumber = (String) this.getModel().getValue("bizbillnumber");
			String formId = this.getView().getFormShowParameter().getFormId();
			// Only a resignation-form bill whose source bill number is htm_quitapply is linked
			// back, by passing the quit apply id and this bill's id to the HR service.
			if ("hrom_resignproofapply_htm".equals(formId) && HTM_QUITAPPLY.equals(bizBillNumber)) {
				Long quitApplyId = (Long) getModel().getValue("bizbillid");
				Long proofApplyId = (Long) getModel().getValue("id");
				// 调用离职申请服务，关联证明申请和离职申请
				HRMServiceHelper.invokeHRService("htm", "IQuitApplyCallbackService",
						"updateQuitBillPloofApplyInfo", new Object[] { quitApplyId, proofApplyId });
			}
			// 检查是否需要触发corporate_sign_b操作
			String pendingSign = this.getView().getPageCache().get("pendingCorporateSignAfterSave");
			// After a successful save the pending corporate sign is started and the method
			// returns, so the notice check and updateView below are skipped for this save.
			if ("true".equals(pendingSign)) {
				if (operationResult.isSuccess()) {
					this.getView().getPageCache().put("pendingCorporateSignAfterSave", null);
					LOG.info("ProofApplyPlugin afterDoOperation: auto trigger corporate_sign_b after save, billId={}",
							getModel().getValue("id"));
					this.getView().invokeOperation("corporate_sign_b");
					// 直接返回，不再刷新界面
					return;
				} else {
					// 保存失败，清除标记
					this.getView().getPageCache().put("pendingCorporateSignAfterSave", null);
				}
			}
			// 检查是否需要自动发送通知
			String pendingAutoNotice = this.getView().getPageCache().get("pendingAutoSendPaperNoticeAfterSave");
			// The flag is cleared before the checks, so a failed save or a template without
			// autoeproof drops the pending notice instead of keeping it for later.
			if ("true".equals(pendingAutoNotice)) {
				this.getView().getPageCache().put("pendingAutoSendPaperNoticeAfterSave", null);
				// 只有保存成功且autoeproof为true时才发送
				if (operationResult.isSuccess() && proofTemplate != null && proofTemplate.getBoolean("autoeproof")) {
					LOG.info("ProofApplyPlugin afterDoOperation: auto send paper notice triggered, billId={}",
							getModel().getValue("id"));
					this.getView().invokeOperation("send_c_notice_b");
				}
			}
		} else if ("terminate".equals(formOperate.getOperateKey())) {
			// Reached only when beforeDoOperation let terminate continue because an open activity
			// task exists.
			DynamicObject proofBill = this.getModel().getDataEntity(true);
			this.terminate(proofBill);
		} else if (("confirm_process_b".equals(formOperate.getOperateKey())
				|| "corporate_sign_b".equals(formOperate.getOperateKey())) && operationResult != null
				&& !operationResult.isSuccess()) {
			// 确认办理或企业签署失败时刷新单据
			this.getView().invokeOperation("refresh");
			return;
		}
		this.getView().updateView();
	}

	/**
	 * Marks the signed file count, creator org and certificate apply type as not business-changed.
	 * Values this plugin writes into these fields alone are then not counted as user changes when
	 * the form closes.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DataEntityState entityState = dataEntity.getDataEntityState();
		DataEntityPropertyCollection entryProps = dataEntity.getDynamicObjectType().getProperties();
		IDataEntityProperty certificateApplyType = (IDataEntityProperty) entryProps.get("certificateapplytype");
		IDataEntityProperty signedfilecount = (IDataEntityProperty) entryProps.get("signedfilecount");
		IDataEntityProperty creatororg = (IDataEntityProperty) entryProps.get("creatororg");
		/*
		 * 第一个参数为 属性序号，第二个参数为 是否变更；
		 */
		entityState.setBizChanged(signedfilecount.getOrdinal(), false);
		entityState.setBizChanged(creatororg.getOrdinal(), false);
		entityState.setBizChanged(certificateApplyType.getOrdinal(), false);
	}

	/**
	 * The four basedata controls are cast and used without a null check, so each must exist on
	 * every form this plugin is attached to. The signedfile and attachmentpanel listeners are
	 * added only when those panels exist.
	 */
	@Override
	public void registerListener(EventObject event) {
		AttachmentPanel attachment = this.getView().getControl("signedfile");
		if (attachment != null) {
			attachment.addDownloadListener(this);
		}
		super.registerListener(event);
		BasedataEdit proofType = this.getView().getControl("prooftype");
		proofType.addBeforeF7SelectListener(this);
		BasedataEdit proofTemplate = this.getView().getControl("prooftemplate");
		proofTemplate.addBeforeF7SelectListener(this);
		BasedataEdit receiveLocation = this.getView().getControl("receivelocation");
		receiveLocation.addBeforeF7SelectListener(this);
		BasedataEdit employee = this.getView().getControl("employee");
		employee.addBeforeF7SelectListener(this);
		addItemClickListeners("tbmain");
		addItemClickListeners("send_c_e_notice");
		addItemClickListeners("kingdee_send_notice");
		
		// 注册UI侧自定义证明附件控件的事件
		AttachmentPanel customAttPanel = this.getView().getControl("attachmentpanel");
		if (customAttPanel != null) {
			customAttPanel.addUploadListener(this);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("send_c_e_notice".equals(itemKey) || "kingdee_send_notice".equals(itemKey)) {
			// 开具形式为0时，需企业签署完成后才能发送
			String issuingFormVal = String.valueOf(this.getModel().getValue("issuingform"));
			if ("0".equals(issuingFormVal)) {
				String enterpriseSignStatus = String.valueOf(this.getModel().getValue("enterprisesignstatus"));
				LOG.info("ProofApplyPlugin itemClick: send notice check enterpriseSignStatus={}, billId={}",
						enterpriseSignStatus, this.getModel().getValue("id"));
				if (!"1".equals(enterpriseSignStatus)) {
					if ("2".equals(enterpriseSignStatus)) {
						this.getView().showTipNotification(ResManager.loadKDString(
								"企业签署失败，请重新发起签署后再发送电子证明",
								"ProofApplyPlugin_28", "hros-hrom-formplugin"));
					} else {
						this.getView().showTipNotification(ResManager.loadKDString(
								"企业签署进行中，请稍后再试",
								"ProofApplyPlugin_29", "hros-hrom-formplugin"));
					}
					return;
				}
			}
			String contactemail = (String) this.getModel().getValue("contactemail");
			// 有联系邮箱时才发送通知
			if (!contactemail.isEmpty()) {
				String receiveMethod = (String) this.getModel().getValue("receivemethod");
				String expresstrackingnum = this.getModel().getValue("expresstrackingnum").toString();
				if ("1".equals(receiveMethod)) {
					// With no tracking number, the modal collects one, and closedCallBack sends
					// the notice under the same action id.
					if (expresstrackingnum.isEmpty()) {
						FormShowParameter showParameter = new FormShowParameter();
						showParameter.setFormId("hrom_receive_info");
						showParameter.getOpenStyle().setShowType(ShowType.Modal);
						showParameter.setCloseCallBack(new CloseCallBack(this, "expresstrackingnum"));
						this.getView().showForm(showParameter);
					} else {
						this.getView().invokeOperation("send_e_notice");
					}
				} else {
					this.getView().invokeOperation("send_c_notice_b");
				}
			}
		}
		this.getView().updateView();
	}

	/**
	 * On Yes, the cached id is taken and the key set to "". Setting prooftype then fires
	 * handleProofTypeChange, which sees "" and resets the key. The fields, email and template are
	 * then rebuilt for the new type. On No, the old proof type already restored by
	 * handleProofTypeChange stays in place.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		if (!CONFIRM_PROOF_TYPE_CHANGE.equals(messageBoxClosedEvent.getCallBackId())) {
			return;
		}
		if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			String cachedNewValue = this.getView().getPageCache().get(CACHE_PROOF_TYPE_NEW_VALUE);
			this.getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, null);
			if (StringUtils.isNotBlank(cachedNewValue)) {
				this.getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, "");
				this.getModel().setValue("prooftype", Long.parseLong(cachedNewValue));
			}
			clearFieldsExceptKeyOnes();
			setContactEmailByBillType();
			autoFillProofTemplate();
		} else {
			// 防止“否”时，记录的值没有被清除
			this.getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, null);
		}
	}

	/**
	 * Closing the modal without return data does nothing. With data, a non-null tracking number is
	 * set and the bill saved directly. send_e_notice is then invoked even if the map held no
	 * number.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if (actionId.equals("expresstrackingnum")) {
			HashMap<String, Object> returnData = (HashMap) closedCallBackEvent.getReturnData();
			if (returnData != null) {
				String expresstrackingnum = (String) returnData.get("expresstrackingnum");
				if (expresstrackingnum != null) {
					this.getModel().setValue("expresstrackingnum", expresstrackingnum);
					DynamicObject bill = this.getModel().getDataEntity();
					ProofApplyDBServiceHelper.saveBill("hrom_proofapply", bill);
				}
				this.getView().invokeOperation("send_e_notice");
			}
		}
	}

	/**
	 * Every download from the signedfile panel is logged as operator type "0".
	 */
	@Override
	public void attachmentAfterDownload(AttachmentDownLoadEvent evt) {
		this.fileDownloadPrintRecord("0");
	}

	/**
	 * 附件下载后，在证明取证信息中记录一条日志
	 */
	public void fileDownloadPrintRecord(String type) {

		Map<String, Object> data = new HashMap<>();
		// 在证明取证信息新增一条记录，存入 操作类型、操作时间、证明申请单、当前操作员工
		long userId = UserServiceHelper.getCurrentUserId();
		DynamicObject currentEmployee = ProofApplyDBServiceHelper.getCurrentEmployee(userId);
		if (StringUtils.isBlank(currentEmployee)) {
			this.getView().showTipNotification(ResManager.loadKDString("当前用户没有关联HR员工",
					"ProofApplyPlugin_24", "hros-hrom-formplugin"));
		} else {
			long id = (long) this.getModel().getValue("id");
			data.put("operatedtime", new Date());
			data.put("operatortype", type); 
			data.put("proofapplyid", id); 
			data.put("employeename", currentEmployee);
			ProofApplyDBServiceHelper.insert("hrom_certaccesslogs", data);
		}
	}

	/**
	 * Template and location pickers are limited to the ids the helpers match; with no admin org
	 * the picker is cancelled. Employees are limited to assignment status "1". Proof types are
	 * limited to the admin org's matched ids, and also to the bill type when one is passed in
	 * launch params.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String name = event.getProperty().getName();
		if (StringUtils.equals(name, "prooftemplate") || StringUtils.equals(name, "receivelocation")) {
			// 管理组织为空时，取消选择
			long adminOrgId = this.getAdminOrgId();
			if (adminOrgId != 0L) {
				// An empty match list still produces an "in" filter over no ids, so the picker
				// shows no rows rather than all rows.
				List<Long> ids = new ArrayList<>(10);
				if (StringUtils.equals(name, "receivelocation")) {
					List<DynamicObject> matchReceiveLocs = matchReceiveLoc();
					if (matchReceiveLocs != null) {
						for (DynamicObject loc : matchReceiveLocs) {
							ids.add(loc.getLong("id"));
						}
					}
				} else {
					List<DynamicObject> matchedTemplates = matchProofTemplate();
					if (matchedTemplates != null) {
						for (DynamicObject tmpl : matchedTemplates) {
							ids.add(tmpl.getLong("id"));
						}
					}
				}
				filterF7(event, new QFilter("id", "in", ids).toArray());
			} else {
				LOG.info("Employee's primary organizational information is empty");
				event.setCancel(true);
			}
		} else if (StringUtils.equals(name, "employee")) {
			// 按任职状态过滤员工
			filterF7(event, new QFilter("hrpi_assignment.assignmentstatus", "=", "1").toArray());
		} else if (StringUtils.equals(name, "prooftype")) {
			// 只能选中管理组织内包含的证明种类
			long adminOrgId = getAdminOrgId();
			// Unlike the template and location pickers, a missing admin org leaves the proof-type
			// picker unfiltered instead of cancelling it.
			if (adminOrgId == 0L) {
				LOG.info("ProofApplyPlugin beforeF7Select: adminOrgId is 0, skip prooftype filter");
				return;
			}
			// 查询匹配的证明种类
			Set<Long> proofTypeIds = ProofApplyDBServiceHelper.getMatchedProofTypeIds(adminOrgId);
			QFilter proofTypeFilter = new QFilter("id", "in", proofTypeIds);
			// 如果有单据类型参数，同时加上单据类型过滤
			if (hasBillTypeParam()) {
				DynamicObject billType = (DynamicObject) this.getModel().getValue("billtype");
				if (billType != null) {
					Long billTypeId = (Long) billType.getPkValue();
					QFilter billTypeFilter = new QFilter("billtype.id", "=", billTypeId);
					filterF7(event, new QFilter[] { proofTypeFilter, billTypeFilter });
					LOG.info("ProofApplyPlugin beforeF7Select: filter prooftype by matchedIds and billtypeId={}",
							billTypeId);
					return;
				}
			}
			filterF7(event, new QFilter[] { proofTypeFilter });
			LOG.info("ProofApplyPlugin beforeF7Select: filter prooftype by matched proofTypeIds={}", proofTypeIds);
		}
	}

	/**
	 * 根据证明类型匹配证明模板并填充到单据（仅第一个）
	 */
	private void autoFillProofTemplate() {
		// Needs both a proof type and a non-zero admin org; otherwise nothing changes. Only the
		// first matched plan is used, and it is reloaded in full from hrom_prooftemplateplan.
		DynamicObject proofType = (DynamicObject) getModel().getValue("prooftype");
		if (proofType == null) {
			return;
		}
		long adminOrgId = getAdminOrgId();
		if (adminOrgId == 0L) {
			return;
		}
		List<DynamicObject> matchedTemplates = ProofApplyDBServiceHelper
				.matchProofTemplate((Long) proofType.getPkValue(), adminOrgId);
		if (matchedTemplates == null || matchedTemplates.isEmpty()) {
			return;
		}
		// 读取第一个匹配的模板
		long templateId = matchedTemplates.get(0).getLong("id");
		DynamicObject templateObj = new HRBaseServiceHelper("hrom_prooftemplateplan").loadSingle(templateId);
		if (templateObj == null) {
			return;
		}
		// Setting prooftemplate fires propertyChanged, which turns upload off, clears the panel
		// and applies the template's issuing-form options and description.
		getModel().setValue("prooftemplate", templateObj);
		// 填充默认领取地址
		List<DynamicObject> matchReceiveLocs = matchReceiveLoc();
		if (matchReceiveLocs != null && matchReceiveLocs.size() > 0) {
			this.getModel().setValue("receivelocation", (matchReceiveLocs.get(0).getLong("id")));
		}
	}

	/**
	 * Returns 0 when no admin org resolves; every caller here treats 0 as nothing to match.
	 */
	private long getAdminOrgId() {
		return ProofApplyHelper.getAdminOrgId(getModel());
	}

	/**
	 * 根据当前单据匹配可用的证明模板列表
	 */
	private List<DynamicObject> matchProofTemplate() {
		return ProofApplyHelper.matchProofTemplate(getModel());
	}

	private List<DynamicObject> matchReceiveLoc() {
		return ProofApplyHelper.matchReceiveLoc(getModel());
	}

	/**
	 * 判断证明种类的改变，如果由null变成非null，不需要手动确认；
	 * 但如果有变化，需要询问人事 当前操作是否清除填写内容；
	 * 如果是取消，不会改变证明种类的值；
	 * 如果是确认，同时 清除填写内容
	 * @param args 参数
	 */
	private void handleProofTypeChange(PropertyChangedArgs args) {
		// 空标记表示本次变更由回设旧值或确认后设值触发，直接忽略
		String cacheFlag = this.getView().getPageCache().get(CACHE_PROOF_TYPE_NEW_VALUE);
		if ("".equals(cacheFlag)) {
			this.getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, null);
			return;
		}
		// 获取概念模型的值
		Object newValue = this.getModel().getValue("prooftype");
		Object oldValue = args.getChangeSet().length > 0 ? args.getChangeSet()[0].getOldValue() : null;
		// Going from empty to a value needs no confirmation, so the form is reset and refilled at
		// once.
		if (oldValue == null && newValue != null) { // 从无到有
			clearFieldsExceptKeyOnes();
			setContactEmailByBillType();
			autoFillProofTemplate();
			return;
		}
		String newValueId = null;
		if (newValue instanceof DynamicObject) {
			Object pkValue = ((DynamicObject) newValue).getPkValue();
			newValueId = pkValue == null ? null : pkValue.toString();
		}
		// Clearing the proof type to empty is accepted without a prompt and without any reset.
		if (newValueId == null) { // 新值为空时不处理
			return;
		}
		// 设置空标记，使回设旧值触发的属性变更被忽略
		getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, "");
		// 设置回旧值
		this.getModel().setValue("prooftype", oldValue);
		// 保存新值id，在确认框点击确认时使用
		getView().getPageCache().put(CACHE_PROOF_TYPE_NEW_VALUE, newValueId);

		// 当前字段值从非空，变成别的非空值，需要手动确认
		this.getView().showConfirm(
				ResManager.loadKDString("证明类型切换，将清除证明申请信息，是否确认切换？",
						"ProofApplyPlugin_25", "hros-hrom-formplugin"),
				"",
				MessageBoxOptions.YesNo, null,
				new ConfirmCallBackListener(CONFIRM_PROOF_TYPE_CHANGE, this));
	}

	/**
	 * Resets the bill to fresh data but keeps employee and proof type, and only in ADDNEW.
	 * prooftype and billtype are set inside beginInit/endInit, so no change events fire for them.
	 * employee is set after endInit, so its change event runs and refreshes org, emails and the
	 * template.
	 */
	private void clearFieldsExceptKeyOnes() {
		// 新增的时候，证明类型才会影响整个单据的录入
		if (!this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
			return;
		}
		IDataModel model = this.getModel();
		Object employee = model.getValue("employee");
		Object proofType = model.getValue("prooftype");
		/*
		 * 更新概念模型至新增状态
		 */

		/* 设置缺省的特殊字段值 begin... */
		model.beginInit();
		model.createNewData();
		model.setValue("prooftype", proofType);
		if (proofType instanceof DynamicObject) {
			DynamicObject billType = getBillTypeFromProofType((DynamicObject) proofType);
			if (billType != null) {
				model.setValue("billtype", billType);
			}
		}
		model.endInit();
		/* 设置缺省的特殊字段值 ...end */
		// 这里需要重新设置员工才能刷出相关数据，注意，查询部门、岗位等数据也是跟据人员带出的
		model.setValue("employee", employee);

		/*
		 * 更新ui显示
		 */
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		// The client is told the current status and asked to reset, then updateView pushes the
		// fresh model values.
		clientViewProxy.addAction("setBillStatus", this.getView().getFormShowParameter().getStatus().getValue());
		clientViewProxy.addAction("reset", null);
		this.getView().updateView();
	}

	/**
	 * 保存前清空自定义证明文件附件面板
	 */
	private void clearAttachmentPanelBeforeSave() {
		ProofApplyHelper.clearAttachmentPanelBeforeSave(getView());
	}

	/**
	 * 判断发起参数中是否携带了单据类型参数（billtypeid 或 billtype）
	 * @return 如果携带了单据类型参数返回true，否则返回false
	 */
	private boolean hasBillTypeParam() {
		// billtypeid is checked first, then billtype. A value whose text is blank counts as
		// absent.
		Object billTypeIdObj = getView().getFormShowParameter().getCustomParam("billtypeid");
		if (billTypeIdObj != null && StringUtils.isNotBlank(billTypeIdObj.toString())) {
			return true;
		}
		Object billTypeObj = getView().getFormShowParameter().getCustomParam("billtype");
		return billTypeObj != null && StringUtils.isNotBlank(billTypeObj.toString());
	}

	/**
	 * 累积当前附件面板中的UID到staleAttachmentUids中。
	 * 当取消开启上传或切换证明模板时调用：累积后，这些UID被视为废弃状态，不再参与后续提交校验。
	 */
	private void accumulateStaleUids() {
		ProofApplyHelper.accumulateStaleUids(getView());
	}

	private void clearAttachmentPanel() {
		// Removes entries only on the client, one removeAttachment call per non-null uid. Stored
		// attachments are deleted later by the cleanup in afterDoOperation.
		AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
		if (attachmentPanel == null) {
			return;
		}
		List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
		if (attachmentData == null || attachmentData.isEmpty()) {
			return;
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		for (Map<String, Object> attachmentMap : attachmentData) {
			Object uid = attachmentMap.get("uid");
			if (uid == null) {
				continue;
			}
			Map<String, Object> removeParam = new HashMap<>();
			removeParam.put("remove", Boolean.TRUE);
			removeParam.put("uid", uid.toString());
			proxy.invokeControlMethod("attachmentpanel", "removeAttachment", new Object[] { removeParam });
		}
		LOG.info("ProofApplyPlugin clearAttachmentPanel: front-end cleared, count={}", attachmentData.size());
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		// Upload only logs the panel key; validation happens at save and corporate sign.
		LOG.info("ProofApplyPlugin afterUpload: attachment uploaded to panel={}", ((Control) evt.getSource()).getKey());
	}

	@Override
	public void afterRemove(UploadEvent evt) {
		// no-op
	}

	/**
	 * 证明模板切换时解析证明模板，写入开具形式可选项和模板说明
	 */
	private void handleProofTemplateChange(DynamicObject prooftemplate) {
		// The template's issuingform is matched as a comma-wrapped list. ",0,1," shows both
		// options; ",0," alone hides option "1"; anything without ",0," hides option "0". A null
		// value logs and returns before the description and upload rules below run.
		if (prooftemplate == null) {
			return;
		}
		String issuingForm = prooftemplate.getString("issuingform");
		if (issuingForm == null) {
			LOG.warn("ProofApplyPlugin handleProofTemplateChange: issuingForm is null for templateId={}",
					prooftemplate.getPkValue());
			return;
		}
		ComboEdit control = this.getView().getControl("issuingform");
		List<ComboItemUpdateDto> updateDtos = new ArrayList<>();
		if (issuingForm.contains(",1,") && issuingForm.contains(",0,")) {
			ComboItemUpdateDto item = new ComboItemUpdateDto("0");
			ComboItemUpdateDto item1 = new ComboItemUpdateDto("1");
			item.setItemVisible(true);
			item1.setItemVisible(true);
			updateDtos.add(item);
			updateDtos.add(item1);
			control.updateComboItems(updateDtos);
		} else {
			ComboItemUpdateDto item = null;
			if (issuingForm.contains(",0,")) {
				item = new ComboItemUpdateDto("1");
			} else {
				item = new ComboItemUpdateDto("0");
			}
			item.setItemVisible(false);
			updateDtos.add(item);
			control.updateComboItems(updateDtos);
		}
		Long ptId = (Long) prooftemplate.getPkValue(); //获取证明模板的主键
		DynamicObject templatePlan =  ProofApplyDBServiceHelper.getProofTemplatePlan(ptId, "templatedescription");
		// The tips area is shown only for a non-blank description. If no plan row is found, its
		// visibility is left as it was.
		if (templatePlan != null) {
			String description = templatePlan.getString("templatedescription");
			if (StringUtils.isBlank(description)) {
				this.getView().setVisible(false, new String[]{"flextips"});
			} else {
				Label label = this.getView().getControl("templatedescription");
				label.setText(description);
				this.getView().setVisible(true, new String[]{"flextips"});
			}
		}
		// 如果模板不允许自定义上传附件，禁用上传并清空已上传的附件
		boolean allowCustomUpload = prooftemplate.getBoolean("allowcustomupload");
		// A template that forbids custom upload turns upload off and clears the panel. Unlike the
		// template-switch branch in propertyChanged, no stale UIDs are recorded here.
		if (!allowCustomUpload) {
			this.getModel().setValue("upload", false);
			clearAttachmentPanel();
			LOG.info("ProofApplyPlugin handleProofTemplateChange: allowcustomupload is false, upload disabled and attachmentPanel cleared");
		}
	}

	/**
	 * 员工变更时，自动将人员基本信息放到控制表单上
	 *
	 */
	private void handleEmployeeChange(String type) {
		// Looks up card fields and position rows by the employee's single assignment id. No card
		// data gives a tip. No position rows return silently before the card is shown or any field
		// is written, and only the first position row is used.
		DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
		if (employee == null) {
			return;
		}
		Long assignmentId = employee.getLong("assignment.id");
		Collection<Long> assignmentIds = new ArrayList<>(10);
		assignmentIds.add(assignmentId);
		Map<Long, Map<String, Object>> employeeMap = HRPIAssignmentServiceHelper.queryCardFields(assignmentIds);

		DynamicObject[] positionInfos = ProofApplyDBServiceHelper.queryByAssignmentIds(assignmentIds);

		if (employeeMap == null || employeeMap.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("未查询到员工信息",
					"ProofApplyPlugin_3", "hros-hrom-formplugin"));
			LOG.info("Employee information not found");
		} else {
			Map<String, Object> employeeInfo = employeeMap.get(assignmentId);
			if (positionInfos == null || positionInfos.length == 0) {
				LOG.warn("ProofApplyPlugin handleEmployeeChange: no position info found for assignmentId={}", assignmentId);
				return;
			}
			DynamicObject positionInfo = positionInfos[0];
			if (employeeInfo != null) {
				Map<String, Object> customParams = new HashMap<>();
				customParams.put("employeeInfo", employeeInfo);
				customParams.put("positionInfo", positionInfo);
				OperationStatus status = this.getView().getFormShowParameter().getStatus();
				// 表单操作状态为新增并且单据状态为A的时候
				String billStatus = String.valueOf(this.getModel().getValue("billstatus"));
				// A new bill still in status "A" gets the editable card form; every other case
				// gets hrom_personalcard_inh.
				if (OperationStatus.ADDNEW.equals(status) && "A".equals(billStatus)) {
					showPageInContainer("hrom_personalcard", customParams);
				} else {
					showPageInContainer("hrom_personalcard_inh", customParams);
				}
				if ("update".equals(type)) {
					IDataModel model = this.getModel();
					model.setValue("org", employeeInfo.get(ADMINORG_ID));
					model.setValue("company", employeeInfo.get(EMP_INFO_COMPANY_ID));
					model.setValue("position", employeeInfo.get(EMP_INFO_POSITION_ID));
					model.setValue("adminorg", employeeInfo.get(ADMINORG_ID));
					model.setValue("creatororg", employeeInfo.get(ORG_ID));
					// 获取邮箱值，如果不存在则设置为null
					String perEmail = employeeInfo.get(PEREMAIL) != null ? String.valueOf(employeeInfo.get(PEREMAIL)) : null;
					String busEmail = employeeInfo.get("busemail") != null ? String.valueOf(employeeInfo.get("busemail")) : null;
					// The emails are cached before setContactEmailByBillType runs, because that
					// method reads them from the cache and not from the card map.
					this.getView().getPageCache().put(CACHE_PER_EMAIL, perEmail);
					this.getView().getPageCache().put(CACHE_BUS_EMAIL, busEmail);
					// 根据证明种类，设置联系邮箱值
					setContactEmailByBillType();
					// Both the internship start date and the hire date are taken from the entry
					// date. Setting the start date also clears the end date and resets its
					// minimum.
					model.setValue("internshipstartdate", employeeInfo.get(EMP_INFO_ENTRYDATE));
					model.setValue("hiredate", employeeInfo.get(EMP_INFO_ENTRYDATE));
				}
			}
		}
	}

	private void preView() {
		// Resolves the template plan's print_template and prints the current bill with it. A
		// missing template, plan or print template each show the same tip.
		DynamicObject prooftemplate = (DynamicObject) this.getModel().getValue("prooftemplate");
		if (prooftemplate == null) {
			this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板",
					"ProofApplyPlugin_21", "hros-hrom-formplugin"));
			return;
		}
		long ptId = (long) prooftemplate.getPkValue();
		DynamicObject templatePlan = ProofApplyDBServiceHelper.getProofTemplatePlan(ptId, "print_template");
		if (templatePlan != null) {
			DynamicObject printTemplateDy = templatePlan.getDynamicObject("print_template");
			if (printTemplateDy == null) {
				this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板",
						"ProofApplyPlugin_21", "hros-hrom-formplugin"));
				return;
			}
			String templateId = printTemplateDy.getPkValue().toString();
			executeAndOpenPrintDocument(templateId, "print");
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("未找到打印模板",
					"ProofApplyPlugin_21", "hros-hrom-formplugin"));
		}
	}

	private void executeAndOpenPrintDocument(String templateId, String type) {
		// Builds one print task for this bill's primary key with the request language. Only the
		// first attachment detail of the result is opened, as the domain context URL plus
		// "/tempfile/" + type + ".do?" + path, for example ".../tempfile/print.do?<path>" for type
		// "print".
		PrintWork work = new PrintWork();
		work.setPrintLang(RequestContext.get().getLang().toString());
		work.setExpType("1");
		List<PrintTask> printTasks = new ArrayList<>(10);
		// 创建 printTask 对象
		PrintTask printTask = new PrintTask();
		// 指定模板ID
		printTask.setTplId(templateId);
		// 指定需要打印的数据的主键
		Long billId = (Long) this.getModel().getDataEntity(true).getPkValue();
		printTask.setPkIds(Collections.singletonList(billId));
		// 将printTask 添加到任务列表
		printTasks.add(printTask);
		// 将任务列表添加到printWork
		work.setTaskList(printTasks);
		// 执行打印，获取返回的 PrtAttach 对象
		PrtAttach prtAttach = BosPrintServiceHelper.execPrint(work);
		String path = ((PrtAttach.AttachDetail) prtAttach.getAttachDetail().get(0)).getFilePath();
		String url = UrlService.getDomainContextUrl() + "/tempfile/" + type + ".do?" + path;
		this.getView().openUrl(url);
	}

	public static void filterF7(BeforeF7SelectEvent f7, QFilter[] qFilter) {
		// Static and stateless: each filter is passed in order to the picker's list filter
		// parameter.
		ListShowParameter showParameter = (ListShowParameter) f7.getFormShowParameter();
		for (QFilter filter : qFilter) {
			showParameter.getListFilterParameter().setFilter(filter);
		}
	}

	/**
	 * 根据证明种类设置联系邮箱值
	 */
	private void setContactEmailByBillType() {
		// Bill type comes from the proof type first, then the bill-type field. The inactive bill
		// type always uses the personal email. Others use the business email when it is non-empty,
		// so an empty business email with a personal one set gives the personal one.
		String perEmail = this.getView().getPageCache().get(CACHE_PER_EMAIL);
		String busEmail = this.getView().getPageCache().get(CACHE_BUS_EMAIL);

		// 获取证明种类，根据不同的billtypeid设置联系邮箱
		Long billTypeId = getBillTypeId();

		// 根据证明种类设置联系邮箱
		if (BILLTYPE_INACTIVE_ID.equals(billTypeId)) {
			// 证明种类：离职，使用个人邮箱
			this.getModel().setValue("contactemail", perEmail);
		} else {
			// 证明种类：在职和实习
			// 优先使用商务邮箱，如果不存在则使用个人邮箱
			String email = StringUtils.isNotEmpty(busEmail) ? busEmail : perEmail;
			this.getModel().setValue("contactemail", email);
		}
	}

	/**
	 * 从证明种类获取关联的单据类型
	 * @param proofType 证明种类数据对象
	 * @return 单据类型数据对象，若proofType为null、billtype为null或该属性不可用则返回null
	 */
	private DynamicObject getBillTypeFromProofType(DynamicObject proofType) {
		// Property access failures raise RuntimeException, which is logged and turned into null so
		// callers fall back to the bill-type field.
		if (proofType == null) {
			return null;
		}
		try {
			return proofType.getDynamicObject("billtype");
		} catch (RuntimeException e) {
			LOG.warn("getBillTypeFromProofType: hrom_prooftype billtype property not available at runtime");
			return null;
		}
	}

	/**
	 * 根据证明种类获取billtypeid，如果证明种类为空，则使用单据类型字段
	 * @return 单据类型ID，如果无法获取则返回null
	 */
	private Long getBillTypeId() {
		// 优先从证明种类获取
		DynamicObject proofType = (DynamicObject) this.getModel().getValue("prooftype");
		// A proof type whose bill type cannot be read falls through to the bill's own billtype
		// field; null when both are missing.
		if (proofType != null) {
			DynamicObject billTypeFromProofType = getBillTypeFromProofType(proofType);
			if (billTypeFromProofType != null) {
				return (Long) billTypeFromProofType.getPkValue();
			}
		}

		// 证明种类未关联单据类型时，取单据类型字段
		DynamicObject billType = (DynamicObject) this.getModel().getValue("billtype");
		return billType != null ? (Long) billType.getPkValue() : null;

	}

	/**
	 * 跳转到表单并选择容器
	 */
	public void showPageInContainer(String formId, Map<String, Object> customs) {
		// Opens the form inside the flexpanelap1 container, replacing what it showed. Custom
		// params are attached only when the map is non-empty.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(formId);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey("flexpanelap1");
		if (!ObjectUtils.isEmpty(customs)) {
			showParameter.setCustomParams(customs);
		}
		this.getView().showForm(showParameter);
	}
}
