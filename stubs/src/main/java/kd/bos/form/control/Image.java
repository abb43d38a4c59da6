/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public void setUrl(String url) {
        this.url = url;
        show("image: " + url);
    }

    public String getUrl() {
        return url;
    }
}
