/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    /** An empty path stays empty, so the caller can choose its default image. */
    public static String getImageFullUrl(String path) {
        return path == null || path.isEmpty() ? "" : UrlService.getImageFullUrl(path);
    }
}
