/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

public class ComboEdit extends FieldEdit {
    public void updateComboItems(List<ComboItemUpdateDto> items) {
        show("options: " + items.stream().map(i -> i.getValue() + (i.isItemVisible() ? " shown" : " hidden"))
            .collect(Collectors.joining(", ")));
    }
}
