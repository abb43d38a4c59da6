/*
 * Checks two base data forms: a new receive location takes request org 100 as its creating org,
 * and the proof type's bill type picker lists only the proof application bill types.
 */
package kd.hros.hrom.formplugin.route;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

class BaseDataFormPluginsTest extends RunnerTestBase {

    @Test
    void newBaseDataGetsTheRequestOrgAsCreatingOrg() {
        assertShown(run("user 1001 100", "open hrom_receivelocation", "show"), "createorg = 100");
    }

    @Test
    void proofTypePickerOffersOnlyBillTypesOfTheProofApplication() {
        List<String> out = run("data data/routes-params-workflow.json", "open hrom_prooftype", "f7 billtype");
        assertShown(out, "row 2411651783374446592 hrom_proofapply_active");
        assertShown(out, "row 2411653724566006784 hrom_proofapply_intern");
        assertNotShown(out, "hrom_other_bt");
    }
}
