/*
 * Drives the proof application list: bills opened from it inherit the list's custom params, the
 * list is narrowed by an entry bill type id, and the processing status filter is hidden for
 * entries other than all. Batch operations are followed by a download, a print page, a page close
 * or a refresh. Sending electronic claim notices runs across modal forms: the batch operation
 * opens the notice form for the bills that passed, or first a confirm form listing the failures.
 * The confirm form's callback either sends at once or opens the notice form, and the notice form's
 * callback runs sendnotice on the returned bills.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 证明申请列表
 */
public final class ProofApplyListPlugin extends AbstractListPlugin implements ProofApplyConstants {

	private static final Log LOG = LogFactory.getLog(ProofApplyListPlugin.class);

	/**
	 * This is the keyName value for which the processing status filter stays in the filter panel.
	 */
	private static final String ALL = "all";

	// 发送通知确认框回调标识
	private static final String NOTICE_OP_CONFIRM = "notice_op_confirm";

	/** 单据类型编码过滤字段 */
	private static final String PROOFTYPE_BILLTYPE_NUMBER = "prooftype.billtype.number";

	/**
	 * Copies every custom param of the list onto the bill being opened, so a bill opened here sees
	 * the same entry parameters as the list; a null map copies nothing.
	 */
	@Override
	public void beforeShowBill(BeforeShowBillFormEvent event) {
		super.beforeShowBill(event);
		// 获取当前参数
		Map<String, Object> currentParams = this.getView().getFormShowParameter().getCustomParams();
		if (currentParams != null) {
			currentParams.forEach((key, value) -> event.getParameter().setCustomParam(key, value));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Two callbacks arrive here: expresstrackingnum from the notice form and NOTICE_OP_CONFIRM
		// from the confirm form.
		String actionId = closedCallBackEvent.getActionId();
		// 点击 批量发送电子证明领取通知 后回调
		if (actionId.equals("expresstrackingnum")) {
			@SuppressWarnings("unchecked")
			List<Long> returnData = (List<Long>) closedCallBackEvent.getReturnData();

			// The notice form returns the ids of the bills to notify; a null return, as when the
			// form is closed without returning, skips the whole branch.
			if (returnData != null) {
				DynamicObject[] bills;
				// 查询将要发送 邮寄电子证明 发送显示通知的单据
				QFilter qFilterId = new QFilter("id", "in", returnData);
				// Loads only the listed fields for these ids, and these objects are what
				// sendnotice receives as its data.
				bills = ProofApplyDBServiceHelper.query(
						"hrom_proofapply",
						"billno,id,receivemethod,issuingform,noticeclaimstatus,processingstatus,resignprocinstid",
						new QFilter[] {qFilterId});
				// Both send paths build this option the same way, so a change to one should be
				// matched in the other.
				OperateOption operateOption = OperateOption.create();
				operateOption.setVariableValue("fromOperation", "import");
				// 跳转标志
				operateOption.setVariableValue("ishasright", "true");
				operateOption.setVariableValue("skipCheckDataPermission", "true");

				OperationResult operationResult =
						OperationServiceHelper.executeOperate("sendnotice", "hrom_proofapply", bills, operateOption);
				// The list is refreshed after either outcome, so it shows the bills as they are
				// after sendnotice.
				BillList billList = getView().getControl("billlistap");
				if (operationResult.isSuccess()) {
					getView().showSuccessNotification(ResManager.loadKDString("发送领取通知成功。",
							"ProofApplyPlugin_15", "hros-hrom-formplugin", new Object[] {}));
				} else {
					getView().showOperationResult(operationResult);
				}
				billList.refresh();
			}
		} else if (actionId.equals(NOTICE_OP_CONFIRM)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			if (returnData != null && !returnData.isEmpty()) {
				List<Object> ids = (List<Object>) returnData.get("ids");
				boolean isSuccess = (boolean) returnData.get("isSuccess");
				// True sends notices for the ids right away, skipping the notice form, and shows
				// the success message or the operation's errors. False opens the notice form for
				// the same ids, and its close comes back through the expresstrackingnum branch.
				if (isSuccess) {

					DynamicObject[] bills;
					// 查询将要发送 邮寄电子证明 发送显示通知的单据
					QFilter qFilterId = new QFilter("id", "in", ids);
					bills = ProofApplyDBServiceHelper.query(
							"hrom_proofapply",
							"billno,id,receivemethod,issuingform,noticeclaimstatus,processingstatus,resignprocinstid",
							new QFilter[] {qFilterId});
					OperateOption operateOption = OperateOption.create();
					operateOption.setVariableValue("fromOperation", "import");
					// 跳转标志
					operateOption.setVariableValue("ishasright", "true");
					operateOption.setVariableValue("skipCheckDataPermission", "true");
					OperationResult operationResult =
							OperationServiceHelper.executeOperate("sendnotice", "hrom_proofapply", bills, operateOption);
					if (operationResult.isSuccess()) {
						getView().showSuccessNotification(ResManager.loadKDString("发送领取通知成功。",
								"ProofApplyPlugin_15", "hros-hrom-formplugin", new Object[] {}));
					} else {
						getView().showOperationResult(operationResult);
					}
					this.getView().invokeOperation("refresh");
				} else {
					sendNoticeShowParameter(ids);
					getView().invokeOperation("refresh");
				}

			}
		}
	}

	/** 按入口传入的单据类型ID过滤，若已存在单据类型编码条件则与其做 OR */
	@Override
	public void setFilter(SetFilterEvent event) {
		super.setFilter(event);
		// A missing or blank billtypeid param leaves the filters as the framework built them, and
		// a non-numeric one makes parseLong throw.
		Object billTypeIdObj = this.getView().getFormShowParameter().getCustomParam("billtypeid");
		if (billTypeIdObj == null || StringUtils.isBlank(billTypeIdObj.toString())) {
			return;
		}
		long billTypeId = Long.parseLong(billTypeIdObj.toString());
		QFilter orFilter = new QFilter("prooftype.billtype.id", "=", billTypeId);
		List<QFilter> qFilters = event.getQFilters();
		if (qFilters == null) {
			return;
		}
		// 查找已存在的业务条件（单据类型编码），若存在则与我们的条件做 OR
		QFilter billTypeNumberFilter = null;
		// Only the first filter on the bill type number is widened. For example, a filter number =
		// X with billtypeid 100 becomes number = X OR id = 100, so rows of either type show. With
		// no such filter, id = 100 is added as a separate filter.
		for (QFilter qf : qFilters) {
			if (PROOFTYPE_BILLTYPE_NUMBER.equals(qf.getProperty())) {
				billTypeNumberFilter = qf;
				break;
			}
		}
		if (billTypeNumberFilter != null) {
			billTypeNumberFilter.or(orFilter);
			LOG.info("ProofApplyListPlugin setFilter: OR with existing {}, billtypeId={}", PROOFTYPE_BILLTYPE_NUMBER, billTypeId);
		} else {
			qFilters.add(orFilter);
			LOG.info("ProofApplyListPlugin setFilter: added prooftype.billtype.id={} as new filter", billTypeId);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// A missing keyName, or the value all, keeps the processing status column; any other entry
		// removes it from the common filters before the framework builds the panel.
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String keyName = (String) customParams.get("keyName");
		if (keyName != null && !keyName.equals(ALL)) {
			List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
			commonFilterColumns.removeIf(col -> col.getFieldName().equals("processingstatus"));
		}
		super.filterContainerInit(args);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		OperationResult operationResult = args.getOperationResult();
		BillList billList = this.getView().getControl("billlistap");
		// Dispatches on the operation key; keys that are not listed do nothing further.
		switch (formOperate.getOperateKey()) {
			case "download_p_doc_b":
				// 批量下载证明文档
				batchDownloadProofDoc(operationResult);
				break;
			case "print_p_doc_b":
				// 批量打印证明文档
				batchPrintProofDoc(operationResult);
				break;
			case "d_proof_template_b":
				// 批量下载证明模版
				batchDownloadProofTemplate(operationResult);
				break;
			case "tblclose":
				// 关闭页面
				closePage();
				break;
			case "corporate_sign":
			case "corporate_again_sign_b":
			case "confirm_process":
			case "confirm_process_b":
			case "terminate_handle_b":
			case "send_c_notice_b":
			case "send_e_certificate_b":
				billList.refresh();
				break;
			case "send_c_e_notice_b":
				// Refreshing comes first for this key. Full success opens the notice form for all
				// successful ids, and partial success with at least one success opens the confirm
				// form. When nothing succeeded, no form opens and the default result message
				// stays.
				billList.refresh();
				List<Object> successPkIds = operationResult.getSuccessPkIds();
				if (operationResult.isSuccess()){
				 	// 没有不符合要求的单据
					sendNoticeShowParameter(operationResult.getSuccessPkIds());
				} else {
					if(successPkIds.size()>0){
						// The framework's own result message is hidden because the failures are
						// listed in the confirm form instead.
						operationResult.setShowMessage(false);
						FormShowParameter showParameter = new FormShowParameter();
						showParameter.setFormId("hrom_notice_op_confirm");
						showParameter.getOpenStyle().setShowType(ShowType.Modal);
						((IListView) this.getView()).getSelectedRows();
						String msg = String.format(Locale.ROOT, ResManager.loadKDString("有警告消息需要您确认，是否继续？",
								"ProofApplyListPlugin_1", "hros-hrom-formplugin", new Object[] {}));
						showParameter.setCustomParam("title", msg);
						showParameter.setShowTitle(false);
						// 展示所有不合规的单据
						List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
						List<String> message = new ArrayList<>(allErrorOrValidateInfo.size());
						// Failures are numbered from 1, so two messages A and B become "1. A" and
						// "2. B".
						for (int i = 0; i < allErrorOrValidateInfo.size(); i++) {
							int row = i + 1;
							message.add(row + ". " + allErrorOrValidateInfo.get(i).getMessage());
						}
						showParameter.setCustomParam("ids", operationResult.getSuccessPkIds());
						showParameter.setCustomParam("errorMsg", message);
						// The NOTICE_OP_CONFIRM key routes the confirm form's return to
						// closedCallBack.
						showParameter.setCloseCallBack(new CloseCallBack(this, NOTICE_OP_CONFIRM));
						this.getView().showForm(showParameter);
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 跳转填写展示通知信息表单
	 * @param ids 批量发送电子证明领取通知需要修改的单据ID
	 */
	private void sendNoticeShowParameter(List<Object> ids) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hrom_send_c_e_notice");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("ids", ids);
		// closedCallBack handles this key by loading the returned ids and running sendnotice on
		// them.
		showParameter.setCloseCallBack(new CloseCallBack(this, "expresstrackingnum"));
		this.getView().showForm(showParameter);
	}

	/**
	 * 批量下载证明文档
	 * @param operationResult 操作结果
	 */
	private void batchDownloadProofDoc(OperationResult operationResult) {
		Map<String, String> customData = operationResult.getCustomData();
		if (customData != null) {
			// The operation passes the file address under url; a blank value does nothing and
			// shows no tip, unlike the print and template paths.
			String url = customData.get("url");
			if (StringUtils.isNotBlank(url)) {
				this.getView().download(url);
			}
		}
	}

	/**
	 * 批量下载证明模版
	 * @param operationResult 操作结果
	 */
	private void batchDownloadProofTemplate(OperationResult operationResult) {
		Map<String, String> customData = operationResult.getCustomData();
		if (customData != null) {
			// The template address comes under downloadUrl, and a null custom data map ends the
			// method silently.
			String url = customData.get("downloadUrl");
			if (StringUtils.isBlank(url)) {
				this.getView().showTipNotification(ResManager.loadKDString("未找到可下载的证明模板文件",
						"ProofApplyPlugin_18", "hros-hrom-formplugin", new Object[]{}));
			} else {
				this.getView().download(url);
			}
		}
	}

	/**
	 * 批量打印证明文档
	 * @param operationResult 操作结果
	 */
	private void batchPrintProofDoc(OperationResult operationResult) {
		Map<String, String> customData = operationResult.getCustomData();
		if (customData != null) {
			// The print path opens openUrl in the browser rather than downloading it.
			String path = customData.get("openUrl");
			if(StringUtils.isBlank(path)){
				this.getView().showTipNotification(ResManager.loadKDString("未找到可打印的附件文件",
						"ProofApplyPlugin_19", "hros-hrom-formplugin", new Object[]{}));
			} else {
				getView().openUrl(path);
			}
		}
	}

	/**
	 * 关闭页面
	 */
	private void closePage() {
		IFormView parentView = this.getView().getParentView();
		// When the list is shown inside a parent, the parent is closed and its action is sent
		// through this view; otherwise this list closes itself.
		if (parentView != null) {
			parentView.close();
			this.getView().sendFormAction(parentView);
		} else {
			this.getView().close();
		}
	}

}
