/*
 * Fills a read-only personal card from maps passed in by the opener. beforeBindData reads
 * employeeInfo and positionInfo from the custom params, and setPersonBaseInfo writes each value
 * into a label. A label is hidden, along with its icon or container controls, when its value is
 * empty. The card shows either position or job, never both, and sets an avatar image that falls
 * back to a default picture when no headsculpture is given.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hros.common.constants.ProofApplyConstants;

public final class ProofPersonalCardPlugin extends AbstractFormPlugin implements ProofApplyConstants {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 基础信息
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Both casts require the opener to have put maps under these keys. setPersonBaseInfo reads
        // from both maps without null checks.
        Map<String, Object> employeeInfo = (Map<String, Object>) customParams.get("employeeInfo");
        Map<String, Object> positionInfo = (Map<String, Object>) customParams.get("positionInfo");
        this.setPersonBaseInfo(employeeInfo, positionInfo);
    }

    /**
     * 填充基础信息
     * @param employeeInfo 人员信息 personInfo
     * @param positionInfo 任职信息 positionInfo
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setPersonBaseInfo(Map<String, Object> employeeInfo,
        Map<String, Object> positionInfo) {
        IFormView formView = this.getView();
        // A bare null passed as the varargs argument makes icon itself null, which is why
        // setLabelValue checks icon before hiding icon controls.
        this.setLabelValue(formView, "name", employeeInfo.get("name"),null);
        this.setLabelValue(formView, "worknumber", employeeInfo.get("empnumber"),null);
        this.setLabelValue(formView, "gender", employeeInfo.get("gender"),"gendervector");
        this.setLabelValue(formView, "company", employeeInfo.get("company"),"companyvector","vertical");
        this.setLabelValue(formView, "department", employeeInfo.get("adminorg"),"departmentvector","vertical1");
        // A non-null position wins: the job label, its icon and its container are hidden and only
        // position is filled. Otherwise the reverse happens, so at most one of the two groups
        // stays visible.
        if (employeeInfo.get("position") != null) {
            formView.setVisible(false,"job","jobvector","vertical3");
            this.setLabelValue(formView, "position", employeeInfo.get("position"),"positionvector","vertical2");
        } else {
            formView.setVisible(false,"position","positionvector","vertical2");
            this.setLabelValue(formView, "job", employeeInfo.get("job"),"jobvector","vertical3");
        }

        // workplace is a map whose name is itself a map keyed by the string form of the current
        // request language, which selects the text to show.
        Map<String,Object> workplace = (Map) positionInfo.get("workplace");
        if (workplace != null){
            Map<String,Object> workplaceName = (Map<String, Object>) workplace.get("name");
            this.setLabelValue(formView, "workplace", workplaceName.get(RequestContext.get().getLang().toString()),"workplacevector","vertical4");
        } else {
            // With no workplace, an empty string goes through the same emptiness check in
            // setLabelValue as any other value.
            this.setLabelValue(formView, "workplace", "","workplacevector","vertical4");
        }
        // 头像
        String personAvatar = null == employeeInfo.get("headsculpture") ? "" : (String) employeeInfo.get("headsculpture");
        setAvatar(formView, "avatar", HRImageUrlUtil.getImageFullUrl(personAvatar));
    }

    /**
     * An empty URL falls back to the bundled default avatar path. The control is cast to Image
     * without a null check, so avatarKey must name an image control.
     */
    public static void setAvatar(IFormView formView, String avatarKey, String avatarUrl) {
        Image image = formView.getControl(avatarKey);
        if (!ObjectUtils.isEmpty(avatarUrl)) {
            image.setUrl(avatarUrl);
        } else {
            image.setUrl(HRImageUrlUtil.getImageFullUrl("/images/pc/emotion/default_person_82_82.png"));
        }
    }

    /**
     * If the label is not found, nothing happens. Empty text hides the label and every control key
     * in icon. Otherwise the text is set through toString.
     */
    private void setLabelValue(IFormView formView, String labelName, Object labelText, String... icon) {
        Label label = formView.getControl(labelName);
        if (label != null) {
            if (HRObjectUtils.isEmpty(labelText)) {
                formView.setVisible(false,labelName);
                if(icon!=null)
                    formView.setVisible(false,icon);
            } else
                label.setText(labelText.toString());
        }

    }
}
