/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.sdk.hr.hrpi.business.helper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * The personal card of assignments, built from the HR person records: hrpi_assignment, its
 * hrpi_employee and the employee's hrpi_percontact.
 */
public final class HRPIAssignmentServiceHelper {
    private HRPIAssignmentServiceHelper() {
    }

    public static Map<Long, Map<String, Object>> queryCardFields(Collection<Long> assignmentIds) {
        Map<Long, Map<String, Object>> cards = new HashMap<>();
        for (Long id : assignmentIds) {
            DynamicObject asg = id == null ? null : DataStore.load("hrpi_assignment", id);
            if (asg == null) {
                continue;
            }
            DynamicObject emp = asg.getDynamicObject("employee");
            Map<String, Object> card = new HashMap<>();
            card.put("name", emp == null ? null : emp.getString("name"));
            card.put("empnumber", emp == null ? null : emp.getString("empnumber"));
            card.put("gender", emp == null ? null : emp.getString("gender"));
            card.put("headsculpture", emp == null ? null : emp.getString("headsculpture"));
            for (String f : new String[] {"company", "adminorg", "position", "job", "org"}) {
                DynamicObject ref = asg.getDynamicObject(f);
                card.put(f, ref == null ? null : ref.getString("name"));
                card.put(f + "_id", ref == null ? null : ref.getPkValue());
            }
            card.put("entrydate", asg.getDate("entrydate"));
            List<DynamicObject> contacts = emp == null ? List.of()
                : DataStore.query("hrpi_percontact", List.of(new QFilter("employee", "=", emp.getPkValue())));
            DynamicObject contact = contacts.isEmpty() ? null : contacts.get(0);
            for (String f : new String[] {"peremail", "busemail", "phone"}) {
                card.put(f, contact == null ? null : contact.getString(f));
            }
            cards.put(id, card);
        }
        return cards;
    }
}
