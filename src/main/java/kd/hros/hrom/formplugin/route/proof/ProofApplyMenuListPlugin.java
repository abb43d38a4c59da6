/*
 * Prepares the proof application menu list and the forms embedded in it. Before binding, it
 * records the current user and, when an employee is found for that user, the employee, its id as a
 * custom param, and whether it is an intern. Each embedded form then receives all of this list's
 * custom params, a fixed certificateapplytype of 0 and the embed control's own param items, in
 * that order.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 证明申请菜单列表
 */
public final class ProofApplyMenuListPlugin extends AbstractListPlugin
	implements EmbedFormListener, ProofApplyConstants {
	
	private static final Log LOG = LogFactory.getLog(ProofApplyMenuListPlugin.class);
	
	private static final String TAB_KEY = "tabap";
	private static final String PARAM_TAB_NAME = "tabName";
	private static final String CACHE_TAB_NAME_MAP = "tabNameMap";
	private static final String CACHE_SELECTED_TAB_NAME = "selectedTabName";
	private static final String CACHE_EMBED_TAB_NAME_MAP = "embedTabNameMap";

	@Override
	public void beforeBindData(EventObject event) {
		super.beforeBindData(event);
		// 当前用户id
		long currUserId = RequestContext.get().getCurrUserId();
		this.getModel().setValue("userid", currUserId);
		// 当前人员信息
		DynamicObject currentEmployee = ProofApplyDBServiceHelper.getCurrentEmployee(currUserId);
		if (currentEmployee != null) {
			this.getModel().setValue("employee", currentEmployee);
			this.getView().getFormShowParameter().setCustomParam("employee", currentEmployee.getPkValue());
			// 是否实习生
			boolean isIntern = ProofApplyDBServiceHelper.isInternEmployee((Long) currentEmployee.getPkValue());
			this.getModel().setValue("isintern", isIntern);
			LOG.info("ProofApplyMenuListPlugin beforeBindData employeeId={}, isIntern={}",
					currentEmployee.getPkValue(), isIntern);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	//region 标签页处理

	@Override
	public void beforeShowEmbedForm(BeforeShowEmbedFormEvent event) {
		// 获取当前参数
		Map<String, Object> currentParams = this.getView().getFormShowParameter().getCustomParams();
		if (currentParams != null) {
			currentParams.forEach((key, value) -> event.getShowParameter().setCustomParam(key, value));
		}
		// Later settings win on the same key: param items can override certificateapplytype, which
		// in turn overrides any copied custom param of that name.
		EmbedForm embedForm = (EmbedForm) event.getSource();
		// 设置证明申请类型参数
		event.getShowParameter().setCustomParam("certificateapplytype", "0");
		// 获取EmbedFormShowParamItem
		List<EmbedFormShowParamItem> paramItems = embedForm.getParamItems();
		if (paramItems != null) {
			for (EmbedFormShowParamItem item : paramItems) {
				// Null items and items without a key are skipped, and the item's expression text
				// is passed as the value.
				if (item != null && item.getKey() != null) {
					event.getShowParameter().setCustomParam(item.getKey(), item.getExpr());
				}
			}
		}
	}

	//endregion
}
