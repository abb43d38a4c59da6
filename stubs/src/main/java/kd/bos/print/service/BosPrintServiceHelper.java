/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.service.PrtAttach;

/**
 * Prints records with a bos_print_meta template as a plain text file. The template's data JSON
 * lists its data sources in "refDs": {"dsName": ENTITY, "main": true} prints the record of the
 * printed pk, {"dsName": ENTITY, "link": FIELD} the records of ENTITY whose FIELD equals the
 * printed record's FIELD. Without "refDs" the template's entity is its one main data source. The
 * print plug-ins named in "plugins" see each data source's rows after they are loaded.
 */
public final class BosPrintServiceHelper {
    private BosPrintServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static PrtAttach execPrint(PrintWork work) {
        StringBuilder text = new StringBuilder();
        String fileName = "print.txt";
        for (PrintTask task : work.getTaskList()) {
            DynamicObject tpl = DataStore.load("bos_print_meta", task.getTplId());
            if (tpl == null) {
                throw new KDBizException("The print template " + task.getTplId() + " does not exist.");
            }
            fileName = tpl.getString("number") + ".txt";
            Map<String, Object> data = JSON.parseObject(tpl.getString("data"), LinkedHashMap.class);
            String entityId = tpl.getString("entityid");
            List<Map<String, Object>> dataSources = data.get("refDs") instanceof List
                ? (List<Map<String, Object>>) data.get("refDs") : List.of(Map.of("dsName", entityId, "main", true));
            List<AbstractPrintPlugin> plugins = plugins((List<String>) data.get("plugins"));
            for (Object pk : task.getPkIds()) {
                DynamicObject record = DataStore.load(entityId, pk);
                text.append("== ").append(tpl.getString("number")).append(' ').append(pk).append('\n');
                for (Map<String, Object> ds : dataSources) {
                    String dsName = (String) ds.get("dsName");
                    List<DataRowSet> rows = new ArrayList<>();
                    for (DynamicObject row : load(dsName, ds, pk, record)) {
                        rows.add(new DataRowSet(values(row, work.getPrintLang())));
                    }
                    AfterLoadDataEvent evt = new AfterLoadDataEvent(new PrtDataSource(dsName), rows);
                    plugins.forEach(p -> p.afterLoadData(evt));
                    text.append('[').append(dsName).append("]\n");
                    rows.forEach(r -> text.append(line(r)).append('\n'));
                }
            }
        }
        try {
            Path file = Files.createTempDirectory("print").resolve(fileName);
            Files.writeString(file, text, StandardCharsets.UTF_8);
            PrtAttach attach = new PrtAttach();
            attach.getAttachDetail().add(new PrtAttach.AttachDetail(file.toString(), fileName, "txt"));
            return attach;
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static List<AbstractPrintPlugin> plugins(List<String> names) {
        List<AbstractPrintPlugin> plugins = new ArrayList<>();
        for (String name : names == null ? List.<String>of() : names) {
            try {
                plugins.add((AbstractPrintPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("print plug-in " + name, e);
            }
        }
        return plugins;
    }

    private static List<DynamicObject> load(String dsName, Map<String, Object> ds, Object pk, DynamicObject record) {
        if (Boolean.TRUE.equals(ds.get("main"))) {
            DynamicObject row = DataStore.load(dsName, pk);
            return row == null ? List.of() : List.of(row);
        }
        String link = (String) ds.get("link");
        if (link == null || record == null) {
            return List.of();
        }
        return DataStore.query(dsName, List.of(new QFilter(link, "=", record.get(link))));
    }

    /** Field values as printed: a reference by its id, a multi-language text in the print language. */
    private static Map<String, Object> values(DynamicObject row, String lang) {
        Map<String, Object> values = new LinkedHashMap<>();
        row.getValues().forEach((name, v) -> {
            if (v instanceof DynamicObject) {
                values.put(name, ((DynamicObject) v).getPkValue());
            } else if (v instanceof ILocaleString) {
                ILocaleString ls = (ILocaleString) v;
                values.put(name, lang != null && ls.get(lang) != null ? ls.get(lang) : ls.getLocaleValue());
            } else if (!(v instanceof DynamicObjectCollection)) {
                values.put(name, v);
            }
        });
        return values;
    }

    private static String line(DataRowSet row) {
        StringBuilder sb = new StringBuilder();
        row.getValues().forEach((name, v) -> {
            Object shown = v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v;
            sb.append(sb.length() == 0 ? "" : ", ").append(name).append('=').append(shown == null ? "" : shown);
        });
        return sb.toString();
    }
}
