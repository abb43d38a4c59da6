/*
 * Reads the application's configuration items: wb_baseconfig records, number as key.
 */
package kd.hros.hrom.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 基础配置服务
 */
public final class WbBaseConfigServiceHelper {

    private WbBaseConfigServiceHelper() {
    }

    /**
     * 按配置项编码读取配置值，没有配置时返回null
     */
    public static String getConfigVal(String key) {
        // Loads only the value field of the wb_baseconfig record whose number equals key.
        DynamicObject config = BusinessDataServiceHelper.loadSingle("wb_baseconfig", "value",
            new QFilter[] {new QFilter("number", "=", key)});
        // Returns the stored value as is, with no trimming or parsing; getConfigVal callers must
        // handle the null case.
        return config == null ? null : config.getString("value");
    }
}
