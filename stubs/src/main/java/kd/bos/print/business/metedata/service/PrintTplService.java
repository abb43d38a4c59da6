/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.metedata.service;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.metedata.bean.DesignMetadata;

/**
 * Print templates: a record of bos_print_meta, whose entity is taken from its data JSON, its
 * management row in bos_manageprinttpl and its localized rows in t_svc_printmeta_l.
 */
public class PrintTplService extends AbstractTplService {
    private static final String ENTITY = "bos_print_meta";
    private static final String MANAGE_ENTITY = "bos_manageprinttpl";

    @Override
    public void save(DesignMetadata dMeta, List<Object[]> localizedRows) {
        DynamicObject tpl = new DynamicObject(DataStore.type(ENTITY));
        dMeta.getValues().forEach(tpl::set);
        Map<?, ?> data = dMeta.getData() == null ? null : JSON.parseObject(dMeta.getData(), Map.class);
        if (data != null && data.get("entityId") != null) {
            tpl.set("entityid", data.get("entityId"));
        }
        DataStore.save(tpl);
        QFilter managed = new QFilter("printtplid", "=", dMeta.getId());
        if (DataStore.query(MANAGE_ENTITY, List.of(managed)).isEmpty()) {
            DynamicObject row = new DynamicObject(DataStore.type(MANAGE_ENTITY));
            row.set("printtplid", dMeta.getId());
            DataStore.save(row);
        }
        DB.execute(DBRoute.basedata, "delete from t_svc_printmeta_l where fid = ?",
            new SqlParameter[] {new SqlParameter("fid", Types.VARCHAR, dMeta.getId())});
        for (Object[] row : localizedRows) {
            DB.execute(DBRoute.basedata, "insert into t_svc_printmeta_l (fid, flocaleid, fdata) values (?, ?, ?)",
                new SqlParameter[] {new SqlParameter("fid", Types.VARCHAR, row[0]),
                    new SqlParameter("flocaleid", Types.VARCHAR, row[1]),
                    new SqlParameter("fdata", Types.CLOB, row[2])});
        }
    }

    /**
     * One row per language of the given localized data and of the template's name; the name of a
     * language replaces the one in its data.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Object[]> getDesignMetaL(DesignMetadata dMeta, Map<String, String> localValueMap) {
        Map<String, Map<String, Object>> byLang = new LinkedHashMap<>();
        if (localValueMap != null) {
            localValueMap.forEach((lang, text) -> byLang.put(lang, JSON.parseObject(text, LinkedHashMap.class)));
        }
        ILocaleString name = dMeta.getlName();
        if (name != null) {
            name.forEach((lang, text) -> byLang.computeIfAbsent(lang, l -> new LinkedHashMap<>()).put("name", text));
        }
        List<Object[]> rows = new ArrayList<>();
        byLang.forEach((lang, data) -> rows.add(new Object[] {dMeta.getId(), lang, JSON.toJSONString(data)}));
        return rows;
    }
}
