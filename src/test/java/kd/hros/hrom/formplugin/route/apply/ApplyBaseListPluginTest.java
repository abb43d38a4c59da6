/*
 * Loads the workflow data file, sets the user with the runner's user command given 1001 and 100,
 * then lists two bill list forms and checks which rows and filter text appear in the output.
 */
package kd.hros.hrom.formplugin.route.apply;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

class ApplyBaseListPluginTest extends RunnerTestBase {

    @Test
    void employeeListsOnlyHisOwnApplicationsOfType1() {
        // The employee list must show rows 31 and 34 and must not show AP2 or AP3 anywhere in the
        // output.
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", "list hrom_applybill_emp");
        assertShown(out, "row 31 AP1");
        assertShown(out, "row 34 AP4");
        assertNotShown(out, "AP2");
        assertNotShown(out, "AP3");
    }

    @Test
    void otherListsKeepTheirFilter() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", "list hrom_applybill_other");
        // The other list is expected to print an empty filter.
        assertShown(out, "filter []");
        assertShown(out, "row 42 PA2");
    }
}
