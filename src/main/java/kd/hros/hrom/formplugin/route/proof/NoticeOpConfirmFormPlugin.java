/*
 * Drives the confirmation dialog shown before handling is submitted for proof applications. On
 * creation it shows the caller's title and turns the errorMsg parameter into text in the content
 * field. When OK is clicked, it looks for passed bills with receive method 1 that still lack a
 * tracking number. It then returns the ids and an isSuccess flag to the parent and closes the
 * dialog.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.session.SystemPropertyUtils;
import kd.hros.common.constants.ProofApplyConstants;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 该插件是涉及信封快递号办理业务中的二次弹窗页面的插件类，提交办理操作的二次弹出确认页面
 */
public class NoticeOpConfirmFormPlugin extends AbstractFormPlugin implements ProofApplyConstants {
    private static final String BTNOK = "btnok";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Label label = this.getControl("ftitle");
        label.setText((String) parameter.getCustomParam("title"));
        // Without errorMsg, the content field stays empty. errorMsg may be a list of strings or a
        // single string.
        Object errObj = parameter.getCustomParam("errorMsg");
        if (errObj == null)
            return;
        StringBuilder val = new StringBuilder();
        List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>(1);
        if (errObj instanceof List) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) errObj;
            for (String text : list) {
                // Entries containing both "msgcode": and "msg": are parsed as JSON and reduced to
                // their msg value; other entries are appended unchanged, one per line.
                if (text != null && text.contains("\"msgcode\":") && text.contains("\"msg\":")) {
                    val.append(analysisContent(text, contentList)).append(System.lineSeparator());
                } else {
                    val.append(text).append(System.lineSeparator());
                }
            }
        } else {
            String errStr = (String)errObj;
            if (errStr != null && errStr.contains("\"msgcode\":") && errStr.contains("\"msg\":")) {
                val.append(analysisContent(errStr, contentList));
            } else {
                // A plain single string goes through extractMesage, whereas plain list entries do
                // not.
                val.append(extractMesage(errStr));
            }
        }
        this.getModel().setValue("content", val.toString());
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners(BTNOK);
    }

    private String analysisContent(String text, List<Map<String, Object>> contentList) {
        // Parses the JSON text into a map and returns its msg, or an empty string when msg is
        // absent. The entry added to contentList carries msg as both message and detail.
        Map<String, Object> map = new HashMap<String, Object>(5);
        Map<String, String> postMap = (Map<String, String>) SerializationUtils.fromJsonString(
                text, Map.class);
        String msgcode = postMap.get("msgcode");
        String msg = postMap.get("msg") == null ? "" : postMap.get("msg");
        String tenantId = RequestContext.get().getTenantId();
        String tipsOn = SystemPropertyUtils.getProptyByTenant("bos.hottips.on", tenantId);
        // msgcode and href are recorded only when the tenant's bos.hottips.on property is not
        // FALSE in any letter case.
        if (!"FALSE".equalsIgnoreCase(tipsOn)) {
            map.put("msgcode", msgcode);
            map.put("href", postMap.get("href"));
        }
        map.put("msg", msg);
        map.put("detail", msg);
        map.put("messageType", MessageTypes.Default);
        contentList.add(map);
        return msg;
    }

    private String extractMesage(String errStr) {
        // When '>' is the first character, the whole string is returned. Without any '>', indexOf
        // gives -1 and splitting starts at the beginning of the text.
        int index = errStr.indexOf('>');
        if (index == 0) {
            return errStr;
        }
        // The text after the first '>' is split on <br/>; the first segment is always kept, and
        // the loop stops before the last one.
        String[] lines = StringUtils.substring(errStr, errStr.indexOf('>') + 1).split("<br/>");
        StringBuilder val = new StringBuilder();
        val.append(lines[0]);
        for (int i = 1; i < lines.length - 1; i++) {
            val.append(System.lineSeparator());
            val.append(lines[i]);
        }
        return val.toString();
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String name = source.getKey();
        if (BTNOK.equals(name)) {
            // 弹窗展示到页面后，当点击确定时触发，在此处进行二次校验，目前是校验快递单号是否为空
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            List<Long> ids = (List<Long>) formShowParameter.getCustomParam("ids");
            // Matches the passed ids that have receive method 1 and a tracking number that is
            // null, empty or a single space.
            DynamicObject[] proofApplyBills =
                ProofApplyDBServiceHelper.query("hrom_proofapply",
                    "employee.name,employee.empnumber,billno,recipientaddress",
                    new QFilter[] {new QFilter("id", QCP.in, ids),
                        new QFilter("receivemethod", QCP.equals, "1"),
                        new QFilter("expresstrackingnum", QCP.is_null, null)
                            .or("expresstrackingnum", QCP.equals, "")
                            .or("expresstrackingnum", QCP.equals, " ")
                    });
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("ids", ids);
            // Any match sets isSuccess to false; if every listed bill has a tracking number, it is
            // true.
            if (proofApplyBills.length > 0) {
                returnData.put("isSuccess", false);
            } else {
                returnData.put("isSuccess", true);
            }
            // The result goes to the parent before the dialog closes.
            this.getView().returnDataToParent(returnData);

            this.getView().close();
        }
    }

}
