/*
 * Tests, run through the runner on employee and mobile data, for the mobile home, its proof list
 * and the mobile proof application. The home hands tab names, bill type ids and the employee to
 * its embedded lists. The list opens bills read only unless they are drafts. A new bill is filled
 * from the employee's records, and its pickers are narrowed by the admin org. Date bounds, the
 * past receive date, and custom attachment removal after save are also checked.
 */
package kd.hros.hrom.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hros.hrom.formplugin.RunnerTestBase;

/** The mobile home, its list and the mobile proof application. */
class MyProofApplyMobileTest extends RunnerTestBase {
    /**
     * List param for the active bill type, reused by most tests below.
     */
    private static final String ACTIVE = "billtypeid=\"2411651783374446592\"";

    /**
     * Loads employee and mobile data and logs in the user before running the test's commands; user
     * 1001 and 1002 have employees and 1003 has none.
     */
    private List<String> start(String user, String... commands) {
        run("data data/employee.json", "data data/mobile.json", "user " + user + " 100");
        return run(commands);
    }

    /**
     * Reads a key from the page cache of the form on top of the session.
     */
    private String homeCache(String key) {
        return SessionManager.getCurrent().top().getPageCache().get(key);
    }

    @Test
    void homeFillsTheInternAndHandsTabNamesToItsLists() {
        // User 1002's employee 2002 is an intern, so the intern tab is embedded with its name,
        // bill type and employee; selectedTabName starts at the active tab and follows a tab
        // switch.
        List<String> out = start("1002", "open hrom_myproofapplyhome", "show");
        assertShown(out, "employee = 2002 E002 李四");
        assertShown(out, "isintern = true");
        assertShown(out, "in embedintern params {tabName=\"实习证明\", billtypeid=\"2411653724566006784\", employee=2002}");
        assertShown(out, "labelap1 text: 离职证明申请");
        assertEquals("在职证明", homeCache("selectedTabName"));
        run("tab tabpageintern");
        assertEquals("实习证明", homeCache("selectedTabName"));
    }

    @Test
    void homeOfAUserWithoutEmployeeHandsOnNoEmployee() {
        // User 1003 has no employee, so no employee param is passed and isintern is not set.
        List<String> out = start("1003", "open hrom_myproofapplyhome", "show");
        assertShown(out, "in embedactive params {tabName=\"在职证明\", billtypeid=\"2411651783374446592\"}");
        assertNotShown(out, "isintern = true");
    }

    @Test
    void listTitlesFiltersAndOpensNonDraftBillsReadOnly() {
        // The tabName param sets the list's label, and the bill type param hides 8003; clicking
        // row 8002 opens it in VIEW status with the list's params, while row 8001 opens without
        // VIEW.
        List<String> out = start("1001", "list hrom_myproofapply_list tabName=\"在职证明\" " + ACTIVE, "row 8002");
        assertShown(out, "labelap1 text: 在职证明申请");
        assertShown(out, "row 8001 P001");
        assertNotShown(out, "row 8003");
        assertShown(out, "params {tabName=\"在职证明\", " + ACTIVE + "}");
        assertShown(out, "[hrom_myproofapply_mob] status VIEW");
        out = run("close", "row 8001");
        assertNotShown(out, "status VIEW");
    }

    @Test
    void listWithoutParamsKeepsItsLabelAndFilters() {
        // A blank bill type adds no filter, so 8003 shows, and without tabName no label text is
        // set.
        List<String> out = start("1001", "list hrom_myproofapply_list billtypeid=\"\"");
        assertShown(out, "filter []");
        assertShown(out, "row 8003");
        assertNotShown(out, "labelap1 text");
    }

    @Test
    void newMobileBillIsFilledSavedAndPreviewed() {
        // A new bill takes its bill type from the list and gets template 6001, issuing company
        // 500, admin org 110, the recipient address, issuing form 1 and apply type 0; preview
        // returns the template's file.
        List<String> out = start("1001", "list hrom_myproofapply_list tabName=\"在职证明\" " + ACTIVE, "new",
            "op save", "op preview", "show");
        assertShown(out, "title text: 张三的在职证明单");
        assertShown(out, "billtype = 2411651783374446592");
        assertShown(out, "prooftemplate = 6001");
        assertShown(out, "certificateissuecompany = 500");
        assertShown(out, "adminorg = 110");
        assertShown(out, "recipientaddress = \"深圳市南山区科技园1号\"");
        assertShown(out, "issuingform = \"1\"");
        assertShown(out, "certificateapplytype = \"0\"");
        assertShown(out, "preview: {\"name\":\"PROOF_ACTIVE.txt\"");
    }

    @Test
    void pickersFollowTheAdminOrgAndAreClosedWithoutOne() {
        List<String> out = start("1001", "list hrom_myproofapply_list " + ACTIVE, "new",
            "f7 prooftemplate", "f7 receivelocation", "f7 prooftype");
        // Each picker is limited to what matches admin org 110 and the bill type; for user 1003,
        // with no admin org, the template and location pickers are cancelled, the proof type
        // picker is unfiltered, and preview finds no print template.
        assertShown(out, "f7 prooftemplate filters [id in [6001]]");
        assertShown(out, "f7 receivelocation filters [id in [7001]]");
        assertShown(out, "f7 prooftype filters [id in [2411655091384846336], billtype.id = 2411651783374446592]");
        out = run("close", "user 1003", "open hrom_myproofapply_mob", "f7 prooftemplate", "f7 receivelocation",
            "f7 prooftype", "op preview");
        assertShown(out, "f7 prooftemplate cancelled");
        assertShown(out, "f7 receivelocation cancelled");
        assertShown(out, "f7 prooftype filters []");
        assertShown(out, "tip: 未找到打印模板");
    }

    @Test
    void datesAreBoundedAndAPastReceiveDateIsRefused() {
        // The internship end date sets the start date's maximum, and the end date's minimum is
        // 2020-03-01; a receive date before today makes save stop with a tip.
        List<String> out = start("1001", "list hrom_myproofapply_list " + ACTIVE, "new",
            "set internshipenddate 2020-06-30", "set expectedreceivedate 2020-01-01", "op save");
        assertShown(out, "internshipenddate min date: 2020-03-01");
        assertShown(out, "internshipstartdate max date: 2020-06-30");
        assertShown(out, "tip: 期望领取日期不能早于当前日期");
        assertShown(out, "operation save cancelled");
    }

    @Test
    void customAttachmentsAreCheckedAndStaleOnesRemovedAfterSave() {
        // Save with upload on and no attachment stops with a tip; after u1 is saved, upload is
        // turned off and on again and u2 is added, and the saved bill keeps only u2.
        List<String> out = start("1001", "list hrom_myproofapply_list " + ACTIVE, "new", "set upload true", "op save");
        assertShown(out, "tip: 自定义证明文件附件不能为空。");
        run("upload attachmentpanel u1 a.pdf", "op save", "set upload false", "set upload true",
            "upload attachmentpanel u2 b.pdf", "op save");
        Object pk = SessionManager.getCurrent().top().getModel().getDataEntity().getPkValue();
        assertEquals("[u2]", AttachmentServiceHelper.getAttachments("hrom_proofapply", pk, "attachmentpanel", false)
            .stream().map(a -> a.get("uid")).collect(Collectors.toList()).toString());
        // Submit then unsubmit brings the bill back to EDIT status.
        out = run("op submit", "op unsubmit");
        assertShown(out, "status EDIT");
    }
}
