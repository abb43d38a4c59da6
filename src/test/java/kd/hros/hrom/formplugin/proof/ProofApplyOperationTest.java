/*
 * Runs the proof application's operations end to end. These cover save and submit under the custom
 * attachment rule, the corporate sign and notices triggered by save, and the corporate sign and
 * terminate items. Also covered are print preview, notice sending with the tracking number dialog,
 * and logging of signed file downloads. start loads the employee and bill fixtures as a given user
 * in org 100. Each test then edits fixture bills 8001 to 8004 or opens a new one, and results are
 * read from the tip, success and cancellation lines in the output.
 */
package kd.hros.hrom.formplugin.proof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

/** Save and submit, corporate sign and terminate, preview, notices and download log, tracking number dialog. */
class ProofApplyOperationTest extends RunnerTestBase {

    private List<String> start(String user, String... commands) {
        run("data data/employee.json", "data data/proof-bill.json", "user " + user + " 100");
        return run(commands);
    }

    @Test
    void saveNeedsTheCustomAttachmentAndRemovesStoredOnesNoLongerExpected() {
        start("1001", "open hrom_proofapply type=\"intern\" certificateapplytype=\"0\"", "set upload true");
        // With upload set and no file, save is refused with the custom attachment tip.
        List<String> out = run("op save");
        assertShown(out, "tip: 自定义证明文件附件不能为空。");
        assertShown(out, "operation save cancelled");
        run("upload attachmentpanel u1 a.pdf");
        assertShown(run("op save", "show"), "caption=实习证明申请-张三");
        // Turning upload off and on makes save cancel again until u2 is uploaded; after submit
        // only u2 downloads, and run throws NoSuchElementException for u1.
        run("set upload false", "set upload true");
        assertShown(run("op save"), "operation save cancelled");
        run("upload attachmentpanel u2 b.pdf");
        assertShown(run("op submit"), "success: submit");
        assertShown(run("download attachmentpanel u2"), "download: /tempfile/u2/b.pdf");
        assertThrows(NoSuchElementException.class, () -> run("download attachmentpanel u1"));
    }

    @Test
    void aReopenedBillKeepsItsStoredCustomFileAndSavesAgain() {
        start("1001", "open hrom_proofapply type=\"intern\" certificateapplytype=\"0\"", "set upload true",
            "upload attachmentpanel u1 a.pdf", "op save");
        // The new bill's id is the text after " = " on the first show line containing " id = ".
        String id = run("show").stream().filter(l -> l.contains(" id = ")).findFirst().orElseThrow().split(" = ")[1];
        List<String> out = run("edit hrom_proofapply " + id, "op save");
        assertShown(out, "success: save");
        assertNotShown(out, "自定义证明文件附件不能为空");
    }

    @Test
    void saveSignsByTemplateSendsThePaperNoticeAndLinksTheQuitApplication() {
        List<String> out = start("1001", "edit hrom_proofapply 8003", "op save");
        // Bill 8003 signs exactly once on save, and a second corporate sign attempt is cancelled.
        assertEquals(1, out.stream().filter(l -> l.contains("success: corporate_sign_b")).count());
        assertShown(out, "operation corporate_sign_b cancelled");
        // Bill 8004 sends the paper notice on save instead, setting sign status 1 and notice
        // status 0.
        out = run("edit hrom_proofapply 8004", "op save", "show");
        assertShown(out, "success: send_c_notice_b");
        assertShown(out, "enterprisesignstatus = \"1\"");
        assertShown(out, "noticeclaimstatus = \"0\"");
        // Given bizbillnumber htm_quitapply, saving the resignation form links quit apply 9301 to
        // the new proof application.
        out = run("open hrom_resignproofapply_htm returnData=\"{\\\"employee\\\":2002,\\\"bizbillid\\\":9301,"
            + "\\\"bizbillnumber\\\":\\\"htm_quitapply\\\"}\"", "op save");
        assertShown(out, "[htm] quit apply 9301 linked to proof apply 20000000000000000");
    }

    @Test
    void corporateSignChecksTheAttachmentThenSavesAndSignsOnce() {
        start("1003", "open hrom_proofapply type=\"intern\" certificateapplytype=\"0\"", "set upload true");
        // User 1003 lacks both the issuing company and the custom file, so the tip names both;
        // after switching to user 1001 and employee 2001, only the file is missing.
        assertShown(run("op corporate_sign_b"), "tip: 企业签署失败，“证明开具单位”、“自定义证明文件”不能为空，请先补充后重试。");
        run("user 1001 100", "set employee 2001");
        assertShown(run("op corporate_sign_b"), "tip: 企业签署失败，“自定义证明文件”不能为空，请先补充后重试。");
        run("upload attachmentpanel u1 a.pdf");
        // The toolbar item saves before it signs, and a later save does not sign again.
        List<String> out = run("item bar_corporatesign");
        assertShown(out, "success: save");
        assertShown(out, "success: corporate_sign_b");
        assertNotShown(run("op save"), "corporate_sign_b");
    }

    @Test
    void terminateEndsWorkflowAndTasksOrRefusesAFinishedBill() {
        // Terminating bill 8001 terminates task 9101 and abandons the workflow, leaving bill
        // status G, processing status 3 and the gray terminated label.
        List<String> out = start("1001", "edit hrom_proofapply 8001", "item bar_terminate", "show");
        assertShown(out, "[hrcs] task 9101 terminated: Quit Apply Terminated");
        assertShown(out, "[workflow] process of 8001 abandoned");
        assertShown(out, "success: 操作成功");
        assertShown(out, "billstatus = \"G\"");
        assertShown(out, "processingstatus = \"3\"");
        assertShown(out, "\"name\":{\"zh_CN\":\"已终止\"},\"foreColor\":\"#737373\"");
        // Bill 8002 is not in an allowed processing status, so terminate is refused with the
        // status rule.
        out = run("edit hrom_proofapply 8002", "op terminate");
        assertShown(out, "tip: 仅可操作办理状态为“申请中（不含暂存）”、“办理中”的数据。");
        assertShown(out, "operation terminate cancelled");
    }

    @Test
    void previewOpensThePrintedFileOrTellsThatNoTemplateIsFound() {
        // Bill 8004 has a template and opens the print URL, while bill 8001 gets the no-template
        // tip.
        assertShown(start("1001", "edit hrom_proofapply 8004", "item bar_preview"),
            "open url: http://localhost:8080/ierp/tempfile/print.do?");
        assertShown(run("edit hrom_proofapply 8001", "op preview"), "tip: 未找到打印模板");
    }

    @Test
    void mailedNoticeAsksForTheTrackingNumberThenSavesAndSends() {
        // For bill 8001 the notice first opens the modal receive-info dialog. OK returns the
        // tracking number, which is stored on the bill before send_e_notice succeeds; with the
        // number stored, the same item succeeds directly. Receive method 0 makes the notice item
        // run send_c_notice_b.
        assertShown(start("1001", "edit hrom_proofapply 8001", "item send_c_e_notice"), "show hrom_receive_info as Modal");
        List<String> out = run("set expresstrackingnum SF123", "click btnok");
        assertShown(out, "[hrom_receive_info] returns {\"expresstrackingnum\":\"SF123\"}");
        assertShown(out, "success: send_e_notice");
        assertShown(run("edit hrom_proofapply 8001", "show"), "expresstrackingnum = \"SF123\"");
        assertShown(run("item send_c_e_notice"), "success: send_e_notice");
        assertShown(run("set receivemethod \"0\"", "item kingdee_send_notice"), "success: send_c_notice_b");
    }

    @Test
    void noticeOfAnElectronicProofWaitsForTheCorporateSign() {
        // An electronic proof's notice is refused while the corporate sign has failed (8002) or is
        // still in progress (8003).
        assertShown(start("1001", "edit hrom_proofapply 8002", "item send_c_e_notice"), "tip: 企业签署失败，请重新发起签署后再发送电子证明");
        assertShown(run("edit hrom_proofapply 8003", "item send_c_e_notice"), "tip: 企业签署进行中，请稍后再试");
    }

    @Test
    void trackingNumberDialogReturnsTheNumberOnOk() {
        // Closing the dialog from the bill without OK returns nothing, so no tracking number is
        // set.
        List<String> out = start("1001", "open hrom_receive_info", "set expresstrackingnum SF9", "click btnok");
        assertShown(out, "returns {\"expresstrackingnum\":\"SF9\"}");
        assertShown(out, "[hrom_receive_info] closed");
        assertShown(start("1001", "edit hrom_proofapply 8001", "item send_c_e_notice", "close"), "[hrom_receive_info] closed");
        assertNotShown(run("show"), "expresstrackingnum =");
    }

    @Test
    void aSignedFileDownloadIsLoggedForTheCurrentEmployee() {
        // User 1001's download of s1 is followed by advconap1 being shown on reopening; user 1002
        // has no employee and gets only a tip.
        start("1001", "edit hrom_proofapply 8003", "upload signedfile s1 proof.pdf", "download signedfile s1");
        assertShown(run("user 1002 100", "download signedfile s1"), "tip: 当前用户没有关联HR员工");
        assertShown(run("edit hrom_proofapply 8003"), "advconap1 shown");
    }

    @Test
    void closingLeavesOutTheFieldsThePluginFillsFromTheEmployee() {
        // The unsaved-change list on close names employee but leaves out creatororg and
        // certificateapplytype.
        List<String> out = start("1001", "open hrom_proofapply", "set employee 2001", "close");
        assertShown(out, "closed with unsaved changes of [");
        assertShown(out, "employee");
        assertNotShown(out, "creatororg");
        assertNotShown(out, "certificateapplytype");
    }
}
