/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.bill;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    @Override
    protected void write(Map<String, Object> map) {
        super.write(map);
        map.put("pkId", pkId);
        map.put("billStatus", billStatus == null ? null : billStatus.name());
    }

    @Override
    protected void read(Map<String, Object> map) {
        super.read(map);
        pkId = map.get("pkId");
        billStatus = map.get("billStatus") == null ? null : BillOperationStatus.valueOf((String) map.get("billStatus"));
    }
}
