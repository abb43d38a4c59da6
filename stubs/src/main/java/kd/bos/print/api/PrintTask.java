/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

/** A template and the primary keys of the records printed with it. */
public class PrintTask {
    private String tplId;
    private List<Object> pkIds = new ArrayList<>();

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }
}
