/*
 * Checks how a new PC proof application and the resignation proof form are filled in. Values come
 * from the current user's employee records, from the list's bill type, or from the returnData JSON
 * passed to the resignation form. The tests also check how the pickers are limited. start loads
 * the employee and bill fixtures as a user in org 100; two tests load enable-rules.json before
 * calling it.
 */
package kd.hros.hrom.formplugin.proof;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

/** A new PC proof application and the resignation form's proof type picker. */
class ProofApplyNewBillTest extends RunnerTestBase {

    private List<String> start(String user, String... commands) {
        run("data data/employee.json", "data data/proof-bill.json", "user " + user + " 100");
        return run(commands);
    }

    @Test
    void newApplicationOfTheCurrentEmployeeIsFilledFromHisRecords() {
        // Saving a new bill as user 1001 fills employee 2001, template 6001, issuing company 500
        // and the contact email, and names the caption after the employee.
        List<String> out = start("1001", "open hrom_proofapply type=\"active\" certificateapplytype=\"0\"", "op save", "show");
        assertShown(out, "employee = 2001 E001 张三");
        assertShown(out, "prooftemplate = 6001");
        assertShown(out, "certificateissuecompany = 500");
        assertShown(out, "contactemail = \"zhangsan@corp.example\"");
        assertShown(out, "caption=在职证明申请-张三");
    }

    @Test
    void onlyEnabledReceiveLocationsAreOfferedTheOrgsOwnFirst() {
        run("data data/enable-rules.json");
        List<String> out = start("1001", "open hrom_proofapply type=\"active\" certificateapplytype=\"0\"",
            "set receivemethod \"0\"", "show");
        assertShown(out, "receivelocation = 7001 LOC1");
        // Only locations 7001 and 7010 are offered, and 7001 becomes the default for receive
        // method 0.
        assertShown(run("f7 receivelocation"), "filters [id in [7001, 7010]]");
    }

    @Test
    void theProofTypePresetFromTheBillTypeIsAnEnabledOne() {
        run("data data/enable-rules.json");
        // With the enable rules loaded, the proof type preset from the bill type is 7020.
        assertShown(start("1001", "list hrom_proofapply billtypeid=2411651783374446592", "new", "show"),
            "prooftype = 7020 active_new");
    }

    @Test
    void withoutTypeTheBillTypeComesFromTheParentAndTheProofTypeFromIt() {
        // Without a type parameter, the bill type comes from the list, the proof type follows from
        // it, the caption stays generic and the apply type becomes 1.
        List<String> out = start("1001", "list hrom_proofapply billtypeid=2411653724566006784", "new", "show");
        assertShown(out, "billtype = 2411653724566006784");
        assertShown(out, "prooftype = 2411655780907449344");
        assertShown(out, "caption=新增证明申请");
        assertShown(out, "certificateapplytype = \"1\"");
    }

    @Test
    void aUserWithoutEmployeeGetsATipAndAnEmptyBill() {
        List<String> out = start("1002", "open hrom_proofapply certificateapplytype=\"0\"", "show");
        assertShown(out, "tip: 当前用户没有关联HR员工");
        assertNotShown(out, "employee =");
    }

    @Test
    void resignationFormFillsFromReturnDataAndLocksTheBillType() {
        // returnData is an escaped JSON string with employee, business bill id and status. The
        // form locks the bill type and sets billstatus C, processing status 1, sign status 0,
        // applicant 1001 and admin org 110.
        List<String> out = start("1001", "open hrom_resignproofapply_htm returnData="
            + "\"{\\\"employee\\\":2002,\\\"bizbillid\\\":9301,\\\"billstatus\\\":\\\"A\\\"}\"", "show");
        assertShown(out, "\"disableBillType\":true");
        assertShown(out, "billtype = 2411652904621486080");
        assertShown(out, "employee = 2002 E002 王五");
        assertShown(out, "billstatus = \"C\"");
        assertShown(out, "processingstatus = \"1\"");
        assertShown(out, "enterprisesignstatus = \"0\"");
        assertShown(out, "applicant = 1001");
        assertShown(out, "bizbillid = 9301");
        assertShown(out, "adminorg = 110");
    }

    @Test
    void aSavedBillOpensWithItsCaptionAndOnTheResignationFormLocked() {
        // Saved bill 8002 is opened on both forms; only the resignation form changes the caption
        // and adds disableBillType.
        assertShown(start("1001", "edit hrom_proofapply 8002", "show"), "caption=实习证明申请-王五 status=VIEW params={}");
        assertShown(run("edit hrom_resignproofapply_htm 8002", "show"), "caption=实习证明-王五 status=VIEW params={\"disableBillType\":true}");
    }

    @Test
    void resignationProofTypePickerOffersOnlyInactiveAndInternTypes() {
        List<String> out = start("1001", "open hrom_resignproofapply_htm returnData=\"{\\\"employee\\\":2002}\"", "f7 prooftype");
        // The resignation picker is restricted to two bill types, so only the inactive and intern
        // proof types are listed, and the employee picker gets no bill type filter.
        assertShown(out, "billtype.id in [2411652904621486080, 2411653724566006784]");
        assertShown(out, "row 2411655432545337344 inactive");
        assertShown(out, "row 2411655780907449344 intern");
        assertNotShown(out, "row 2411655091384846336");
        assertNotShown(run("f7 employee"), "billtype.id");
    }
}
