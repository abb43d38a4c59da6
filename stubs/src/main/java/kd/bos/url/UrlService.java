/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.url;

/** The address the client reaches this platform at; the setting kd.url points it elsewhere. */
public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.url", "http://localhost:8080/ierp");
    }

    public static String getImageFullUrl(String path) {
        return path.startsWith("http") ? path : getDomainContextUrl() + "/" + path.replaceFirst("^/", "");
    }
}
