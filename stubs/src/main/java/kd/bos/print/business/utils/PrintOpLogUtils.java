/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.utils;

import kd.bos.form.IFormView;
import kd.bos.mvc.Client;

/** The print operation log: one line for the client output, of the view's form when there is one. */
public final class PrintOpLogUtils {
    private PrintOpLogUtils() {
    }

    public static void addLog(IFormView view, String number, PrintOpLogMsgEnum msg) {
        if (view == null) {
            Client.add("[print] print log " + msg + ": " + number);
        } else {
            Client.show(view, "print log " + msg + ": " + number);
        }
    }
}
