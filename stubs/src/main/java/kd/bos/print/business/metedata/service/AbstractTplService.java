/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.metedata.service;

import java.util.List;
import java.util.Map;

import kd.bos.print.business.metedata.bean.DesignMetadata;

/** Stores templates; a localized row is {template id, language, localized data JSON}. */
public abstract class AbstractTplService {
    public abstract void save(DesignMetadata dMeta, List<Object[]> localizedRows);

    public abstract List<Object[]> getDesignMetaL(DesignMetadata dMeta, Map<String, String> localValueMap);
}
