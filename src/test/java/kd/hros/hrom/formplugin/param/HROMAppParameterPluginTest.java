/*
 * Tests for the application parameter form's save check on the cache warm-up roles. The users
 * linked to the roles in permrolenums are counted and compared with the wb_baseconfig limit
 * wb_cachewarmup_useridmax. Too many users cancels the save with an error tip.
 */
package kd.hros.hrom.formplugin.param;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;
import kd.hros.hrom.formplugin.RunnerTestBase;

class HROMAppParameterPluginTest extends RunnerTestBase {
    /**
     * Save command whose paramvalid itemKey is "save", the only one the check runs for.
     */
    private static final String SAVE = "op save paramvalid={\"itemKey\":\"save\"}";

    private List<String> save(String roles, String... more) {
        run("data data/routes-params-workflow.json", "user 1001 100", "open hrom_appparameter", "set permrolenums " + roles);
        for (String config : more) {
            // Replaces the limit's config record (id 21) with the given value before saving.
            DataStore.loadJson("{\"wb_baseconfig\": [{\"id\": 21, \"number\": \"wb_cachewarmup_useridmax\", \"value\": \"" + config + "\"}]}");
        }
        return run(SAVE);
    }

    @Test
    void rolesWithMoreUsersThanTheLimitCancelTheSaveWithAnErrorTip() {
        // The users of roles R1 and R2 exceed the data file's limit of 2, so save is cancelled.
        assertShown(save("R1,R2"), "operation save cancelled: {\"msg\":\"角色关联的用户数量超过上限2，请调整需要预热的角色编码\",\"type\":\"Error\"}");
    }

    @Test
    void usersAreCountedOnceAndTheLimitItselfPasses() {
        // The repeated R1 and the blank item are counted once and ignored; R1's users equal the
        // limit and pass.
        assertShown(save("R1, ,R1"), "success: save");
    }

    @Test
    void anUnsetOrNonNumericLimitFallsBackTo15000() {
        // An unset or non-numeric limit falls back to 15000, which R1 and R2 stay under.
        assertShown(save("R1,R2", "abc"), "success: save");
        assertShown(save("R1,R2", " "), "success: save");
    }

    @Test
    void onlyTheSaveItemWithRolesIsChecked() {
        save("R1,R2");
        // Saves without paramvalid, with another itemKey, or with only blank roles are not
        // checked.
        assertShown(run("op save"), "success: save");
        assertShown(run("op save paramvalid={\"itemKey\":\"other\"}"), "success: save");
        run("set permrolenums , ,");
        assertShown(run(SAVE), "success: save");
    }
}
