/*
 * Drives a two-tab edit form for a proof template: a basic-data tab, and a template tab that
 * embeds the print designer. When the template tab opens with no print template chosen, a new
 * bos_print_meta template is created, its id is held in the page cache, and the designer is shown
 * in the templatelap container. When the form is opened in copy mode, the source template is
 * copied into a new one before the next step or before saving, using a copy builder picked by
 * getBuilder. The ids of templates created here stay in the page cache until a save succeeds.
 * Closing without saving deletes those templates, after a confirm dialog when the data has
 * changed.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.business.designer.TplType;
import kd.bos.print.business.designer.tplcopy.builder.ITplCopyBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplCopyBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplSaveAsBuilder;
import kd.bos.print.business.designer.tplcopy.builder.impl.TplSaveAsCleanAllBuilder;
import kd.bos.print.business.metedata.PrintMetadataUtil;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.service.AbstractTplService;
import kd.bos.print.business.metedata.service.PrintTplService;
import kd.bos.print.business.utils.OldPrintTemplateUtil;
import kd.bos.print.business.utils.PrintOpLogMsgEnum;
import kd.bos.print.business.utils.PrintOpLogUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hros.hrom.business.helper.ProofApplyDBServiceHelper;

/**
 * 证明模板编辑界面插件
 */
public final class ProofTemplatePlanFormPlugin extends AbstractBasePlugIn implements TabSelectListener {

    /**
     * Keys of the next and previous buttons. afterDoOperation also compares the operation key
     * against these same strings.
     */
    private static final String DOWN_BUTTON_AP = "downbuttonap";
    private static final String UP_BUTTON_AP = "upbuttonap";
    private static final String PRINT_TEMPLATE = "print_template";
    /**
     * Page-cache key for the page id of the embedded designer. loadTabPageData writes it and
     * beforeClick reads it.
     */
    private static final String PAGEID = "pageId";
    private static final String BTN_SAVE = "btnsave";
    private static final String TAB_AP = "tabap";// 一级页签
    private static final String BASICDATATAB = "basicdatatab";
    private static final String TEMPLATETAB = "templatetab";
    /**
     * Version written both into the serialized template data and into the DesignMetadata row.
     */
    private static final String NEW_TPL_VERSION = "1.0";
    private static final String ISSUINGFORM = "issuingform";
    private static final String TEMPLATELAP = "templatelap";
    /**
     * Page-cache key for the id of a print template created on this page and not yet covered by a
     * successful save. The close and cleanup logic reads it.
     */
    private static final String NEW_CREATED_PRINT_TPL_ID = "newCreatedPrintTplId";
    /**
     * Callback id of the close-confirm dialog. confirmCallBack uses it to ignore other confirms.
     */
    private static final String CLOSE_CONFIRM = "proofTplCloseConfirm";
    /**
     * Page-cache key set to "yes" once the user chooses to exit without saving.
     */
    private static final String CLOSE_CONFIRM_RESULT = "proofTplCloseConfirmResult";
    /**
     * Shared service passed to the save-as builders in getBuilder. createPrintTemplate creates its
     * own instance for saving.
     */
    private static final AbstractTplService tplService = new PrintTplService();
    private static final Log LOG = LogFactory.getLog(ProofTemplatePlanFormPlugin.class);

    /**
     * Subscribes to clicks on next, previous and save so that beforeClick receives them. Also
     * subscribes to tab switches so that tabSelected runs.
     */
    @Override
    public void registerListener(EventObject event) {
        Button downbuttonap = this.getView().getControl(DOWN_BUTTON_AP);// 下一步
        downbuttonap.addClickListener(this);
        Button upbuttonap = this.getView().getControl(UP_BUTTON_AP);// 上一步
        upbuttonap.addClickListener(this);
        Button btnsave = this.getView().getControl(BTN_SAVE);// 保存
        btnsave.addClickListener(this);
        Tab tab = this.getView().getControl(TAB_AP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The previous button is hidden at load; tabSelected toggles it afterwards.
        getView().setVisible(Boolean.FALSE, UP_BUTTON_AP);// 上一步

        // 获取当前单据的“所属组织”
        DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
        // A record with no owning organization gets the current user's main organization as its
        // default.
        if (createorg == null) {// 如果“所属组织”为空
            // 获取当前登录用户
            Long currentUserId = UserServiceHelper.getCurrentUserId();
            // 获取当前登录用户主组织
            Long mainOrgId = UserServiceHelper.getUserMainOrgId(currentUserId);
            // 将用户主组织赋值给当前单据的“所属组织”
            this.getModel().setValue("createorg", mainOrgId);
        }

        // 检查是否为复制模式
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The copy flag comes from the custom parameters that open the form, and its value must be
        // a Boolean because of the cast below.
        if (!customParams.isEmpty() && customParams.get("iscopy") != null) {
            Boolean iscopy = (Boolean) customParams.get("iscopy");
            if (iscopy) {
                // 保存复制状态，用于 beforeClick 中判断
                this.getPageCache().put("iscopy", Boolean.TRUE.toString());
                // 记录复制的源打印模板ID，用于 beforeClick 中判断是否需要复制
                DynamicObject sourcePrintTemplate = (DynamicObject) this.getModel().getValue(PRINT_TEMPLATE);
                if (sourcePrintTemplate != null) {
                    this.getPageCache().put("sourcePrintTemplateId", String.valueOf(sourcePrintTemplate.getPkValue()));
                }
                // 复制模式下，移除其他语种，只保留当前语种，避免复制时需要校验多语字段
                retainCurrentLangOnly();
            }
        }
    }

    /**
     * Acts only on the save button. It first makes sure a copy exists in copy mode, then blocks
     * the save when no print template is set. When the designer is embedded, it asks the designer
     * to submit its data before the save goes on.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        if (!StringUtils.equals(BTN_SAVE, source.getKey())) {
            return;
        }

        // 保存前先检查是否需要复制打印模板
        this.ensurePrintTemplateCopied();

        // 如果 printTemplate 仍为空，拦截保存
        if (this.getModel().getValue(PRINT_TEMPLATE) == null) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("请维护打印模板。", "ProofTemplatePlanPlugin_1", "hros-hrom-formplugin", new Object[0]));
            evt.setCancel(true);
        }

        String pageId = this.getPageCache().get(PAGEID);
        // When the designer was never opened and no template is set, the save stays cancelled.
        if (StringUtils.isBlank(pageId) && this.getModel().getValue(PRINT_TEMPLATE) == null) { // 判断打印模板
                                                                                               // 和pageid
            evt.setCancel(true);
        }
        else if (StringUtils.isNotBlank(pageId)) {
            // The embedded designer view is looked up by its cached page id. sendFormAction pushes
            // the queued getPrintData call to that view's client.
            IFormView embedFormView = this.getView().getView(pageId);
            IClientViewProxy proxy = embedFormView.getService(IClientViewProxy.class);
            // 让嵌入的打印设计器提交模板数据
            proxy.invokeControlMethod("printdesigner", "getPrintData");
            this.getView().sendFormAction(embedFormView);
        }
    }

    /**
     * Handles three cases. A successful next step makes the copy if needed and then shows the
     * template tab. The previous step returns to the basic tab. A successful save ends the page's
     * ownership of the template it created.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // 点击下一步
        if (StringUtils.equals(DOWN_BUTTON_AP, operateKey) && args.getOperationResult().isSuccess()) {
            // 如果是复制进入的页面，先复制出新的打印模板
            ensurePrintTemplateCopied();

            Tab tab = this.getControl(TAB_AP);
            tab.activeTab(TEMPLATETAB);
        }

        // 点击上一步
        if (StringUtils.equals(UP_BUTTON_AP, operateKey)) {
            Tab tab = this.getControl(TAB_AP);
            tab.activeTab(BASICDATATAB);

        }

        // 保存成功后，清除 newly-created print template 标记
        if ("save".equals(operateKey) && args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            // Clearing the marker is what stops beforeClosed and cleanupOrphanedPrintTemplate from
            // deleting a template that the saved record now references.
            this.getPageCache().put(NEW_CREATED_PRINT_TPL_ID, null);
        }
    }

    /**
     * Opens ide_printdesigner inside the templatelap container with the template id and the
     * PrintTpl type. The page id is cached only after showForm, so beforeClick can reach this view
     * later.
     */
    private void loadTabPageData(String id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_printdesigner");
        parameter.setCustomParam("id", id);
        parameter.setCustomParam("tplType", TplType.PrintTpl.toString());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(TEMPLATELAP);
        this.getView().showForm(parameter);
        this.getPageCache().put(PAGEID, parameter.getPageId());
    }

    /**
     * 安全地从 hrom_prooftype 获取 billtype 属性值。
     * 字段不可用时返回 null 而不是抛出异常。
     *
     * @param proofType hrom_prooftype 的 DynamicObject
     * @return billtype 的 DynamicObject，如果字段不可用则返回 null
     */
    private DynamicObject getBillTypeFromProofType(DynamicObject proofType) {
        if (proofType == null) {
            return null;
        }
        // Any RuntimeException raised while reading the property is swallowed. Callers turn the
        // resulting null into a KDBizException.
        try {
            return proofType.getDynamicObject("billtype");
        } catch (RuntimeException e) {
            // billtype 字段不可用时记录警告并返回 null
            LOG.warn("getBillTypeFromProofType: hrom_prooftype billtype property not available at runtime");
            return null;
        }
    }

    /**
     * 复制新的打印模板,成功返回新建的模板id
     */
    public String copyNewPrintTpl() {
        try {
            // 获取页面中模板
            DynamicObject printTemplate = (DynamicObject) this.getModel().getValue(PRINT_TEMPLATE);
            if (printTemplate == null) {
                return null;
            }
            ILocaleString name = (ILocaleString) this.getModel().getValue("name");
            String number = String.valueOf(this.getModel().getValue("number"));
            DynamicObject prooftype = (DynamicObject) this.getModel().getValue("prooftype");
            DynamicObject billtype = getBillTypeFromProofType(prooftype);
            if (billtype == null) {
                throw new KDBizException("无法获取证明类型关联的单据类型，请检查hrom_prooftype元数据是否已部署billtype字段");
            }
            QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", billtype.getPkValue()) };
            DynamicObject bos_billtype =
                BusinessDataServiceHelper.loadSingle("bos_billtype", "billformid", qFilters);
            DynamicObject billformid = bos_billtype.getDynamicObject("billformid");
            String entityId = (String)billformid.get("dentityid");
            String formId = (String)billformid.get("number");

            // The builder reads number, name and id from the template, so the complete record is
            // loaded here rather than the value held in the field.
            printTemplate = BusinessDataServiceHelper.loadSingle("bos_print_meta",
                new QFilter("id", "=", printTemplate.getPkValue()).toArray());
            ITplCopyBuilder tplCopyBuilder = getBuilder(printTemplate);
            if (null == tplCopyBuilder) {
                throw new KDBizException("create tplCopyBuilder error, tplCopyBuilder is null");
            }

            // The map from build() supplies the paper, pages, plugins, bizType, data sources and
            // source id that createPrintTemplate reuses, and its id selects the localized rows.
            Map resultMetadata = tplCopyBuilder.build();
            Map result =
                this.createPrintTemplate(number, name, entityId, formId, resultMetadata, queryLocalValueMap(resultMetadata));

            // The copy log entry is written against the parent view before the result is checked.
            PrintOpLogUtils.addLog(this.getView().getParentView(), number, PrintOpLogMsgEnum.TPL_COPY);
            if (result == null) {
                return null;
            } else {
                return (String)result.get("tplId");
            }
        } catch (Exception ex) {
            this.getView().showTipNotification(ex.getMessage());
            return null;
        }
    }

    /**
     * 复制的情况下检查打印模板是否已被正确复制。
     *
     * 判定逻辑：
     * - iscopy 未设置 → 非复制模式，直接返回
     * - 复制模式下：
     *   - printTemplate==null → 执行copyNewPrintTpl()，无模板可复制，返回null
     *   - printTemplate.id == sourcePrintTemplateId → 执行copyNewPrintTpl()，设置newCreatedPrintTplId
     *   - printTemplate.id != sourcePrintTemplateId（已复制）→ 跳过
     *   - 复制失败 → 清空printTemplate
     * 处理后清理复制标志。
     */
    private void ensurePrintTemplateCopied() {
        String iscopyFlag = this.getPageCache().get("iscopy");
        if (!Boolean.TRUE.toString().equals(iscopyFlag)) {
            // 非复制模式，无需处理
            return;
        }

        // 检查当前 printTemplate 是否仍为源打印模板
        DynamicObject printTemplate = (DynamicObject) this.getModel().getValue(PRINT_TEMPLATE);
        String sourcePrintTemplateId = this.getPageCache().get("sourcePrintTemplateId");
        // Example: the cached source id is 1001. A field value of 1001 means a copy is needed, a
        // null field calls the copy too, which finds nothing to copy, and 2002 means the copy was
        // already made. When no source id was cached and the field is set, nothing is copied.
        boolean needCopy = (printTemplate == null)
                        || (sourcePrintTemplateId != null
                            && sourcePrintTemplateId.equals(String.valueOf(printTemplate.getPkValue()))); // 仍为源模板ID，需要复制

        if (needCopy) {
            String printTplId = copyNewPrintTpl();
            if (StringUtils.isNotBlank(printTplId)) {
                // The new id is cached before the field is updated, so a later close without
                // saving can delete this copy.
                this.getPageCache().put(NEW_CREATED_PRINT_TPL_ID, printTplId);
                DynamicObject printMeta =
                    ProofApplyDBServiceHelper.queryOne("bos_print_meta", "", new QFilter("id", "=", printTplId).toArray());
                // Pointing the field at the copy makes later checks see an id that differs from
                // the source.
                this.getModel().setValue(PRINT_TEMPLATE, printMeta);
            } else {
                // A failed copy must not leave the copy on the source template, so the save is
                // refused until a template of its own is made.
                this.getModel().setValue(PRINT_TEMPLATE, null);
            }
        }

        // 清理复制标志
        this.getPageCache().put("iscopy", null);
        this.getPageCache().put("sourcePrintTemplateId", null);
    }

    /**
     * Reads the localized rows of the template whose id is in the builder's map. A map without an
     * id gives null, which createPrintTemplate handles the same as an empty map.
     */
    private Map<String, String> queryLocalValueMap(Map resultMetadata) {
        Object id = resultMetadata.get("id");
        if (id == null) {
            return null;
        }

        String select = String.format("select flocaleid,fdata from %s where fid = ?", "t_svc_printmeta_l");
        return execDbQuery(select, new SqlParameter[] {new SqlParameter("fid", Types.VARCHAR, id.toString())});
    }

    /**
     * The id generated here against t_svc_printmeta becomes both the id and the master id of the
     * new template.
     */
    protected String genPrintMetaId() {
        return DB.genStringId("t_svc_printmeta");
    }

    /**
     * Runs the query on the basedata route and turns the rows into a map through handleResultSet.
     */
    protected Map<String, String> execDbQuery(String select, SqlParameter[] params) {
        return (Map) DB.query(DBRoute.basedata, select, params, ProofTemplatePlanFormPlugin::handleResultSet);
    }

    /**
     * Column 1 is the locale id and column 2 is the data. Rows where either value is null are
     * skipped, and a repeated locale id keeps the last row read.
     */
    static Map<String, String> handleResultSet(ResultSet res) throws SQLException {
        Map<String, String> localValueMap = new HashMap<>(8);

        while (res.next()) {
            String localId = res.getString(1);
            String localData = res.getString(2);
            if (localId != null && localData != null) {
                localValueMap.put(localId, localData);
            }
        }

        return localValueMap;
    }

    /**
     * The target is always the hrom_proofapply entity object, looked up by number. When the
     * template's entity is already that entity, the deserialized metadata is copied as-is.
     * Otherwise the model types decide: types that differ and are not the
     * BillFormModel/BaseFormModel pair get the clean-all save-as builder, while equal types or
     * that pair get the plain save-as builder. Null comes back for a null template, missing print
     * metadata, JSON that does not parse to a map, or an unknown model type.
     */
    public static ITplCopyBuilder getBuilder(DynamicObject printTemplate) {
        DynamicObject bizEntityObj;
        String tplNumber;
        if (null != printTemplate) {
            bizEntityObj = ProofApplyDBServiceHelper.queryOne("bos_entityobject", "number,name",
                new QFilter("number", "=", "hrom_proofapply").toArray());
            // The template's own number is passed to the save-as builders in the argument position
            // after the source print metadata.
            tplNumber = (String)printTemplate.get("number");
            OrmLocaleValue tplNameOLV = (OrmLocaleValue)printTemplate.get("name");
            String oriTplId = printTemplate.getString("id");
            
            PrintMetadata oriPrintMetadata = PrintMetadataUtil.getPrintMetadata(oriTplId);
            if (null == oriPrintMetadata) {
                return null;
            }
            
            Map oriTplMetadata = SerializationUtils.fromJsonString(oriPrintMetadata.toString(), Map.class);
            if (null == oriTplMetadata) {
                return null;
            }

            String oriFormId = oriPrintMetadata.getFormId();
            String oriEntityId = oriPrintMetadata.getEntityId();
            String seleFormNumber = bizEntityObj.getString("number");
            String seleFormName = bizEntityObj.getString("name");
            String seleEntityId = MetadataDao.getIdByNumber(seleFormNumber, MetaCategory.Entity);
            if (StringUtils.equals(oriEntityId, seleEntityId)) {
                return new TplCopyBuilder(oriTplMetadata);
            } else {
                String oriModelType = getModelType(oriEntityId);
                String seleModelType = getModelType(seleEntityId);
                if (StringUtils.isEmpty(oriModelType) || StringUtils.isEmpty(seleModelType)) {
                    return null;
                }

                // Example: BillFormModel to BaseFormModel gives TplSaveAsBuilder, while
                // BillFormModel to any other differing type gives TplSaveAsCleanAllBuilder.
                return !StringUtils.equals(oriModelType, seleModelType)
                    && !("BillFormModel".equals(oriModelType) && "BaseFormModel".equals(seleModelType))
                    && !("BillFormModel".equals(seleModelType) && "BaseFormModel".equals(oriModelType)) ? new TplSaveAsCleanAllBuilder(tplService,
                    oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata, tplNumber, tplNameOLV)
                    : new TplSaveAsBuilder(tplService, oriEntityId, seleEntityId, oriFormId, seleFormNumber, seleFormName, oriPrintMetadata,
                        tplNumber, tplNameOLV);
            }
        } else {
            return null;
        }
    }

    /**
     * Reads id, number and modeltype for one entity id through the cache helper. It returns null
     * when the map is missing, the entry is missing or the model type is empty, so an empty string
     * never reaches the comparisons in getBuilder.
     */
    private static String getModelType(String entityId) {
        QFilter qFilter = new QFilter("id", "in", Collections.singletonList(entityId));
        Map<Object, DynamicObject> bosFormmeta = OldPrintTemplateUtil.loadFromCache("id, number, modeltype", new QFilter[] {qFilter});
        if (null == bosFormmeta) {
            return null;
        } else {
            DynamicObject dynamicObject = bosFormmeta.get(entityId);
            if (null == dynamicObject) {
                return null;
            } else {
                String modelType = (String)dynamicObject.get("modeltype");
                return StringUtils.isEmpty(modelType) ? null : modelType;
            }
        }
    }

    /**
     * 新建打印模板,成功返回包含新建模板id的结果
     */
    private Map<String, Object> newPrintTpl() {
        ILocaleString name = (ILocaleString)this.getModel().getValue("name");
        String number = "proofprint_" + this.getModel().getValue("number");
        Map result;
        try {
            DynamicObject mainEntity = (DynamicObject)this.getModel().getValue("prooftype");
            // A missing proof type shows a tip and returns null, which tabSelected only logs.
            if (mainEntity == null) {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("“业务实体”不能为空。", "ProofTemplatePlanPlugin_2", 
                        "hros-hrom-formplugin", new Object[0]));
                return null;
            }
            DynamicObject billtype = getBillTypeFromProofType(mainEntity);
            if (billtype == null) {
                throw new KDBizException("无法获取证明类型关联的单据类型，请检查hrom_prooftype元数据是否已部署billtype字段");
            }
            QFilter[] qFilters = new QFilter[] { new QFilter("id", "=", billtype.getPkValue()) };
            DynamicObject bos_billtype =
                BusinessDataServiceHelper.loadSingle("bos_billtype", "billformid", qFilters);
            DynamicObject billformid = bos_billtype.getDynamicObject("billformid");
            String entityId = (String)billformid.get("dentityid");
            String formId = (String)billformid.get("number");
            result = this.createPrintTemplate(number, name, entityId, formId, null, null);
            result.put("printV", "B");
        } catch (KDBizException exception) {
            this.getView().showTipNotification(exception.getMessage());
            LOG.info("Business Exception:{}", exception);
            return null;
        }
        this.getView().returnDataToParent(result);
        return result;
    }

    /**
     * 创建打印模板
     *
     * @param key 模板编码
     * @param name 模板名称
     * @param entityId 业务实体ID
     * @param sTpldata 复制的模板数据
     * @return 包含新建模板id的结果
     */
    protected Map<String, Object> createPrintTemplate(String key, ILocaleString name, String entityId, String formId,
        Map<String, Object> sTpldata, Map<String, String> localValueMap) {
        if (!StringUtils.isBlank(key) && !StringUtils.isBlank(name.getLocaleValue())) {
            Map<String, Object> result = new HashMap<>(10);
            FormMetadata formMeta = (FormMetadata)MetadataDao.readMeta(entityId, MetaCategory.Form);
            String bizAppId = formMeta.getBizappId();
            String tplId = this.genPrintMetaId();
            String bizType = "0";
            long creator = RequestContext.get().getCurrUserId();
            long orgId = RequestContext.get().getOrgId();
            Map<String, Object> data = new HashMap<>(16);
            data.put("id", tplId);
            data.put("key", key);
            data.put("name", name);
            data.put("type", TplType.PrintTpl.toString());
            // New templates keep a single space as stplId; the copy branch replaces it with the
            // source id.
            data.put("stplId", " ");
            data.put("entityId", entityId);
            data.put("formId", formId);
            data.put("bizappId", bizAppId);
            data.put("version", NEW_TPL_VERSION);
            data.put("refDs", null);
            data.put("customDs", null);
            if (sTpldata != null) {
                // 复制的模板沿用源模板的语言，默认 zh_CN
                data.put("oriLang", sTpldata.getOrDefault("oriLang", "zh_CN"));
            } else {
                // 新建的模板使用当前语言
                data.put("oriLang", RequestContext.get().getLang().toString());
            }

            if (sTpldata != null) {
                // When copying, sTpldata must contain a paper map. That map is changed in place so
                // that it carries the new key and name.
                Map<String, Object> paper = (Map)sTpldata.get("paper");
                paper.put("key", key);
                paper.put("name", name);
                data.put("paper", paper);
                data.put("pages", sTpldata.get("pages"));
                data.put("stplId", sTpldata.get("id"));
                data.put("plugins", sTpldata.get("plugins"));
                // 业务分组类型
                bizType = Optional.ofNullable(sTpldata.get("bizType")).orElse("0").toString();
                data.put("bizType", bizType);

                Object refDs = sTpldata.get("refDs");
                if (refDs != null) {
                    data.put("refDs", refDs);
                }

                Object customDs = sTpldata.get("customDs");
                if (customDs != null) {
                    data.put("customDs", customDs);
                }
            } else {
                data.put("bizType", bizType);
                // New templates always reach this branch with bizType "0", so buildNewPaper falls
                // through to the A4 default.
                Map<String, Object> paper = buildNewPaper(tplId, key, name, bizType);
                data.put("paper", paper);
                List pages = new ArrayList();
                // One empty page gives the designer a single blank page to start from.
                pages.add(Collections.EMPTY_LIST);
                data.put("pages", pages);
            }

            DesignMetadata dMetadata = new DesignMetadata();
            dMetadata.setId(tplId);
            dMetadata.setMasterid(tplId);
            dMetadata.setNumber(key);
            dMetadata.setStplId((String)data.get("stplId"));
            dMetadata.setName(name.getLocaleValue());
            dMetadata.setlName(name);
            dMetadata.setFormId(formId);
            dMetadata.setCreator(creator);
            dMetadata.setModifier(creator);
            dMetadata.setType("B");
            dMetadata.setBizappid(bizAppId);
            dMetadata.setCreatetime(new Date());
            dMetadata.setModifytime(new Date());
            dMetadata.setOrg(orgId);
            dMetadata.setData(SerializationUtils.toJsonString(data));
            dMetadata.setStatus("C");
            dMetadata.setEnable("1");
            dMetadata.setVersion(NEW_TPL_VERSION);
            dMetadata.setBizType(bizType);
            dMetadata.setTplType("0");
            dMetadata.setIsv(ISVService.getISVInfo().getId());
            AbstractTplService tplService = new PrintTplService();
            // Without localized rows, getDesignMetaL receives null instead of an empty map.
            if (localValueMap == null || localValueMap.isEmpty()) {
                tplService.save(dMetadata, tplService.getDesignMetaL(dMetadata, null));
            } else {
                tplService.save(dMetadata, tplService.getDesignMetaL(dMetadata, localValueMap));
            }

            result.put("success", Boolean.TRUE);
            result.put("tplId", tplId);
            // 打印版本标识
            result.put("printV", "B");
            return result;
        } else {
            throw new KDBizException(ResManager.loadKDString("中文名称不允许为空。", "ProofTemplatePlanPlugin_3", 
                "hros-hrom-formplugin", new Object[0]));
        }
    }

    /**
     * Picks the paper size and margins by bizType. "1" and "2" both use L58 at width 58, but with
     * heights 180 and 40, and only "1" sets dynamicPaper. "3" is Custom at 241 by 139.7. Any other
     * value, including "0", gives A4 at 210 by 297 with margins of 20 top and bottom and 17 left
     * and right.
     */
    protected Map<String, Object> buildNewPaper(String tplId, String key, ILocaleString name, String bizType) {
        Map<String, Object> paper = new HashMap<>(16);
        paper.put("id", tplId);
        paper.put("key", key);
        paper.put("name", name);
        paper.put("type", "Paper");
        if ("1".equals(bizType)) {
            paper.put("paperType", "L58");
            paper.put("width", 58);
            paper.put("height", 180);
            paper.put("marginTop", 0);
            paper.put("marginBottom", 0);
            paper.put("marginLeft", 5);
            paper.put("marginRight", 5);
            paper.put("dynamicPaper", true);
        } else if ("2".equals(bizType)) {
            paper.put("paperType", "L58");
            paper.put("width", 58);
            paper.put("height", 40);
            paper.put("marginTop", 0);
            paper.put("marginBottom", 0);
            paper.put("marginLeft", 5);
            paper.put("marginRight", 5);
        } else if ("3".equals(bizType)) {
            paper.put("paperType", "Custom");
            paper.put("width", 241);
            paper.put("height", 139.7);
            paper.put("marginTop", 0);
            paper.put("marginBottom", 0);
            paper.put("marginLeft", 15);
            paper.put("marginRight", 15);
        } else {
            paper.put("paperType", "A4");
            paper.put("width", 210);
            paper.put("height", 297);
            paper.put("marginTop", 20);
            paper.put("marginBottom", 20);
            paper.put("marginLeft", 17);
            paper.put("marginRight", 17);
        }

        paper.put("paperDirection", "vertical");
        paper.put("economicType", "");
        paper.put("inteFormat", "zh_CN");
        paper.put("backgroundImg", "");
        paper.put("splicePrint", true);
        return paper;
    }

    /**
     * 复制模式时，移除其他语种的数据，只保留当前语种的数据。
     * 这样可以避免复制时因其他语种的多语字段未填写而触发校验错误。
     */
    private void retainCurrentLangOnly() {
        // 获取当前语种代码
        String currentLangId = (RequestContext.get() != null && RequestContext.get().getLang() != null)
            ? RequestContext.get().getLang().toString() : "zh_CN";

        DynamicObject dataEntity =  this.getModel().getDataEntity();
        IDataEntityType entityType = dataEntity.getDataEntityType();

        if (entityType != null) {
            for (IDataEntityProperty prop : entityType.getProperties()) {
                if (prop instanceof MuliLangTextProp) {
                    String propName = prop.getName();
                    Object fieldValue = dataEntity.get(propName);

                    if (fieldValue instanceof ILocaleString) {
                        ILocaleString localeValue = (ILocaleString) fieldValue;
                        String value = (String) localeValue.get(currentLangId);

                        // 创建新的LocaleString对象，只保留当前语种
                        LocaleString newLocale = new LocaleString();
                        if (value != null) {
                            // Example: the language is zh_CN and the stored text is ^zh_CNabc^.
                            // Stripping the wrapper leaves abc. Text that is blank after trimming
                            // leaves the field as an empty LocaleString.
                            value = stripLocaleSerialization(currentLangId, value);
                            if (!value.trim().isEmpty()) {
                                newLocale.setItem(currentLangId, value);
                            }
                        }

                        dataEntity.set(propName, newLocale);
                    }
                }
            }
        }
    }

    /**
     * Removes the wrapper only when the value both starts with "^" plus the locale id and ends
     * with "^". For zh_CN the kept text starts at index 6 and stops before the last character; any
     * other value comes back unchanged.
     */
    private String stripLocaleSerialization(String localeId, String value) {
        if (value != null && value.startsWith("^" + localeId) && value.endsWith("^")) {
            return value.substring(localeId.length() + 1, value.length() - 1);
        }
        return value;
    }

    /**
     * Acts only while a template created on this page is still unsaved. It replaces the platform's
     * change check with its own. On the second pass after the user confirms, it deletes the
     * template and lets the form close. If the data changed, it cancels the close and asks the
     * user. If nothing changed, it deletes the template and closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String newCreatedTplId = this.getPageCache().get(NEW_CREATED_PRINT_TPL_ID);
        if (StringUtils.isBlank(newCreatedTplId)) {
            return; // 没有新建打印模板，不处理
        }
        // 禁用默认的数据变更校验，由插件自行确认
        e.setCheckDataChange(false);
        // 检查是否已经通过确认
        String confirmResult = this.getPageCache().get(CLOSE_CONFIRM_RESULT);
        if (confirmResult != null) {
            // 用户已确认退出，清理临时打印模板
            cleanupOrphanedPrintTemplate();
            return;
        }
        // 判断是否有数据修改
        if (this.getModel().getDataChanged()) {
            e.setCancel(true); // 取消当前关闭，需要用户确认
            this.showCloseConfirmDialog();
        } else {
            // 没有数据修改，清理临时打印模板
            cleanupOrphanedPrintTemplate();
        }
    }

    private void showCloseConfirmDialog() {
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "ProofTemplatePlanPlugin_4", 
            "hros-hrom-formplugin", new Object[0]) + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。", "ProofTemplatePlanPlugin_5", 
            "hros-hrom-formplugin", new Object[0]);
        // Turns literal backslash-r-backslash-n text, as it may appear in loaded resource strings,
        // into real line breaks.
        msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
        // The two button captions replace the default labels of the Cancel and Yes results.
        Map<Integer, String> btnNameMaps = new HashMap<>(4);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "ProofTemplatePlanPlugin_6", 
            "hros-hrom-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "ProofTemplatePlanPlugin_7", 
            "hros-hrom-formplugin", new Object[0]));
        ConfirmCallBackListener listener = new ConfirmCallBackListener(CLOSE_CONFIRM, this);
        this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Save, listener, btnNameMaps);
    }

    /**
     * Handles only the close-confirm callback. On Yes it deletes the template and clears the dirty
     * flag, and setting the result key lets close() pass. Because the cleanup already cleared the
     * marker, the beforeClosed call triggered by close() returns at its first check. Any other
     * answer leaves the page open.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (!CLOSE_CONFIRM.equals(event.getCallBackId())) {
            return;
        }
        if (MessageBoxResult.Yes == event.getResult()) {
            // 用户确认"直接退出"，不保存，清理临时打印模板
            cleanupOrphanedPrintTemplate();
            this.getModel().setDataChanged(false);
            this.getPageCache().put(CLOSE_CONFIRM_RESULT, "yes");
            this.getView().close();
        }
        // 用户点击"返回编辑"，不做任何操作，页面保持打开
    }

    /**
     * Deletes the bos_print_meta row by id and the bos_manageprinttpl rows by printtplid. Each
     * delete has its own try, so a failure in one is logged and does not stop the other. The
     * marker is cleared either way, so no second attempt is made.
     */
    private void cleanupOrphanedPrintTemplate() {
        String newCreatedTplId = this.getPageCache().get(NEW_CREATED_PRINT_TPL_ID);
        if (StringUtils.isBlank(newCreatedTplId)) {
            return;
        }
        // 删除新创建的打印模板
        try {
            DeleteServiceHelper.delete("bos_print_meta", new QFilter[]{new QFilter("id", "=", newCreatedTplId)}, 1);
            LOG.info("Deleted orphaned print template (bos_print_meta): {}", newCreatedTplId);
        } catch (Exception ex) {
            LOG.error("Failed to delete orphaned print template (bos_print_meta): " + newCreatedTplId, ex);
        }
        // 同时清理关联的 bos_manageprinttpl 记录
        try {
            DeleteServiceHelper.delete("bos_manageprinttpl", new QFilter[]{new QFilter("printtplid", "=", newCreatedTplId)}, 1);
            LOG.info("Deleted orphaned manageprinttpl records for printtplid: {}", newCreatedTplId);
        } catch (Exception ex) {
            LOG.error("Failed to delete orphaned manageprinttpl for printtplid: " + newCreatedTplId, ex);
        }
        this.getPageCache().put(NEW_CREATED_PRINT_TPL_ID, null);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String subTabKey = event.getTabKey();
        // The basic tab shows only the next button; the template tab shows only the previous
        // button.
        if (BASICDATATAB.equals(subTabKey)) {
            this.getView().setVisible(Boolean.FALSE, UP_BUTTON_AP);
            this.getView().setVisible(Boolean.TRUE, DOWN_BUTTON_AP);
        }

        if (TEMPLATETAB.equals(subTabKey)) {
            this.getView().setVisible(Boolean.TRUE, UP_BUTTON_AP);
            this.getView().setVisible(Boolean.FALSE, DOWN_BUTTON_AP);
            DynamicObject printTemplateDy = (DynamicObject) this.getModel().getValue(PRINT_TEMPLATE);
            // 获取选择的打印模板id
            String printTemplateId = printTemplateDy == null ? null : printTemplateDy.getPkValue().toString();
            Object name = this.getModel().getValue("name");
            Object number = this.getModel().getValue("number");
            Object issuingForm = this.getModel().getValue(ISSUINGFORM);
            DynamicObject prooftype = (DynamicObject) this.getModel().getValue("prooftype");
            // The template is created or the designer opened only when name, number, proof type
            // and issuing form are all filled. Otherwise the tab opens empty.
            if (!StringUtils.isBlank(name) && !StringUtils.isBlank(number) && !StringUtils.isBlank(prooftype) && !StringUtils.isBlank(issuingForm)) {
                if (StringUtils.isBlank(printTemplateId)) {
                    // 新建一个打印模板
                    Map<String, Object> data = newPrintTpl();
                    if (data != null) {
                        String tplId = (String)data.get("tplId");
                        // Caching the id marks this template for deletion if the page is closed
                        // without a successful save.
                        this.getPageCache().put(NEW_CREATED_PRINT_TPL_ID, tplId);
                        // Only the id is loaded, which is enough to point the field at the new
                        // template.
                        DynamicObject printMeta = BusinessDataServiceHelper.loadSingle("bos_print_meta", "id", new QFilter[]{new QFilter("id", "=", tplId)});
                        this.getModel().setValue(PRINT_TEMPLATE, printMeta);
                        loadTabPageData(tplId);
                    } else {
                        LOG.info("newPrintTpl() 返回 null");
                    }
                } else {
                    loadTabPageData(printTemplateId);
                }
            }
        }
        // 系统预置的数据只允许查看
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        boolean issyspreset = dynamicObject.getBoolean("issyspreset");
        FormShowParameter form = this.getView().getFormShowParameter();
        if (issyspreset) {
            form.setStatus(OperationStatus.VIEW);
            ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        }

    }
}
