/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateEdit extends FieldEdit {
    private static String text(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public void setMinDate(Date date) {
        show("min date: " + text(date));
    }

    public void setMinDate(String date) {
        show("min date: " + date);
    }

    public void setMaxDate(Date date) {
        show("max date: " + text(date));
    }

    public void setMaxDate(String date) {
        show("max date: " + date);
    }
}
