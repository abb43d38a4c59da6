/*
 * Checks the parameters that issuance lists pass to the bills they open. The apply entry marks new
 * bills as active proofs, the listed issuance lists and the resignation list lock the bill type,
 * and the issuance layout bill locks it only when opened from a workflow. start loads the fixtures
 * as user 1001 in org 100.
 */
package kd.hros.hrom.formplugin.proof;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

/** Bills opened from the issuance lists and the issuance bill opened from a workflow. */
class ProofIssuanceFormsTest extends RunnerTestBase {

    private List<String> start(String... commands) {
        run("data data/employee.json", "data data/proof-bill.json", "user 1001 100");
        return run(commands);
    }

    @Test
    void aNewBillOfTheApplyEntryIsAnActiveProof() {
        List<String> out = start("list hrom_proofissuance_apply keyName=\"apply\"", "new", "show");
        assertShown(out, "params {keyName=\"apply\", type=\"active\"}");
        assertShown(out, "billtype = 2411651783374446592");
        assertShown(out, "prooftype = 2411655091384846336");
        // Neither the all entry nor an existing row gets a type parameter.
        assertNotShown(run("close", "list hrom_proofissuance_apply keyName=\"all\"", "new"), "type=");
        assertNotShown(run("close", "row 8001"), "type=");
    }

    @Test
    void billsOpenedFromTheListedIssuanceListsLockTheBillType() {
        assertShown(start("list hrom_proofissuance_proces keyName=\"inprogress\"", "row 8001"),
            "show hrom_proofissuance_proces as MainNewTabPage params {keyName=\"inprogress\", disableBillType=true}");
        assertShown(run("list hrom_resignproofapply_htm", "new"), "params {disableBillType=true}");
        assertNotShown(run("list hrom_proofissuance_apply", "row 8001"), "disableBillType");
    }

    @Test
    void anIssuanceBillFromAWorkflowLocksTheBillType() {
        List<String> out = start("edit hrom_proofissuance_lay 8001 SOURCE=\"WF\"", "show");
        // Only SOURCE WF adds disableBillType and hides the right panel; with MENU the parameters
        // stay as given.
        assertShown(out, "params={\"SOURCE\":\"WF\",\"disableBillType\":true}");
        assertShown(out, "splitcontainerap panel right hidden");
        assertShown(run("edit hrom_proofissuance_lay 8001 SOURCE=\"MENU\"", "show"), "params={\"SOURCE\":\"MENU\"}");
    }
}
