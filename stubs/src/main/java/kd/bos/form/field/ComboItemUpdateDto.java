/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.field;

public class ComboItemUpdateDto {
    private final String value;
    private boolean itemVisible = true;

    public ComboItemUpdateDto(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
