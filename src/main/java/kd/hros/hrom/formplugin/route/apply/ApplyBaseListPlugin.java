/*
 * Limits the employee application bill list (hrom_applybill_emp) to rows with applytype 1 that the
 * current user created. Other list forms keep their default filter.
 */
package kd.hros.hrom.formplugin.route.apply;

import com.google.common.collect.Lists;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 申请列表插件（人员自助申请）
 *
 */
public final class ApplyBaseListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        IFormView formView = this.getView();
        // The view is treated as a list only to read which bill form it shows; a view that is not
        // a list gets no extra filter.
        if (formView instanceof IListView) {
            IListView listView = (IListView) formView;
            String billFormId = listView.getBillFormId();

            // 员工申请业务数据列表
            if ("hrom_applybill_emp".equals(billFormId)) {
                QFilter bizDataFilter = new QFilter("applytype", "=", "1");

                bizDataFilter.and(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
                // Both conditions are ANDed into the one filter passed here.
                event.setCustomQFilters(Lists.newArrayList(bizDataFilter));
            }
        }
    }
}
