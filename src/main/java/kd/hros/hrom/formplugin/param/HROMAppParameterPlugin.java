/*
 * Guards the save of application parameters by checking how many users the listed roles cover.
 * When a Donothing operation carries a paramvalid payload whose item key is save, it reads the
 * comma-separated role numbers in permrolenums and counts the distinct users of those roles. If
 * that count is above a configured limit, it cancels the save with an error tip. beforeDoOperation
 * drives the flow: parseRoleNums gives the role numbers, resolveMaxUserCount gives the limit, and
 * countDistinctUsersByRoleNums counts users and stops once the limit is passed.
 */
package kd.hros.hrom.formplugin.param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.param.dto.AppParamMsgTip;
import kd.bos.form.plugin.param.dto.AppParamValidInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hros.hrom.business.helper.WbBaseConfigServiceHelper;

/**
 * 应用参数插件
 *
 */
public class HROMAppParameterPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(HROMAppParameterPlugin.class);

    private static final String FIELD_PERM_ROLE_NUMS = "permrolenums";
    private static final String VAR_PARAM_VALID = "paramvalid";
    private static final String OP_SAVE = "save";
    private static final String ROLE_NUM_SEPARATOR = ",";
    //配置项用户ID上限
    private static final String CFG_CACHE_WARMUP_USER_ID_MAX = "wb_cachewarmup_useridmax";
    //配置项用户ID上限默认值
    private static final int DEFAULT_MAX_USER_COUNT = 15000;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Donothing operation can carry the paramvalid variable read below, so every other
        // operation passes without any check.
        if (!(args.getSource() instanceof Donothing)) {
            return;
        }
        Donothing source = (Donothing) args.getSource();
        String opKey = "";
        // opKey stays empty when the variable is absent, so the save check below then returns at
        // once.
        if (source.getOption().containsVariable(VAR_PARAM_VALID)) {
            String jsonStr = source.getOption().getVariableValue(VAR_PARAM_VALID);
            AppParamValidInfo appParamValidInfo = SerializationUtils.fromJsonString(jsonStr, AppParamValidInfo.class);
            opKey = appParamValidInfo.getItemKey();
        }
        if (!OP_SAVE.equals(opKey)) {
            return;
        }
        Object value = this.getModel().getValue(FIELD_PERM_ROLE_NUMS);
        // A null field value counts as empty, so a save with no role numbers is never blocked.
        String roleNumsText = value == null ? "" : value.toString().trim();
        if (roleNumsText.isEmpty()) {
            return;
        }
        List<String> roleNumList = parseRoleNums(roleNumsText);
        // Text such as " , , " trims down to no role numbers, which also skips the check.
        if (roleNumList.isEmpty()) {
            return;
        }
        // 用户ID上限
        int maxUserCount = resolveMaxUserCount();
        // 角色下用户数量（去重）
        int userCount = countDistinctUsersByRoleNums(roleNumList, maxUserCount);
        LOG.info("HROMAppParameterPlugin.beforeDoOperation roleCount:{}, userCount:{}, maxUserCount:{}",
            roleNumList.size(), userCount, maxUserCount);
        // Equal counts pass: with limit 15000, exactly 15000 distinct users saves and 15001 is
        // cancelled. Because counting stops early, a userCount above the limit may be lower than
        // the real total.
        if (userCount <= maxUserCount) {
            return;
        }
        // 截住保存操作
        args.setCancel(true);
        String msgKey =
            ResManager.loadKDString("角色关联的用户数量超过上限%1$s，请调整需要预热的角色编码", "HROMAppParameterPlugin_0",
                "hros-hrom-formplugin", new Object[0]);
        // The limit fills the %1$s placeholder of the localized message.
        String msg = String.format(msgKey, maxUserCount);
        AppParamMsgTip appParamMsgTip = new AppParamMsgTip(AppParamMsgTip.MessageType.Error, msg, null, null);
        // The cancel message is the JSON of an AppParamMsgTip of type Error, not plain text.
        args.setCancelMessage(SerializationUtils.toJsonString(appParamMsgTip));
    }

    /**
     * 解析提升速度角色编码
     */
    private List<String> parseRoleNums(String roleNumsText) {
        // The text is already trimmed and non-empty here, but a text made only of commas splits
        // into zero tokens because split drops trailing empty strings.
        String[] tokens = roleNumsText.split(ROLE_NUM_SEPARATOR);
        if (tokens.length == 0) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>(tokens.length);
        for (String token : tokens) {
            // Empty tokens from ",," are dropped, while repeated role numbers are kept; their
            // users collapse later in the user set.
            String trimmed = token == null ? "" : token.trim();
            if (!trimmed.isEmpty()) {
                list.add(trimmed);
            }
        }
        return list;
    }

    /**
     * 读取配置用户ID上限
     */
    private int resolveMaxUserCount() {
        String configVal;
        try {
            // Any exception from the config lookup falls back to the default limit instead of
            // failing the save.
            configVal = WbBaseConfigServiceHelper.getConfigVal(CFG_CACHE_WARMUP_USER_ID_MAX);
        } catch (Exception ex) {
            LOG.error(String.format("HROMAppParameterPlugin.resolveMaxUserCount load config:%s error",
                CFG_CACHE_WARMUP_USER_ID_MAX), ex);
            return DEFAULT_MAX_USER_COUNT;
        }
        if (configVal == null || configVal.trim().isEmpty()) {
            return DEFAULT_MAX_USER_COUNT;
        }
        try {
            // The parsed value is used as is: a limit of 0 cancels the save as soon as any listed
            // role has a user.
            return Integer.parseInt(configVal.trim());
        } catch (NumberFormatException ex) {
            LOG.warn("HROMAppParameterPlugin.resolveMaxUserCount illegal configVal:{}", configVal);
            return DEFAULT_MAX_USER_COUNT;
        }
    }

    /**
     * 统计角色关联用户数量（去重）
     */
    private int countDistinctUsersByRoleNums(List<String> roleNumList, int maxUserCount) {
        // A set, so a user in several roles counts once: roles with users {1,2} and {2,3} give 3.
        Set<Long> userIdSet = new HashSet<>();
        for (String roleNum : roleNumList) {
            List<Long> users;
            try {
                users = PermissionServiceHelper.getUsersByRoleNum(roleNum);
            } catch (Exception ex) {
                LOG.error(String.format("HROMAppParameterPlugin.getUsersByRoleNum roleNum:%s error", roleNum), ex);
                // A role whose lookup throws is logged and treated as having no users, so a failed
                // lookup can only lower the count.
                continue;
            }
            if (users == null || users.isEmpty()) {
                continue;
            }
            userIdSet.addAll(users);
            // 已超过上限时，提前返回，避免不必要的循环
            if (userIdSet.size() > maxUserCount) {
                return userIdSet.size();
            }
        }
        return userIdSet.size();
    }
}
