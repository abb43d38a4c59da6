/*
 * Drives the proof template plan form to show how a print template is created, opened, copied and
 * deleted together with its plan. NEW_PLAN fills a plan's number, localized name, issuing form and
 * proof type. Clicking the next-step button then stores a bos_print_meta record and opens the
 * print designer on it; designerTplId recovers that record's id from the output. The tests read
 * the record through DataStore and read its JSON data column through data. Each run continues from
 * the form state the earlier calls left.
 */
package kd.hros.hrom.formplugin.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hros.hrom.formplugin.RunnerTestBase;

class ProofTemplatePlanTest extends RunnerTestBase {

    /**
     * Script for a new plan that is ready for the next step; the name is JSON with zh_CN and en_US
     * texts, which the copy test later expects as two localized rows of the template.
     */
    private static final String[] NEW_PLAN = {"data data/employee.json", "data data/print.json", "user 1001 100",
        "open hrom_prooftemplateplan", "set number T01", "set name {\"zh_CN\":\"在职证明模板\",\"en_US\":\"Active proof\"}",
        "set issuingform ,0,", "set prooftype 2411655091384846336"};

    /** The template id the designer was last opened with. */
    private static String designerTplId(List<String> out) {
        String id = null;
        for (String line : out) {
            Matcher m = Pattern.compile("show ide_printdesigner .* id=\"(\\d+)\"").matcher(line);
            // A line without a designer show leaves id unchanged, so the result is the id from the
            // last matching line in out.
            id = m.find() ? m.group(1) : id;
        }
        // Fails with the whole output as the message when no line opened the designer.
        assertNotNull(id, () -> String.join("\n", out));
        return id;
    }

    private static JSONObject data(String tplId) {
        // The template layout is stored as a JSON string in the data field; parsing it lets the
        // tests read paper and pages.
        return JSON.parseObject(DataStore.load("bos_print_meta", tplId).getString("data"));
    }

    @Test
    void nextStepCreatesTheTemplateInTheDesignerAndSaveKeepsIt() {
        List<String> out = run(NEW_PLAN);
        out = run("click downbuttonap");
        assertShown(out, "show ide_printdesigner as InContainer in templatelap");
        assertShown(out, "upbuttonap shown");
        String id = designerTplId(out);
        DynamicObject tpl = DataStore.load("bos_print_meta", id);
        assertEquals("proofprint_T01", tpl.getString("number"));
        assertEquals("hrom_proofapply", tpl.getString("entityid"));
        assertEquals("A4", data(id).getJSONObject("paper").getString("paperType"));
        // A new template starts with a single empty page.
        assertEquals("[[]]", data(id).getString("pages"));
        out = run("click btnsave", "show");
        assertShown(out, "[ide_printdesigner] printdesigner getPrintData");
        assertShown(out, "success: save");
        assertShown(out, "createorg = 100 HQ");
        assertShown(out, "print_template = " + id + " proofprint_T01");
        // Once the plan is saved, closing asks for no confirmation and the template stays stored.
        assertNotShown(run("close"), "confirm:");
        assertNotNull(DataStore.load("bos_print_meta", id));
    }

    @Test
    void saveWithoutTemplateIsRefusedAndTheTemplateTabNeedsCompleteData() {
        List<String> out = run("data data/print.json", "user 1001 100", "open hrom_prooftemplateplan",
            "set number T01", "tab templatetab", "click btnsave");
        assertNotShown(out, "ide_printdesigner");
        assertShown(out, "tip: 请维护打印模板。");
        assertShown(out, "click btnsave cancelled");
        // Even with name, issuing form and proof type 6901 filled in, the next step is refused
        // because that proof type yields no bill type, so the designer never opens.
        out = run("set name 其他", "set issuingform ,0,", "set prooftype 6901", "click downbuttonap");
        assertShown(out, "tip: 无法获取证明类型关联的单据类型");
        assertNotShown(out, "ide_printdesigner");
    }

    @Test
    void closingUnsavedAsksAndThenDeletesTheCreatedTemplate() {
        run(NEW_PLAN);
        String id = designerTplId(run("click downbuttonap"));
        // The same filter counts the bos_manageprinttpl rows linked to the template before and
        // after the confirmed close.
        List<QFilter> managed = List.of(new QFilter("printtplid", "=", id));
        // Answering no keeps the form open, so the template and its single management row remain.
        List<String> out = run("close", "confirm no");
        assertShown(out, "OKCancel [返回编辑, 直接退出]");
        assertShown(out, "close cancelled");
        assertNotNull(DataStore.load("bos_print_meta", id));
        assertEquals(1, DataStore.query("bos_manageprinttpl", managed).size());
        // Answering yes closes the form and deletes both the template and its management row.
        out = run("close", "confirm yes");
        assertShown(out, "[hrom_prooftemplateplan] closed");
        assertNull(DataStore.load("bos_print_meta", id));
        assertEquals(0, DataStore.query("bos_manageprinttpl", managed).size());
    }

    @Test
    void copyModeCopiesTheSourceTemplateWithItsLocalizedRowsBeforeTheSave() {
        run(NEW_PLAN);
        String source = designerTplId(run("click downbuttonap"));
        run("click btnsave", "close");
        Object planId = DataStore.query("hrom_prooftemplateplan", List.of(new QFilter("number", "=", "T01")))
            .get(0).getPkValue();
        // The saved plan is opened with iscopy=true; saving it as T02 logs TPL_COPY and stores a
        // new template whose stplid points back at the source, while plan planId still references
        // the source template.
        List<String> out = run("copy hrom_prooftemplateplan " + planId + " iscopy=true", "set number T02", "click btnsave", "show");
        assertShown(out, "print log TPL_COPY: T02");
        assertShown(out, "success: save");
        assertShown(out, "name = {\"zh_CN\":\"在职证明模板\"}");
        DynamicObject copy = DataStore.query("bos_print_meta", List.of(new QFilter("number", "=", "T02"))).get(0);
        assertNotEquals(source, copy.getPkValue());
        assertEquals(source, copy.getString("stplid"));
        assertEquals(source, DataStore.load("hrom_prooftemplateplan", planId).getString("print_template.id"));
        // Reads the copied template's localized rows straight from t_svc_printmeta_l, ordered by
        // locale, to prove that both languages were copied.
        List<String> langs = DB.query(DBRoute.basedata, "select flocaleid from t_svc_printmeta_l where fid = ? order by flocaleid",
            new SqlParameter[] {new SqlParameter("fid", Types.VARCHAR, copy.getPkValue())}, rs -> {
                List<String> l = new ArrayList<>();
                while (rs.next()) {
                    l.add(rs.getString(1));
                }
                return l;
            });
        assertEquals(List.of("en_US", "zh_CN"), langs);
    }

    @Test
    void copyOfAnotherEntitysTemplateKeepsPagesOnlyBetweenBillAndBaseModels() {
        run("data data/print.json", "user 1001 100");
        // Plans 6201 and 6202 come from print.json; the copy made from 6201 records 7201 as stplId
        // and keeps a title on its page, while the copy made from 6202 starts with one empty page.
        String fromBase = designerTplId(run("copy hrom_prooftemplateplan 6201 iscopy=true", "click downbuttonap"));
        String fromDynamic = designerTplId(run("copy hrom_prooftemplateplan 6202 iscopy=true", "click downbuttonap"));
        assertEquals("7201", data(fromBase).getString("stplId"));
        assertEquals("[[\"title\"]]", data(fromBase).getString("pages"));
        assertEquals("[[]]", data(fromDynamic).getString("pages"));
    }

    @Test
    void aFailedCopyDoesNotSaveThePlanOnTheSourceTemplate() {
        // Proof type 6901 makes the copy fail with the bill-type tip; the save is cancelled, and
        // the plan never shows source template 7201.
        List<String> out = run("data data/print.json", "user 1001 100", "copy hrom_prooftemplateplan 6201 iscopy=true",
            "set number T09", "set prooftype 6901", "click btnsave", "show");
        assertShown(out, "tip: 无法获取证明类型关联的单据类型");
        assertShown(out, "click btnsave cancelled");
        assertNotShown(out, "print_template = 7201");
    }

    @Test
    void existingTemplateOpensInTheDesignerAndAPresetPlanIsReadOnly() {
        List<String> out = run("data data/print.json", "user 1001 100", "edit hrom_prooftemplateplan 6101",
            "tab templatetab");
        // Preset plan 6101 opens in view status with its stored template loaded into the designer.
        assertShown(out, "show ide_printdesigner as InContainer in templatelap params {tplType=\"PrintTpl\", id=\"2411658462133436416\"}");
        assertShown(out, "bill status VIEW");
        // The previous-step button goes back to the basic data tab and shows the next-step button
        // again.
        out = run("click upbuttonap");
        assertShown(out, "tab: basicdatatab");
        assertShown(out, "downbuttonap shown");
    }
}
