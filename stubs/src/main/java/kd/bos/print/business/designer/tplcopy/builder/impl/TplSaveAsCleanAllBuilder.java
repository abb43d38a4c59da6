/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.designer.tplcopy.builder.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;

/** Copies a template to an entity of another model type: re-pointed, with every page emptied. */
public class TplSaveAsCleanAllBuilder extends TplSaveAsBuilder {
    public TplSaveAsCleanAllBuilder(AbstractTplService tplService, String oriEntityId, String seleEntityId,
        String oriFormId, String seleFormNumber, String seleFormName, PrintMetadata oriPrintMetadata, String tplNumber,
        OrmLocaleValue tplName) {
        super(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata,
            tplNumber, tplName);
    }

    @Override
    public Map<String, Object> build() {
        Map<String, Object> data = super.build();
        List<Object> pages = new ArrayList<>();
        Object oriPages = data.get("pages");
        int count = oriPages instanceof List ? ((List<?>) oriPages).size() : 1;
        for (int i = 0; i < count; i++) {
            pages.add(new ArrayList<>());
        }
        data.put("pages", pages);
        return data;
    }
}
