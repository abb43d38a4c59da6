/*
 * Tests that drive the proof application list through the runner on data/proof-lists.json as user
 * 1001. Each command's client output is checked for the expected lines. The tests cover the
 * billtypeid filter and the params passed on to new bills, the toolbar operations, and the
 * electronic collection notice. For the notice, a confirm form lists bills that fail; a notice
 * form then collects missing tracking numbers before sending.
 */
package kd.hros.hrom.formplugin.list;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.Client;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.hros.hrom.formplugin.RunnerTestBase;

/** Proof application list, tracking number form, notice confirm form. */
class ProofApplyListTest extends RunnerTestBase {
    /**
     * Expected failure line for bill P003 in the confirm form; the single-bill test drops its "1.
     * " prefix with substring(3).
     */
    private static final String NOT_SIGNED = "1. P003: 企业签署未完成，不能发送电子证明领取通知";
    private static final String SENT = "success: 发送领取通知成功。";

    /**
     * Loads the list data, logs in user 1001 and opens the proof application list with the given
     * params.
     */
    private List<String> list(String params) {
        return run("data data/proof-lists.json", "user 1001 100", "list hrom_proofapply " + params);
    }

    @Test
    void listFiltersByBillTypeIdAndPassesItsParamsToBills() {
        // Row 8001 is of the active bill type and 8002 is not, so the filter on
        // prooftype.billtype.id shows only 8001; "new" then opens a bill carrying the list's own
        // params.
        List<String> out = list("keyName=\"apply\" billtypeid=\"2411651783374446592\"");
        assertShown(out, "filter [prooftype.billtype.id = 2411651783374446592] columns [billstatus]");
        assertShown(out, "row 8001");
        assertNotShown(out, "row 8002");
        assertShown(run("new"), "show hrom_proofapply as MainNewTabPage params {keyName=\"apply\", billtypeid=\"2411651783374446592\"}");
    }

    @Test
    void blankBillTypeIdAddsNoFilterAndTheAllEntryKeepsTheStatusColumn() {
        // A blank billtypeid adds no filter at all, and keyName "all" keeps processingstatus
        // beside billstatus in the columns.
        assertShown(list("keyName=\"all\" billtypeid=\"\""), "filter [] columns [billstatus, processingstatus]");
    }

    /**
     * A bill type number filter already on the list is joined by or with the billtypeid filter:
     * 8001 and 8002 pass the widened filter and 8003 does not.
     */
    @Test
    void billTypeIdWidensAnExistingBillTypeNumberFilter() {
        run("data data/proof-lists.json");
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId("hrom_proofapply");
        lp.getListFilterParameter().getQFilters().add(new QFilter("prooftype.billtype.number", "=", "hrom_proofapply_active"));
        lp.setCustomParam("billtypeid", "2411653724566006784");
        // Opens the list with no parent view; Client.lines returns what the client was shown.
        FormView.open(lp, null);
        List<String> out = Client.lines();
        assertShown(out, "filter [(prooftype.billtype.number = hrom_proofapply_active or prooftype.billtype.id = 2411653724566006784)]");
        assertShown(out, "row 8002");
        assertShown(out, "row 8001");
        assertNotShown(out, "row 8003");
    }

    @Test
    void operationsAreFollowedByTipsRefreshOrClose() {
        list("");
        run("select 8001");
        // Print and template download on a bill without files end in tips, confirm_process
        // refreshes the list, and tblclose closes it; within the issuance form, "@alllist op
        // tblclose" closes the enclosing form.
        assertShown(run("op print_p_doc_b"), "tip: 未找到可打印的附件文件");
        assertShown(run("op d_proof_template_b"), "tip: 未找到可下载的证明模板文件");
        assertShown(run("op confirm_process_b"), "[list hrom_proofapply] row 8001");
        assertShown(run("op tblclose"), "[list hrom_proofapply] closed");
        assertShown(run("open hrom_proofissuance", "@alllist op tblclose"), "[hrom_proofissuance] closed");
    }

    @Test
    void noticeFormListsMailedBillsWithoutNumberAndSavesTheFilledOnes() {
        list("");
        run("select 8001 8002 8004");
        // Three bills are selected and two lack a tracking number; after the first row's number is
        // filled, OK returns all three ids, and reopening shows one still unfilled.
        List<String> out = run("op send_c_e_notice_b");
        assertShown(out, "[hrom_send_c_e_notice] selected text: 3");
        assertShown(out, "[hrom_send_c_e_notice] notfilled text: 2");
        out = run("set expresstrackingnum#0 SF001", "click btnok");
        assertShown(out, "[hrom_send_c_e_notice] returns [8001,8002,8004]");
        assertShown(out, SENT);
        assertShown(run("op send_c_e_notice_b"), "notfilled text: 1");
    }

    @Test
    void confirmFormListsFailuresAndOpensTheNoticeFormWhileANumberIsMissing() {
        list("");
        run("select 8001 8003 8005");
        // 8003 fails because company signing is unfinished, so the confirm form lists it; OK
        // returns only 8001 and 8005, with isSuccess false, and opens the notice form for the bill
        // still lacking a number.
        List<String> out = run("op send_c_e_notice_b", "show");
        assertShown(out, "[hrom_notice_op_confirm] ftitle text: 有警告消息需要您确认，是否继续？");
        assertShown(out, "content = \"" + NOT_SIGNED + "\\n\"");
        out = run("click btnok");
        assertShown(out, "returns {\"ids\":[8001,8005],\"isSuccess\":false}");
        assertShown(out, "notfilled text: 1");
    }

    @Test
    void confirmFormSendsAtOnceWhenNoNumberIsMissingAndNoPassNoForm() {
        list("");
        run("select 8003 8005");
        // With no number missing, OK sends at once and no notice form shows; when the only
        // selected bill fails, an error is shown and no form opens.
        List<String> out = run("op send_c_e_notice_b", "click btnok");
        assertShown(out, "isSuccess\":true}");
        assertShown(out, SENT);
        assertNotShown(out, "show hrom_send_c_e_notice");
        out = run("select 8003", "op send_c_e_notice_b");
        assertShown(out, "error: " + NOT_SIGNED.substring(3));
        assertNotShown(out, "show hrom_");
    }

    @Test
    void confirmFormReducesJsonMessagesAndCutsAMarkedUpOne() {
        // Each errorMsg item is either JSON, from which msg is taken, or plain text, and each ends
        // in a newline; a marked-up string has its br tags turned into newlines and its other tags
        // dropped, with no trailing newline.
        List<String> out = run("open hrom_notice_op_confirm title=\"T\" ids=[] errorMsg=[\"{\\\"msgcode\\\":\\\"E1\\\",\\\"msg\\\":\\\"M1\\\"}\",\"M2\"]", "show");
        assertShown(out, "content = \"M1\\nM2\\n\"");
        out = run("open hrom_notice_op_confirm errorMsg=\"<div>L1<br/>L2<br/></div>\"", "show");
        assertShown(out, "content = \"L1\\nL2\"");
    }
}
