/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.business.metedata.bean;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/** A print template to store: its values by the field names of bos_print_meta. */
public class DesignMetadata {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> getValues() {
        return values;
    }

    public String getId() {
        return (String) values.get("id");
    }

    public void setId(String id) {
        values.put("id", id);
    }

    public void setMasterid(String masterid) {
        values.put("masterid", masterid);
    }

    public void setNumber(String number) {
        values.put("number", number);
    }

    public void setStplId(String stplId) {
        values.put("stplid", stplId);
    }

    /** The name in the current language; a name set with setlName wins. */
    public void setName(String name) {
        values.putIfAbsent("name", name);
    }

    public ILocaleString getlName() {
        Object name = values.get("name");
        return name instanceof ILocaleString ? (ILocaleString) name : null;
    }

    public void setlName(ILocaleString name) {
        values.put("name", name);
    }

    public void setFormId(String formId) {
        values.put("formid", formId);
    }

    public void setCreator(long creator) {
        values.put("creator", creator);
    }

    public void setModifier(long modifier) {
        values.put("modifier", modifier);
    }

    public void setType(String type) {
        values.put("type", type);
    }

    public void setBizappid(String bizappid) {
        values.put("bizappid", bizappid);
    }

    public void setCreatetime(Date createtime) {
        values.put("createtime", createtime);
    }

    public void setModifytime(Date modifytime) {
        values.put("modifytime", modifytime);
    }

    public void setOrg(long org) {
        values.put("org", org);
    }

    public String getData() {
        return (String) values.get("data");
    }

    public void setData(String data) {
        values.put("data", data);
    }

    public void setStatus(String status) {
        values.put("status", status);
    }

    public void setEnable(String enable) {
        values.put("enable", enable);
    }

    public void setVersion(String version) {
        values.put("version", version);
    }

    public void setBizType(String bizType) {
        values.put("biztype", bizType);
    }

    public void setTplType(String tplType) {
        values.put("tpltype", tplType);
    }

    public void setIsv(String isv) {
        values.put("isv", isv);
    }
}
