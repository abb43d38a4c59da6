/*
 * Fires each proof workflow plug-in on one bill through the runner's notify command, then opens
 * that bill in the edit form and checks the status fields that show prints.
 */
package kd.hros.hrom.formplugin.workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

class ProofApprovalWorkflowTest extends RunnerTestBase {
    /**
     * The trailing dot lets a simple class name appended to PKG form the full plug-in name.
     */
    private static final String PKG = "notify kd.hros.hrom.formplugin.route.proof.";

    @Test
    void approvalMarksTheBillInProcessAndUnsigned() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", PKG + "ProofApprovalWorkflowPlugin 41",
            "edit hrom_proofapply 41", "show");
        assertShown(out, "processingstatus = \"1\"");
        assertShown(out, "enterprisesignstatus = \"0\"");
        assertShown(out, "billstatus = \"B\"");
    }

    @Test
    void rejectionMarksTheBillRejectedAndTerminated() {
        List<String> out = run("data data/routes-params-workflow.json", "user 1001 100", PKG + "ProofApprovalNotPassWorkflowPlugin 42",
            "edit hrom_proofapply 42", "show");
        assertShown(out, "billstatus = \"E\"");
        assertShown(out, "processingstatus = \"3\"");
    }
}
