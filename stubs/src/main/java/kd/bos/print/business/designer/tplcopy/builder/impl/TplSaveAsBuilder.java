/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;
import kd.bos.print.business.metedata.service.AbstractTplService;

/**
 * Copies a template of another entity: the original data re-pointed to the selected form and
 * entity, its main data source included; linked data sources stay as they are.
 */
public class TplSaveAsBuilder implements ITplCopyBuilder {
    private final String oriEntityId;
    private final String seleEntityId;
    private final String seleFormNumber;
    private final PrintMetadata oriPrintMetadata;

    public TplSaveAsBuilder(AbstractTplService tplService, String oriEntityId, String seleEntityId, String oriFormId,
        String seleFormNumber, String seleFormName, PrintMetadata oriPrintMetadata, String tplNumber,
        OrmLocaleValue tplName) {
        this.oriEntityId = oriEntityId;
        this.seleEntityId = seleEntityId;
        this.seleFormNumber = seleFormNumber;
        this.oriPrintMetadata = oriPrintMetadata;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> build() {
        Map<String, Object> data = JSON.parseObject(oriPrintMetadata.toString(), LinkedHashMap.class);
        data.put("entityId", seleEntityId);
        data.put("formId", seleFormNumber);
        Object refDs = data.get("refDs");
        if (refDs instanceof List) {
            for (Object ds : (List<Object>) refDs) {
                Map<String, Object> dsMap = (Map<String, Object>) ds;
                if (Boolean.TRUE.equals(dsMap.get("main")) && oriEntityId != null
                    && oriEntityId.equals(dsMap.get("dsName"))) {
                    dsMap.put("dsName", seleEntityId);
                }
            }
        }
        return data;
    }
}
