/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the matching records; returns how many went. */
    public static int delete(String entity, QFilter[] filters, int option) {
        return DataStore.delete(entity, Arrays.asList(filters));
    }
}
