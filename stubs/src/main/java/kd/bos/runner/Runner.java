/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.runner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.Client;
import kd.bos.mvc.FormView;
import kd.bos.mvc.ListView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * The start of the stand-in platform: plays a user on it from a script, one command a line
 * (see README). A command acts on the top window; "@KEY command" acts on the form shown in the
 * container KEY of the top window. What the client shows is printed as it comes. A data file is
 * read from the folder of the script, else from the classpath.
 */
public class Runner {
    private Path base = Path.of(".");

    public Runner() {
        DataStore.reset();
        SessionManager.reset();
        AttachmentServiceHelper.reset();
        Client.clear();
        RequestContext.get().setCurrUserId(0L);
        RequestContext.get().setOrgId(0L);
    }

    public static void main(String[] args) throws IOException {
        Client.setEcho(true);
        Runner runner = new Runner();
        boolean failed = false;
        for (String file : args) {
            runner.base = Path.of(file).toAbsolutePath().getParent();
            for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    runner.run(line.trim());
                } catch (RuntimeException e) {
                    failed = true;
                    System.out.println("! " + e);
                }
            }
        }
        System.exit(failed ? 1 : 0);
    }

    /** Runs one command; returns the lines the client showed meanwhile. */
    public List<String> run(String line) {
        int before = Client.lines().size();
        String[] words = words(line);
        FormView target = SessionManager.getCurrent().top();
        int at = 0;
        if (words[0].startsWith("@")) {
            target = embedded(target, words[0].substring(1));
            at = 1;
        }
        exec(target, words[at], Arrays.copyOfRange(words, at + 1, words.length), line);
        List<String> all = Client.lines();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    private static FormView embedded(FormView view, String key) {
        FormView found = view.getEmbedded().get(key);
        if (found != null) {
            return found;
        }
        for (FormView child : view.getEmbedded().values()) {
            found = embedded(child, key);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no form in " + key);
    }

    private void exec(FormView top, String cmd, String[] a, String line) {
        switch (cmd) {
            case "data":
                try {
                    Path file = base.resolve(a[0]);
                    String text = Files.exists(file) ? Files.readString(file) : DataStore.resource(a[0]);
                    if (text == null) {
                        throw new IllegalArgumentException("no data file " + a[0]);
                    }
                    DataStore.loadJson(text);
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(a[0]));
                if (a.length > 1) {
                    RequestContext.get().setOrgId(Long.parseLong(a[1]));
                }
                break;
            case "open":
            case "edit":
            case "copy":
            case "list":
                openForm(cmd, a);
                break;
            case "select":
                list(top).select(new ArrayList<>(Arrays.asList((Object[]) Arrays.stream(a).map(Long::valueOf).toArray(Long[]::new))));
                break;
            case "new":
                list(top).showBill(null);
                break;
            case "row":
                list(top).showBill(Long.valueOf(a[0]));
                break;
            case "set":
                Object newValue = value(line.substring(line.indexOf(a[0]) + a[0].length()).trim());
                String[] field = a[0].split("#");
                if (field.length > 1) {
                    top.getModel().setValue(field[0], newValue, Integer.parseInt(field[1]));
                } else {
                    top.getModel().setValue(a[0], newValue);
                }
                break;
            case "click":
                top.click(a[0]);
                break;
            case "item":
                top.itemClick(a[0]);
                break;
            case "op":
                OperateOption option = OperateOption.create();
                params(a, 1).forEach((k, v) -> option.setVariableValue(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
                top.invokeOperation(a[0], option);
                break;
            case "tab":
                tab(top, a[0]).activeTab(a[0]);
                break;
            case "f7":
                top.f7(a[0]);
                break;
            case "upload":
                ((AttachmentPanel) top.getControl(a[0])).upload(a[1], a[2]);
                break;
            case "download":
                AttachmentPanel panel = top.getControl(a[0]);
                List<Map<String, Object>> attachments = panel.getAttachmentData();
                attachments.addAll(AttachmentServiceHelper.getAttachments(top.getEntityId(),
                    top.getModel().getDataEntity().getPkValue(), a[0], false));
                panel.download(attachments.stream().filter(m -> a[1].equals(String.valueOf(m.get("uid"))))
                    .findFirst().orElseThrow());
                break;
            case "confirm":
                FormView owner = top.confirmOwner();
                if (owner == null) {
                    throw new IllegalStateException("no confirm box is open");
                }
                owner.answerConfirm("yes".equals(a[0]));
                break;
            case "return":
                top.returnDataToParent(value(line.substring(line.indexOf("return") + 6).trim()));
                top.close();
                break;
            case "close":
                top.close();
                break;
            case "notify":
                try {
                    IWorkflowPlugin plugin = (IWorkflowPlugin) Class.forName(a[0]).getDeclaredConstructor().newInstance();
                    plugin.notify(() -> a[1]);
                    Client.add("[workflow] " + a[0].substring(a[0].lastIndexOf('.') + 1) + " notified for " + a[1]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
                break;
            case "show":
                top.print();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
    }

    private void openForm(String cmd, String[] a) {
        String kind = FormView.kind(a[0]);
        FormShowParameter p;
        int paramsFrom = 1;
        if ("list".equals(cmd)) {
            ListShowParameter lp = new ListShowParameter();
            if ("list".equals(kind)) {
                lp.setFormId(a[0]);
            } else {
                lp.setBillFormId(a[0]);
            }
            p = lp;
        } else if ("edit".equals(cmd) || "copy".equals(cmd) || "bill".equals(kind) || "base".equals(kind)) {
            BillShowParameter bp = new BillShowParameter();
            if (!"open".equals(cmd)) {
                bp.setPkId(Long.valueOf(a[1]));
                bp.setStatus("edit".equals(cmd) ? OperationStatus.VIEW : OperationStatus.ADDNEW);
                paramsFrom = 2;
            }
            p = bp;
            p.setFormId(a[0]);
        } else {
            p = new FormShowParameter();
            p.setFormId(a[0]);
        }
        p.setCustomParams(params(a, paramsFrom));
        Client.add("[runner] " + cmd + " " + a[0]);
        int below = SessionManager.getCurrent().windows().size();
        FormView view = FormView.open(p.copyThroughJson(), null);
        if (view != null) {
            SessionManager.getCurrent().windows().add(below, view);
        }
    }

    /** The words of a line; a space inside a JSON value ("...", {...} or [...]) does not end a word. */
    private static String[] words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : line.trim().toCharArray()) {
            if (quoted) {
                quoted = escaped || c != '"';
                escaped = !escaped && c == '\\';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (Character.isWhitespace(c) && depth <= 0) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
                continue;
            }
            word.append(c);
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words.toArray(new String[0]);
    }

    private static Map<String, Object> params(String[] a, int from) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = from; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq < 1) {
                throw new IllegalArgumentException("argument " + a[i] + " is not KEY=VALUE");
            }
            params.put(a[i].substring(0, eq), value(a[i].substring(eq + 1)));
        }
        return params;
    }

    /** A JSON value (number, true, "text", {...}, null); anything else is taken as text. */
    private static Object value(String text) {
        try {
            Object v = JSON.parse(text);
            return v == null && !"null".equals(text) ? text : v;
        } catch (RuntimeException e) {
            return text;
        }
    }

    private static ListView list(FormView view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (FormView child : view.getEmbedded().values()) {
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }
        throw new IllegalStateException("no list is open");
    }

    @SuppressWarnings("unchecked")
    private static Tab tab(FormView view, String key) {
        Tab first = null;
        for (String k : view.getControlKeys()) {
            Control c = view.getControl(k);
            if (c instanceof Tab) {
                List<String> tabs = (List<String>) c.getMeta().get("tabs");
                if (tabs != null && tabs.contains(key)) {
                    return (Tab) c;
                }
                first = first == null ? (Tab) c : first;
            }
        }
        if (first == null) {
            throw new IllegalStateException("no tab on " + view.label());
        }
        return first;
    }
}
