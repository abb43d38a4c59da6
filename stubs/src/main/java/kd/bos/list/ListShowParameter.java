/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.list;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/** Shows the list of a bill form; its filter parameter stays with the object, not the JSON. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    @Override
    protected void write(Map<String, Object> map) {
        super.write(map);
        map.put("billFormId", billFormId);
        map.put("listFilter", String.valueOf(listFilterParameter.getQFilters()));
    }

    @Override
    protected void read(Map<String, Object> map) {
        super.read(map);
        billFormId = (String) map.get("billFormId");
    }

    @Override
    public FormShowParameter copyThroughJson() {
        ListShowParameter copy = (ListShowParameter) super.copyThroughJson();
        copy.listFilterParameter = listFilterParameter;
        return copy;
    }
}
