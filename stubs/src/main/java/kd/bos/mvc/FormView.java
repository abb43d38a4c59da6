/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * A form as the platform runs it. Its metadata (metadata/FORM.json) names the entity, the
 * controls ({key: Type} or {key: {"type": Type, ...}}), the plug-ins in order, the operations
 * ({key: type} or {key: {"type": type, "condition": {...}}}) and toolbar items ({item: operation}).
 * A form id with no metadata opens as a blank page.
 */
public class FormView implements IFormView {
    protected FormShowParameter param;
    protected Map<String, Object> meta;
    protected DataModel model;
    protected FormView parent;
    protected OperationStatus status;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final Map<String, FormView> embedded = new LinkedHashMap<>();
    protected final Map<String, Boolean> visibility = new LinkedHashMap<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;

    /** Opens a form as the platform does; null when a plug-in cancelled the opening. */
    public static FormView open(FormShowParameter p, FormView parent) {
        String kind = kind(p.getFormId());
        if ("list".equals(kind) && !(p instanceof ListShowParameter)) {
            ListShowParameter lp = new ListShowParameter();
            lp.setFormId(p.getFormId());
            lp.setCustomParams(p.getCustomParams());
            lp.getOpenStyle().setShowType(p.getOpenStyle().getShowType());
            lp.getOpenStyle().setTargetKey(p.getOpenStyle().getTargetKey());
            lp.setPageId(p.getPageId());
            lp.setParentPageId(p.getParentPageId());
            lp.setCloseCallBack(p.getCloseCallBack());
            p = lp;
        }
        FormView v = p instanceof ListShowParameter ? new ListView()
            : p instanceof BillShowParameter || "bill".equals(kind) || "base".equals(kind) ? new BillView() : new FormView();
        if (p.getPageId() == null) {
            p.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        v.parent = parent;
        v.init(p);
        return v.start() ? v : null;
    }

    /** The form's model (bill, base, dynamic or list); a form with no metadata is dynamic. */
    public static String kind(String formId) {
        Map<String, Object> m = DataStore.meta(formId);
        return m == null ? "dynamic" : String.valueOf(m.getOrDefault("model", "dynamic"));
    }

    protected String metaId() {
        return param.getFormId();
    }

    protected String pluginsKey() {
        return "plugins";
    }

    @SuppressWarnings("unchecked")
    protected void init(FormShowParameter p) {
        param = p;
        status = p.getStatus();
        meta = DataStore.meta(metaId());
        model = new DataModel(this, DataStore.type(entityId()));
        Map<String, Object> defs = meta == null ? null : (Map<String, Object>) meta.get("controls");
        if (defs != null) {
            defs.forEach((key, def) -> addControl(key, def instanceof Map ? (Map<String, Object>) def : Map.of("type", def)));
        }
        for (IDataEntityProperty ip : model.getType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) ip;
            if (!controls.containsKey(prop.getName())) {
                String type = "ref".equals(prop.getType()) ? "BasedataEdit" : "date".equals(prop.getType()) ? "DateEdit" : "FieldEdit";
                addControl(prop.getName(), Map.of("type", type));
            }
        }
        List<String> names = meta == null ? null : (List<String>) meta.get(pluginsKey());
        for (String name : names == null ? List.<String>of() : names) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + name + " of " + metaId(), e);
            }
        }
    }

    private void addControl(String key, Map<String, Object> def) {
        String type = String.valueOf(def.get("type"));
        String[] packages = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
            "kd.bos.form.control.embedform.", "kd.bos.list."};
        for (String pkg : packages) {
            try {
                Control c = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                c.init(key, this, def);
                controls.put(key, c);
                return;
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Control c = new Control();
        c.init(key, this, def);
        controls.put(key, c);
    }

    protected boolean start() {
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(this, param);
        plugins.forEach(p -> p.preOpenForm(e));
        if (e.isCancel()) {
            Client.show(this, "opening cancelled: " + e.getCancelMessage());
            return false;
        }
        SessionManager.getCurrent().register(this);
        cacheFormShowParameter();
        plugins.forEach(p -> p.registerListener(new EventObject(this)));
        loadData();
        bind();
        showEmbedForms();
        return true;
    }

    /** A record by its pk; in ADDNEW status a copy of it, to be saved as a new record. */
    protected void loadData() {
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (pk != null) {
            if (model.load(pk)) {
                if (status == OperationStatus.ADDNEW) {
                    model.getDataEntity().set("id", null);
                }
                return;
            }
            Client.show(this, "no record " + pk);
        }
        model.createNewData();
        plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
        model.setDataChanged(false);
    }

    protected void bind() {
        plugins.forEach(p -> p.beforeBindData(new EventObject(this)));
        plugins.forEach(p -> p.afterBindData(new EventObject(this)));
    }

    private void showEmbedForms() {
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof EmbedForm && ((EmbedForm) c).getFormId() != null) {
                FormShowParameter sp = new FormShowParameter();
                sp.setFormId(((EmbedForm) c).getFormId());
                sp.getOpenStyle().setShowType(ShowType.InContainer);
                sp.getOpenStyle().setTargetKey(c.getKey());
                BeforeShowEmbedFormEvent ev = new BeforeShowEmbedFormEvent(c, sp);
                plugins.stream().filter(p -> p instanceof EmbedFormListener)
                    .forEach(p -> ((EmbedFormListener) p).beforeShowEmbedForm(ev));
                showForm(sp);
            }
        }
    }

    public String label() {
        return param.getFormId();
    }

    public List<String> getControlKeys() {
        return new ArrayList<>(controls.keySet());
    }

    public Map<String, FormView> getEmbedded() {
        return embedded;
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta != null && meta.get("entity") != null ? (String) meta.get("entity") : metaId();
    }

    protected String entityId() {
        return getEntityId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return SessionManager.getCurrent().getPageCache(getPageId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> cls) {
        if (cls == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                @Override
                public void addAction(String action, Object value) {
                    Client.show(FormView.this, "client action " + action + " " + JSON.toJSONString(value));
                }

                @SuppressWarnings("rawtypes")
                @Override
                public void invokeControlMethod(String key, String method, Object... args) {
                    Control c = controls.get(key);
                    if (c instanceof AttachmentPanel && "removeAttachment".equals(method)) {
                        ((AttachmentPanel) c).remove(String.valueOf(((Map) args[0]).get("uid")));
                    } else {
                        Client.show(FormView.this, key + " " + method + JSON.toJSONString(args));
                    }
                }
            };
        }
        // This stub gives null for every service class other than IClientViewProxy, including
        // IPageCache, which the platform hands out through getService; here the page cache is only
        // reachable through getPageCache.
        return null;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().view(pageId);
    }

    @Override
    public void showForm(FormShowParameter p) {
        if (p.getPageId() == null) {
            p.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (p.getParentPageId() == null) {
            p.setParentPageId(getPageId());
        }
        FormShowParameter shown = p.copyThroughJson();
        ShowType type = shown.getOpenStyle().getShowType();
        String target = shown.getOpenStyle().getTargetKey();
        Client.show(this, "show " + (shown instanceof ListShowParameter && ((ListShowParameter) shown).getBillFormId() != null
            ? "list of " + ((ListShowParameter) shown).getBillFormId() : shown.getFormId()) + " as " + type
            + (target == null ? "" : " in " + target) + " params " + brief(shown.getCustomParams()));
        FormView child = open(shown, this);
        if (child == null) {
            return;
        }
        if (type == ShowType.InContainer || type == ShowType.InCurrentForm || type == ShowType.ReplaceHomePage) {
            FormView old = embedded.put(target == null ? type.name() : target, child);
            if (old != null && old != child) {
                SessionManager.getCurrent().unregister(old);
            }
        } else {
            SessionManager.getCurrent().windows().add(child);
        }
    }

    /** Custom params in one line, each value cut to 60 characters. */
    private static String brief(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder("{");
        params.forEach((k, v) -> {
            String text = JSON.toJSONString(FormShowParameter.plain(v));
            sb.append(sb.length() > 1 ? ", " : "").append(k).append('=')
                .append(text.length() > 60 ? text.substring(0, 57) + "..." : text);
        });
        return sb.append('}').toString();
    }

    /** beforeClosed may cancel; unless it turns the check off, changed fields left unsaved are named. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            Client.show(this, "close cancelled");
            return;
        }
        closed = true;
        List<String> changed = new ArrayList<>();
        for (IDataEntityProperty p : model.getType().getProperties()) {
            if (model.getDataEntity().getDataEntityState().isBizChanged(p.getOrdinal())) {
                changed.add(p.getName());
            }
        }
        Client.show(this, "closed" + (e.isCheckDataChange() && !changed.isEmpty() ? " with unsaved changes of " + changed : ""));
        SessionManager.getCurrent().unregister(this);
        if (parent != null) {
            parent.embedded.values().remove(this);
            if (param.getCloseCallBack() != null) {
                parent.closedCallBack(param.getCloseCallBack(), returnData);
            }
        }
    }

    private void closedCallBack(kd.bos.form.CloseCallBack cb, Object data) {
        ClosedCallBackEvent ev = new ClosedCallBackEvent(this, cb.getActionId(), data);
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            if (cb.getPlugin() == p || cb.getPlugin() == null && p.getClass().getName().equals(cb.getClassName())) {
                p.closedCallBack(ev);
            }
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Client.show(this, "returns " + JSON.toJSONString(FormShowParameter.plain(data)));
    }

    public void propertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    @SuppressWarnings("unchecked")
    public OperationResult invokeOperation(String key, OperateOption option) {
        Map<String, Object> opMeta = Operations.find(metaId(), entityId(), key);
        if (opMeta == null) {
            Client.show(this, "no operation " + key);
            OperationResult r = new OperationResult();
            r.setSuccess(false);
            return r;
        }
        String type = (String) opMeta.get("type");
        FormOperate op = "donothing".equals(type) ? new Donothing() : new FormOperate();
        op.setOperateKey(key);
        op.setType(type);
        op.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Client.show(this, "operation " + key + " cancelled"
                + (before.getCancelMessage() == null ? "" : ": " + before.getCancelMessage()));
            OperationResult r = new OperationResult();
            r.setSuccess(false);
            return r;
        }
        OperationResult r = execute(key, type, opMeta, option);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, r);
        plugins.forEach(p -> p.afterDoOperation(after));
        if (r.isShowMessage()) {
            showOperationResult(r);
        }
        return r;
    }

    protected OperationResult execute(String key, String type, Map<String, Object> opMeta, OperateOption option) {
        if ("refresh".equals(type)) {
            refresh();
            return Operations.ok(key);
        }
        if ("close".equals(type)) {
            close();
            return Operations.ok(key);
        }
        return Operations.run(entityId(), key, opMeta, operationData(), option);
    }

    protected DynamicObject[] operationData() {
        return new DynamicObject[] {model.getDataEntity()};
    }

    protected void refresh() {
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null && model.load(pk)) {
            bind();
        }
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus value) {
        status = value;
        Client.show(this, "status " + value);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
        Client.show(this, String.join(",", keys) + (Boolean.TRUE.equals(visible) ? " shown" : " hidden"));
    }

    @Override
    public void showTipNotification(String msg) {
        Client.show(this, "tip: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        Client.show(this, "success: " + msg);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        if (result.isSuccess()) {
            Client.show(this, "success: " + result.getMessage());
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            Client.show(this, "error: " + info.getMessage());
        }
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener) {
        showConfirm(msg, detail, options, types, listener, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        confirm = listener;
        // The detail text and the confirm types are ignored in this stub, and no box is shown: the
        // listener is only kept until answerConfirm is called. The platform shows the message box
        // with its detail.
        Client.show(this, "confirm: " + msg + " " + options + (btnNames == null ? "" : " " + btnNames.values()));
    }

    /** Finds the open confirm box in this view or a view embedded in it. */
    public FormView confirmOwner() {
        if (confirm != null) {
            return this;
        }
        for (FormView v : embedded.values()) {
            FormView owner = v.confirmOwner();
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }

    public void answerConfirm(boolean yes) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        MessageBoxClosedEvent ev = new MessageBoxClosedEvent(this, listener.getCallBackId(),
            yes ? MessageBoxResult.Yes : MessageBoxResult.No);
        ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(ev);
    }

    @Override
    public void download(String url) {
        Client.show(this, "download: " + url);
    }

    @Override
    public void openUrl(String url) {
        Client.show(this, "open url: " + url);
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        Client.show(this, "preview: " + JSON.toJSONString(attachment));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Client.show(this, key + " metadata: " + JSON.toJSONString(FormShowParameter.plain(metadata)));
    }

    /**
     * This does nothing in this stub, whereas the platform sends the model's current values and
     * control states to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void cacheFormShowParameter() {
        getPageCache().put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(param));
    }

    /**
     * This does nothing in this stub, whereas the platform sends the given view's pending client
     * actions along with the current response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    public void addItemClickListener(ItemClickListener listener) {
        if (!itemClickListeners.contains(listener)) {
            itemClickListeners.add(listener);
        }
    }

    /** The user clicks a control: beforeClick, click, then the operation the control is bound to. */
    public void click(String key) {
        Control c = controls.get(key);
        if (c == null) {
            throw new IllegalArgumentException("no control " + key + " on " + label());
        }
        BeforeClickEvent e = new BeforeClickEvent(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.beforeClick(e);
        }
        if (e.isCancel()) {
            Client.show(this, "click " + key + " cancelled");
            return;
        }
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.click(new EventObject(c));
        }
        if (c.getMeta() != null && c.getMeta().get("op") != null) {
            invokeOperation((String) c.getMeta().get("op"));
        }
    }

    /**
     * The user clicks a toolbar item: itemClick, then the operation the item is bound to on the
     * form, else on its entity's form.
     */
    @SuppressWarnings("unchecked")
    public void itemClick(String key) {
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.itemClick(new ItemClickEvent(this, key));
        }
        for (String id : new String[] {metaId(), entityId()}) {
            Map<String, Object> m = DataStore.meta(id);
            Map<String, Object> items = m == null ? null : (Map<String, Object>) m.get("items");
            if (items != null && items.get(key) != null) {
                invokeOperation((String) items.get(key));
                return;
            }
        }
    }

    /** The user opens the picker of a reference field; prints its filters and the rows they let through. */
    public void f7(String field) {
        BasedataEdit edit = getControl(field);
        DynamicProperty prop = model.getType().getProperty(field);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId("bos_listf7");
        lp.setBillFormId(prop.getRefEntity());
        BeforeF7SelectEvent ev = new BeforeF7SelectEvent(edit, prop, lp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(ev);
        }
        if (ev.isCancel()) {
            Client.show(this, "f7 " + field + " cancelled");
            return;
        }
        List<QFilter> filters = new ArrayList<>(lp.getListFilterParameter().getQFilters());
        filters.addAll(ev.getCustomQFilters());
        Client.show(this, "f7 " + field + " filters " + filters);
        for (DynamicObject row : DataStore.query(prop.getRefEntity(), filters)) {
            Client.show(this, "f7 " + field + " row " + ListView.describe(row));
        }
    }

    /** Prints what the view shows: its values, visibility, page cache and embedded forms. */
    public void print() {
        Client.show(this, "form " + param.getFormId() + " caption=" + param.getCaption() + " status=" + status
            + " params=" + JSON.toJSONString(FormShowParameter.plain(param.getCustomParams())));
        for (IDataEntityProperty p : model.getType().getProperties()) {
            Object v = model.getDataEntity().get(p.getName());
            String text = v instanceof DynamicObject ? ListView.describe((DynamicObject) v) : v instanceof java.util.Date
                ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(v) : JSON.toJSONString(FormShowParameter.plain(v));
            if (v != null && !"\"\"".equals(text) && !"{}".equals(text) && !"[]".equals(text)) {
                Client.show(this, "  " + p.getName() + " = " + text);
            }
        }
        if (param.getAppId() != null) {
            Client.show(this, "  app " + param.getAppId());
        }
        if (!visibility.isEmpty()) {
            Client.show(this, "  visible " + visibility);
        }
        if (param.getCustomParams() != null) {
            Client.show(this, "  cache " + ((PageCache) getPageCache()).all().keySet());
            FormShowParameter cached = FormShowParameter.fromJsonString(getPageCache().get("FormShowParameter"));
            if (cached.getOpenStyle().getClientShowType() != null) {
                Client.show(this, "  cached show parameter " + cached.getFormId() + " as "
                    + cached.getOpenStyle().getClientShowType() + " in " + cached.getOpenStyle().getTargetKey());
            }
        }
        embedded.forEach((k, v) -> Client.show(this, "  " + k + " holds " + v.label()));
    }
}
