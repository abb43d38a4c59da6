/*
 * Checks that printing a proof application writes only one contract row, chosen by priority, into
 * the hrpi_contractinfo section of the generated text file, while the other data sources keep
 * every row they loaded. Both tests load the employee.json and print.json fixtures through run and
 * then read the produced file. One test finds the file through the preview URL; the other calls
 * the print service directly with template 7101 and bills 9001 and 9002.
 */
package kd.hros.hrom.formplugin.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.hros.hrom.formplugin.RunnerTestBase;

class ProofApplyContractInfoPrintTest extends RunnerTestBase {

    @Test
    void previewPrintsOnlyTheContractPickedByPriority() throws IOException {
        List<String> out = run("data data/employee.json", "data data/print.json", "user 1001 100",
            "edit hrom_proofapply 9001", "op preview");
        String url = out.stream().filter(l -> l.contains("open url:")).findFirst().orElseThrow();
        // The file path is everything after "print.do?" in the opened URL; 9 is the length of that
        // marker, so the substring starts just after it.
        String text = Files.readString(Path.of(url.substring(url.indexOf("print.do?") + 9)));
        String contracts = text.substring(text.indexOf("[hrpi_contractinfo]"));
        // Splitting on "\nid=" gives one more piece than there are rows starting with id=, so
        // subtracting one counts the contract rows from the section header to the end of the file.
        assertEquals(1, contracts.split("\nid=").length - 1, text);
        assertTrue(contracts.contains("id=3401,"), text);
    }

    @Test
    void oneContractRowAndOtherDataSourcesStayAsLoaded() throws IOException {
        run("data data/employee.json", "data data/print.json");
        PrintTask task = new PrintTask();
        task.setTplId("7101");
        task.setPkIds(List.of(9001L, 9002L));
        PrintWork work = new PrintWork();
        work.getTaskList().add(task);
        String text = Files.readString(Path.of(BosPrintServiceHelper.execPrint(work).getAttachDetail().get(0).getFilePath()));
        // Both bills print into one file; the header line of bill 9002 splits it, so the contract
        // checks apply to bill 9001 alone.
        String first = text.substring(0, text.indexOf("== h7_print 9002"));
        String second = text.substring(text.indexOf("== h7_print 9002"));
        // The section ends at the next data source header, so ids listed under hrpi_percontact are
        // not counted as contracts.
        String contracts = first.substring(first.indexOf("[hrpi_contractinfo]"), first.indexOf("[hrpi_percontact]"));
        assertTrue(contracts.contains("id=3401,") && !contracts.contains("id=3402,") && !contracts.contains("id=3403,"), text);
        // contact 3403 shares a contract's id: only the data source's name keeps both contacts
        assertTrue(first.contains("id=3201,") && first.contains("id=3403, employee=2001, phone="), text);
        assertTrue(second.contains("id=3404,"), text);
    }
}
