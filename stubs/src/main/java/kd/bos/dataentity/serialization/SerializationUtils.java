/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String text, Class<T> cls) {
        return JSON.parseObject(text, cls);
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
