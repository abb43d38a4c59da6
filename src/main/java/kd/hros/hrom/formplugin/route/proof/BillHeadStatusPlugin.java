/*
 * Before the bill's data is bound, reads three status codes from the data entity and rebuilds the
 * matching header labels. Each setter builds a fresh LabelAp under the label's key and picks the
 * display text and the fore, back and border colours from the code. It then pushes the generated
 * control to the view through updateControlMetadata. The setters share no state. The two optional
 * statuses hide their label instead when their field is empty.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 单据简单状态控件
 *
 */
public final class BillHeadStatusPlugin extends HRDynamicFormBasePlugin {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// All three setters read this one data entity, so the labels reflect the model as it
		// stands before binding.
		DynamicObject dataEntity = this.getView().getModel().getDataEntity();
		setProcessingStatusShow(dataEntity);
		setEnterpriseSignStatus(dataEntity);
		setNoticeClaimStatus(dataEntity);
	}

	private void setProcessingStatusShow(DynamicObject dataEntity) {
		String status = dataEntity.getString("processingstatus");
		LabelAp statusLabel = new LabelAp();
		statusLabel.setKey("processingstatuslbl");
		// The key name is only a placeholder; each branch of the next switch replaces it.
		statusLabel.setName(new LocaleString("processingstatuslbl"));
		// Processing status has no empty check, so every value reaches both switches; any code
		// other than 0, 1 or 2 gets the terminated text and grey colours.
		switch (status) {
		case "0":
			statusLabel.setName(new LocaleString("申请中"));
			break;
		case "1":
			statusLabel.setName(new LocaleString("办理中"));
			break;
		case "2":
			statusLabel.setName(new LocaleString("已办理"));
			break;
		default:
			statusLabel.setName(new LocaleString("已终止"));
			break;
		}
		Style style = new Style();
		Border border = new Border();
		String borderColor = "";
		style.setBorder(border);
		// Codes 0 and 1 share the blue scheme and 2 is green; the chosen border colour is reused
		// below for all four sides.
		switch (status) {
		case "0":
		case "1":
			statusLabel.setForeColor("#2068ED");
			statusLabel.setBackColor("#EDF6FF");
			borderColor = "#2068ED";
			break;
		case "2":
			statusLabel.setForeColor("#1DB363");
			statusLabel.setBackColor("#EDFFF3");
			borderColor = "#1DB363";
			break;
		default:
			statusLabel.setForeColor("#737373");
			statusLabel.setBackColor("#F5F5F5");
			borderColor = "#737373";
			break;
		}
		// Joins width, line style and colour with underscores; code 2, for example, gives
		// 1px_solid_#1DB363 on every side.
		String borderType = "1px_solid_" + borderColor;
		border.setTop(borderType);
		border.setBottom(borderType);
		border.setLeft(borderType);
		border.setRight(borderType);
		style.setBorder(border);
		statusLabel.setStyle(style);
		// Updates the metadata of the control whose key matches the label built here.
		getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
	}

	private void setEnterpriseSignStatus(DynamicObject dataEntity) {
		String status = dataEntity.getString("enterprisesignstatus");
		// An empty enterprise sign status hides its label, and no control is built.
		if (HRStringUtils.isEmpty(status)) {
			getView().setVisible(false, "enterprisesignstatuslbl");
			return;
		}
		LabelAp statusLabel = new LabelAp();
		statusLabel.setKey("enterprisesignstatuslbl");
		statusLabel.setName(new LocaleString("enterprisesignstatuslbl"));
		switch (status) {
		case "0":
			statusLabel.setName(new LocaleString("企业未签署"));
			break;
		case "1":
			statusLabel.setName(new LocaleString("企业已签署"));
			break;
		default:
			statusLabel.setName(new LocaleString("企业签署失败"));
			break;
		}
		Style style = new Style();
		Border border = new Border();
		String borderColor = "";
		style.setBorder(border);
		// Unlike processing status, any code other than 0 or 1 is shown as a failure in red.
		switch (status) {
		case "0":
			statusLabel.setForeColor("#2068ED");
			statusLabel.setBackColor("#EDF6FF");
			borderColor = "#2068ED";
			break;
		case "1":
			statusLabel.setForeColor("#1DB363");
			statusLabel.setBackColor("#EDFFF3");
			borderColor = "#1DB363";
			break;
		default:
			statusLabel.setForeColor("#F0262D");
			statusLabel.setBackColor("#FFF0ED");
			borderColor = "#F0262D";
			break;
		}
		String borderType = "1px_solid_" + borderColor;
		border.setTop(borderType);
		border.setBottom(borderType);
		border.setLeft(borderType);
		border.setRight(borderType);
		style.setBorder(border);
		statusLabel.setStyle(style);
		getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
	}

	private void setNoticeClaimStatus(DynamicObject dataEntity) {
		String status = dataEntity.getString("noticeclaimstatus");

		// Same empty-status rule as the enterprise sign label.
		if (HRStringUtils.isEmpty(status)) {
			getView().setVisible(false, "noticeclaimstatuslbl");
			return;
		}
		LabelAp statusLabel = new LabelAp();
		statusLabel.setKey("noticeclaimstatuslbl");
		statusLabel.setName(new LocaleString("noticeclaimstatuslbl"));
		// Only codes 0 and 1 get text and colours here; any other non-empty code keeps the
		// placeholder name and sets no colours.
		switch (status) {
		case "0":
			statusLabel.setName(new LocaleString("待通知"));
			break;
		case "1":
			statusLabel.setName(new LocaleString("已通知"));
			break;
		default:
			break;
		}
		Style style = new Style();
		Border border = new Border();
		String borderColor = "";
		style.setBorder(border);
		switch (status) {
		case "0":
			statusLabel.setForeColor("#2068ED");
			statusLabel.setBackColor("#EDF6FF");
			borderColor = "#2068ED";
			break;
		case "1":
			statusLabel.setForeColor("#1DB363");
			statusLabel.setBackColor("#EDFFF3");
			borderColor = "#1DB363";
			break;
		default:
			break;
		}
		String borderType = "1px_solid_" + borderColor;
		border.setTop(borderType);
		border.setBottom(borderType);
		border.setLeft(borderType);
		border.setRight(borderType);
		style.setBorder(border);
		statusLabel.setStyle(style);
		getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
	}

}
