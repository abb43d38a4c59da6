/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * The list of a bill form. A list form of its own (model "list", with "billFormId") runs its
 * "plugins"; the plain list of a bill runs the bill metadata's "listPlugins". "filterColumns"
 * names the common filter columns, "listFields" the columns printed for each row.
 */
public class ListView extends FormView implements IListView {
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();

    private boolean ownForm() {
        return param.getFormId() != null && !"bos_list".equals(param.getFormId()) && DataStore.meta(param.getFormId()) != null;
    }

    @Override
    protected String metaId() {
        return ownForm() ? param.getFormId() : getBillFormId();
    }

    @Override
    protected String pluginsKey() {
        return ownForm() ? "plugins" : "listPlugins";
    }

    @Override
    protected String entityId() {
        return DataStore.entityOf(getBillFormId());
    }

    /** Every list has its grid, billlistap. */
    @Override
    protected void init(FormShowParameter p) {
        super.init(p);
        BillList grid = new BillList();
        grid.init("billlistap", this, Map.of());
        controls.putIfAbsent("billlistap", grid);
    }

    @Override
    public String getBillFormId() {
        String id = ((ListShowParameter) param).getBillFormId();
        return id != null || meta == null ? id : (String) meta.get("billFormId");
    }

    @Override
    public String label() {
        return "list " + (ownForm() ? param.getFormId() : getBillFormId());
    }

    @Override
    public List<Object> getSelectedRows() {
        return selected;
    }

    @Override
    protected void loadData() {
        model.createNewData();
        loadRows();
    }

    /** setFilter, filterContainerInit, then the rows that pass every filter. */
    @SuppressWarnings("unchecked")
    public void loadRows() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) param).getListFilterParameter().getQFilters());
        SetFilterEvent ev = new SetFilterEvent(this, filters);
        listPlugins().forEach(p -> p.setFilter(ev));
        if (ev.getCustomQFilters() != null) {
            filters.addAll(ev.getCustomQFilters());
        }
        List<FilterColumn> columns = new ArrayList<>();
        List<String> names = meta == null ? null : (List<String>) meta.get("filterColumns");
        (names == null ? List.<String>of() : names).forEach(n -> columns.add(new FilterColumn(n)));
        FilterContainerInitArgs args = new FilterContainerInitArgs(columns);
        listPlugins().forEach(p -> p.filterContainerInit(args));
        rows.clear();
        rows.addAll(DataStore.query(entityId(), filters));
        Client.show(this, "filter " + filters + (columns.isEmpty() ? "" : " columns " + columns.stream()
            .map(FilterColumn::getFieldName).toList()));
        for (DynamicObject row : rows) {
            Client.show(this, "row " + describe(row));
        }
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    /** A record in one line: id, number or bill number, name, and the list's listed fields. */
    @SuppressWarnings("unchecked")
    public static String describe(DynamicObject row) {
        StringBuilder sb = new StringBuilder(String.valueOf(row.getPkValue()));
        for (String f : new String[] {"billno", "number", "name"}) {
            if (row.containsProperty(f) && row.getString(f) != null && !row.getString(f).isEmpty()) {
                sb.append(' ').append(row.getString(f));
            }
        }
        Map<String, Object> m = DataStore.meta(row.getDynamicObjectType().getName());
        List<String> fields = m == null ? null : (List<String>) m.get("listFields");
        for (String f : fields == null ? List.<String>of() : fields) {
            sb.append(' ').append(f).append('=').append(row.getString(f));
        }
        return sb.toString();
    }

    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
    }

    /** Opens a bill from the list: a new one, or the row with this pk; beforeShowBill runs first. */
    public void showBill(Object pk) {
        BillShowParameter bp = new BillShowParameter();
        bp.setFormId(getBillFormId());
        bp.setPkId(pk);
        bp.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        BeforeShowBillFormEvent ev = new BeforeShowBillFormEvent(this, bp);
        listPlugins().forEach(p -> p.beforeShowBill(ev));
        showForm(bp);
    }

    @Override
    protected DynamicObject[] operationData() {
        List<DynamicObject> data = new ArrayList<>();
        for (Object pk : selected) {
            DynamicObject row = DataStore.load(entityId(), pk);
            if (row != null) {
                data.add(row);
            }
        }
        return data.toArray(new DynamicObject[0]);
    }

    @Override
    protected void refresh() {
        loadRows();
    }
}
