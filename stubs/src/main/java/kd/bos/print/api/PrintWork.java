/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

/** One print run: its tasks, the language of the printed texts and the export type. */
public class PrintWork {
    private String printLang;
    private String expType;
    private List<PrintTask> taskList = new ArrayList<>();

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }
}
