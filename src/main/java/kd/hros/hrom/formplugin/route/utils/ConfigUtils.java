/*
 * Chooses the portal form to open: an extension portal replaces the default one once it is
 * deployed.
 */
package kd.hros.hrom.formplugin.route.utils;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class ConfigUtils {

    /**
     * 扩展表单已部署时返回扩展表单，否则返回默认表单
     *
     * @param defaultFormId 默认表单id
     * @param extFormId 扩展表单id
     */
    public static String getJumpObject(String defaultFormId, String extFormId) {
        String extId = MetadataDao.getIdByNumber(extFormId, MetaCategory.Form);
        return extId == null || extId.isEmpty() ? defaultFormId : extFormId;
    }
}
