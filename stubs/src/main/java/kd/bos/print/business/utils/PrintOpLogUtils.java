/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.utils;

import kd.bos.form.IFormView;
import kd.bos.mvc.Client;

public final class PrintOpLogUtils {
    private PrintOpLogUtils() {
    }

    public static void addLog(IFormView view, String number, PrintOpLogMsgEnum msg) {
        Client.show(view, "print log " + msg + ": " + number);
    }
}
