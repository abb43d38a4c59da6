/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

/** Which properties (by ordinal) the user changed. */
public class DataEntityState {
    private final Set<Integer> changed = new HashSet<>();

    public void setBizChanged(int ordinal, boolean value) {
        if (value) {
            changed.add(ordinal);
        } else {
            changed.remove(ordinal);
        }
    }

    public boolean isBizChanged(int ordinal) {
        return changed.contains(ordinal);
    }

    public void clear() {
        changed.clear();
    }
}
