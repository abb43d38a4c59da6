/*
 * Checks how the PC proof application bill opens and reacts to edits. Covered are the personal
 * card sub-form it embeds, the panels and issuing form options it shows for each source, show way
 * and status, the colors of its three header status labels, field cascades, and picker filters.
 * Each test loads employee.json and proof-bill.json as a given user in org 100 through start. It
 * then opens bill 8001, bill 8002 or a new bill and matches lines in the output, with later run
 * calls acting on the form left open.
 */
package kd.hros.hrom.formplugin.proof;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hros.hrom.formplugin.RunnerTestBase;

/** The PC bill on opening with its personal card and status labels, and its edits. */
class ProofApplyBillTest extends RunnerTestBase {

    /**
     * Fixtures and login come before the commands, so every test starts from the same data and
     * only the user id varies.
     */
    private List<String> start(String user, String... commands) {
        run("data data/employee.json", "data data/proof-bill.json", "user " + user + " 100");
        return run(commands);
    }

    @Test
    void aBillInProcessingOpensEditableWithCardTemplateAndLogPanels() {
        List<String> out = start("1001", "edit hrom_proofapply 8001");
        // A bill in processing embeds the _inh card in flexpanelap1 and shows both issuing form
        // options and the advconap panel, but no split container.
        assertShown(out, "show hrom_personalcard_inh as InContainer in flexpanelap1");
        assertShown(out, "issuingform options: 0 shown, 1 shown");
        assertShown(out, "templatedescription text: 请核对在职信息");
        assertShown(out, "advconap shown");
        assertShown(out, "advconap1 hidden");
        assertShown(out, "status EDIT");
        assertNotShown(out, "splitcontainerap");
    }

    @Test
    void openingRulesFollowSourceShowwayAndStatus() {
        // With SOURCE WF and showway hstc, the split container's right panel is reported both
        // hidden and expanded, and flexpanelap gets 10px margins. Issuing form option 1 and the
        // tips are hidden, and the bill does not open in EDIT status.
        List<String> out = start("1001", "edit hrom_proofapply 8002 SOURCE=\"WF\" showway=\"hstc\"");
        assertShown(out, "splitcontainerap panel right hidden");
        assertShown(out, "flexpanelap metadata: {\"s\":{\"m\":{\"r\":\"10px\",\"t\":\"10px\",\"l\":\"10px\"}}}");
        assertShown(out, "splitcontainerap panel right expanded");
        assertShown(out, "issuingform options: 1 hidden");
        assertShown(out, "flextips hidden");
        assertNotShown(out, "status EDIT");
        // A new bill embeds the plain hrom_personalcard instead of the _inh card and hides both
        // log panels.
        out = run("open hrom_proofapply type=\"active\" certificateapplytype=\"0\"");
        assertShown(out, "show hrom_personalcard as InContainer");
        assertShown(out, "advconap,advconap1 hidden");
    }

    @Test
    void personalCardShowsTheEmployeeAndHidesWhatIsEmpty() {
        List<String> out = start("1001", "edit hrom_proofapply 8001");
        assertShown(out, "[hrom_personalcard_inh] name text: 张三");
        assertShown(out, "[hrom_personalcard_inh] position text: 开发工程师");
        // Bill 8001's employee has a position but no job, so the job label is hidden together with
        // its vector and divider, and the default avatar image is shown. Bill 8002 is the reverse:
        // job shown, position, workplace and company groups hidden, and its own image shown.
        assertShown(out, "[hrom_personalcard_inh] job,jobvector,vertical3 hidden");
        assertShown(out, "[hrom_personalcard_inh] workplace text: 深圳");
        assertShown(out, "avatar image: http://localhost:8080/ierp/images/pc/emotion/default_person_82_82.png");
        out = run("edit hrom_proofapply 8002");
        assertShown(out, "[hrom_personalcard_inh] job text: 实习生");
        assertShown(out, "[hrom_personalcard_inh] position,positionvector,vertical2 hidden");
        assertShown(out, "[hrom_personalcard_inh] workplacevector,vertical4 hidden");
        assertShown(out, "[hrom_personalcard_inh] companyvector,vertical hidden");
        assertShown(out, "avatar image: http://localhost:8080/ierp/img/e002.png");
    }

    @Test
    void headerLabelsShowTheThreeStatusesByCode() {
        List<String> out = start("1001", "edit hrom_proofapply 8001");
        // Each label is rebuilt through its metadata with a name and colors: in processing is
        // blue, enterprise signed is green with a border, and awaiting notice is blue.
        assertShown(out, "processingstatuslbl metadata: {\"id\":\"processingstatuslbl\",\"key\":\"processingstatuslbl\",\"name\":{\"zh_CN\":\"办理中\"},\"foreColor\":\"#2068ED\"");
        assertShown(out, "\"name\":{\"zh_CN\":\"企业已签署\"},\"foreColor\":\"#1DB363\",\"backColor\":\"#EDFFF3\",\"style\":{\"border\":{\"top\":\"1px_solid_#1DB363\"");
        assertShown(out, "\"name\":{\"zh_CN\":\"待通知\"},\"foreColor\":\"#2068ED\"");
        out = run("edit hrom_proofapply 8002");
        assertShown(out, "\"name\":{\"zh_CN\":\"已办理\"},\"foreColor\":\"#1DB363\"");
        assertShown(out, "\"name\":{\"zh_CN\":\"企业签署失败\"},\"foreColor\":\"#F0262D\"");
        assertShown(out, "noticeclaimstatuslbl hidden");
        // A new bill shows the applying status and hides the enterprise sign label.
        out = run("open hrom_proofapply");
        assertShown(out, "\"name\":{\"zh_CN\":\"申请中\"}");
        assertShown(out, "enterprisesignstatuslbl hidden");
    }

    @Test
    void changingASetProofTypeAsksThenRefillsOrRestores() {
        start("1001", "open hrom_proofapply type=\"active\" certificateapplytype=\"0\"");
        // Changing a proof type that is already set asks a yes/no question. Answering no restores
        // 2411655091384846336. Answering yes resets the client, refills bill type, template and
        // employee, and leaves certificateapplytype empty.
        assertShown(run("set prooftype 2411655780907449344"), "confirm: 证明类型切换，将清除证明申请信息，是否确认切换？ YesNo");
        run("confirm no");
        assertShown(run("show"), "prooftype = 2411655091384846336");
        run("set prooftype 2411655780907449344");
        List<String> out = run("confirm yes", "show");
        assertShown(out, "client action reset null");
        assertShown(out, "billtype = 2411653724566006784");
        assertShown(out, "prooftemplate = 6003 INTERN");
        assertShown(out, "employee = 2001");
        assertNotShown(out, "certificateapplytype =");
    }

    @Test
    void fieldCascadesOfDatesIssuingFormReceiveMethodEmployeeAndTemplate() {
        start("1001", "open hrom_proofapply type=\"intern\" certificateapplytype=\"0\"", "set internshipenddate \"2024-08-01\"");
        // Setting the start date makes it the minimum date of the end date field.
        assertShown(run("set internshipstartdate \"2024-07-01\""), "internshipenddate min date: 2024-07-01 00:00:00");
        // Issuing form 1 switches the receive method to 0; receive method 1 then fills the
        // recipient's name, phone and address.
        run("set issuingform \"1\"");
        assertShown(run("show"), "receivemethod = \"0\"");
        List<String> out = run("set receivemethod \"1\"", "show");
        assertShown(out, "recipientname = \"张三\"");
        assertShown(out, "recipientphone = \"13800000000\"");
        assertShown(out, "recipientaddress = \"深圳市南山区科技园1号\"");
        assertNotShown(out, "internshipenddate");
        run("set upload true", "upload attachmentpanel u1 a.pdf");
        // Choosing another template removes the uploaded attachment u1 and resets upload to false.
        out = run("set prooftemplate 6001", "show");
        assertShown(out, "attachmentpanel attachment removed: u1");
        assertShown(out, "upload = false");
        // Choosing another employee rebuilds the card, refills the hire date and clears the
        // position.
        out = run("set employee 2002", "show");
        assertShown(out, "show hrom_personalcard as InContainer");
        assertShown(out, "hiredate = 2024-07-01");
        assertNotShown(out, "position =");
    }

    @Test
    void pickersAreLimitedByAdminOrgBillTypeAndAssignment() {
        start("1001", "open hrom_proofapply type=\"active\" certificateapplytype=\"0\" billtypeid=2411651783374446592");
        // The proof type picker is limited to three ids and to the bill type passed as billtypeid;
        // the template picker is limited to 6001.
        assertShown(run("f7 prooftype"), "filters [id in [2411655091384846336, 2411655432545337344, 2411655780907449344], billtype.id = 2411651783374446592]");
        assertShown(run("f7 prooftemplate"), "filters [id in [6001]]");
        assertShown(run("f7 receivelocation"), "row 7001 LOC1");
        assertShown(run("f7 employee"), "filters [hrpi_assignment.assignmentstatus = 1]");
        // User 1002's template picker is cancelled, and the proof type picker gets no filters.
        run("user 1002", "open hrom_proofapply");
        assertShown(run("f7 prooftemplate"), "f7 prooftemplate cancelled");
        assertShown(run("f7 prooftype"), "f7 prooftype filters []");
    }
}
