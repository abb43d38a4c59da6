/*
 * Tests, run through the runner on data/proof-lists.json, for three list forms. The proof issuance
 * form embeds one list per status tab. The proxy application form embeds one list per bill type
 * tab, picked from its type param. The employee's menu list passes the bill type, the employee and
 * the apply type to each embedded list.
 */
package kd.hros.hrom.formplugin.list;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

/** Issuance tabs, proxy apply tabs, menu list. */
class ProofListTabsTest extends RunnerTestBase {

    /**
     * Loads the list data, logs in the given user and opens the form; user 1002 has employee 2002,
     * and user 9999 has none.
     */
    private List<String> open(String user, String form) {
        return run("data data/proof-lists.json", "user " + user + " 100", "open " + form);
    }

    @Test
    void issuanceTabsEmbedTheirListsWithAStatusFilter() {
        // The all tab embeds its list with keyName "all" and certificateapplytype 1; drafts
        // (billstatus A) are filtered out of every tab, and the done tab also requires
        // processingstatus 2.
        List<String> out = open("1001", "hrom_proofissuance");
        assertShown(out, "show list of hrom_proofissuance_lay as InContainer in alllist params {keyName=\"all\", certificateapplytype=\"1\"}");
        assertShown(out, "[list hrom_proofissuance_lay] filter [billstatus != A] columns [billstatus, processingstatus]");
        out = run("tab done");
        assertShown(out, "[list hrom_proofissuance_done] filter [processingstatus = 2, billstatus != A] columns [billstatus]");
        assertShown(out, "row 8003");
        assertNotShown(out, "row 8001");
    }

    @Test
    void applyTabAlsoListsUnsubmittedProxyBillsAndAnUnknownTabLoadsNothing() {
        open("1001", "hrom_proofissuance");
        // The apply tab holds bills with processingstatus 0 that are either submitted own
        // applications (type 0) or proxy applications (type 1) in any status, so unsubmitted proxy
        // bill 8005 is listed.
        List<String> out = run("tab apply");
        assertShown(out, "[list hrom_proofissuance_apply] filter [processingstatus = 0, ((billstatus != A and certificateapplytype = 0) or certificateapplytype = 1)]");
        assertShown(out, "row 8005");
        assertNotShown(run("tab other"), "show list");
    }

    @Test
    void proxyApplyTypePicksTheTabAndEachTabFiltersByItsBillType() {
        // type "intern" opens the intern tab first; the active tab filters by the active bill type
        // id.
        List<String> out = open("1001", "hrom_proofproxyapply type=\"intern\"");
        assertShown(out, "show list of hrom_proofproxyapply_lay as InContainer in internlist params {type=\"intern\"}");
        assertShown(out, "row 8002");
        assertNotShown(out, "row 8001");
        out = run("tab active");
        assertShown(out, "filter [(billstatus != A or certificateapplytype = 1), billtype.id = 2411651783374446592]");
        assertShown(out, "row 8005");
        assertNotShown(out, "row 8004");
    }

    @Test
    void unknownProxyApplyTypeOpensTheActiveTab() {
        assertShown(open("1001", "hrom_proofproxyapply type=\"other\""), "in activelist");
    }

    @Test
    void menuListSetsTheEmployeeAndPassesParamsToItsEmbeddedLists() {
        // The menu opened with certificateapplytype 1 still hands 0 to its lists, together with
        // the bill type id, type and employee 2002, and fills userid, employee and isintern on
        // itself.
        List<String> out = open("1002", "hrom_proofapplymenu certificateapplytype=\"1\"");
        assertShown(out, "show hrom_proofapplylist as InContainer in embedintern params {billtypeid=\"2411653724566006784\", certificateapplytype=\"0\", employee=2002, type=\"intern\"}");
        assertShown(out, "[list hrom_proofapplylist] row 8002");
        out = run("show");
        assertShown(out, "userid = 1002");
        assertShown(out, "employee = 2002");
        assertShown(out, "isintern = true");
    }

    @Test
    void menuListOfAUserWithoutEmployeePassesNoEmployee() {
        // Without an employee, neither the embedded list params nor the menu's own fields carry
        // one.
        List<String> out = open("9999", "hrom_proofapplymenu");
        assertShown(out, "in embedactive params {billtypeid=\"2411651783374446592\", certificateapplytype=\"0\", type=\"active\"}");
        assertNotShown(run("show"), "employee =");
    }
}
