/*
 * Fills the createorg field with the current request's organisation id, as a string, whenever new
 * data is created on this form.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;

/**
 * 页面打开时自动默认填入创建组织
 *
 */
public final class BaseDataCreateOrgFormPlugin extends AbstractBasePlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue("createorg", String.valueOf(RequestContext.getOrCreate().getOrgId()));
    }
}
