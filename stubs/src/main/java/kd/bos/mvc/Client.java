/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

/** What the client would show the user, one line each; the runner prints it as it comes. */
public final class Client {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean echo;

    private Client() {
    }

    public static void setEcho(boolean value) {
        echo = value;
    }

    public static void show(IFormView view, String text) {
        add("[" + (view instanceof FormView ? ((FormView) view).label() : "?") + "] " + text);
    }

    public static synchronized void add(String line) {
        LINES.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
