/*
 * Data access of the proof application: employees and their HR records, bill types, template
 * plans, receive locations and the bills themselves.
 */
package kd.hros.hrom.business.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hrom.business.service.IEmployeeInfoService;

/**
 * 证明申请数据服务
 */
public final class ProofApplyDBServiceHelper {

    /**
     * Entity of HR employees, read by the employee lookup by user and by id.
     */
    private static final String HRPI_EMPLOYEE = "hrpi_employee";
    /**
     * Entity of proof template plans, shared by the proof type match, the template match and the
     * lookup by id.
     */
    private static final String HROM_PROOFTEMPLATEPLAN = "hrom_prooftemplateplan";
    /**
     * Field names read both by the enabled-and-org filter and by the org sort in matchForOrg.
     */
    private static final String ENABLE = "enable";
    private static final String ADMINORG = "adminorg";

    private ProofApplyDBServiceHelper() {
    }

    /**
     * 当前用户关联的HR员工，没有时返回null
     */
    public static DynamicObject getCurrentEmployee(long userId) {
        // Matches the employee whose user field equals the given user id.
        return queryOne(HRPI_EMPLOYEE, "", new QFilter[] {new QFilter("user", "=", userId)});
    }

    public static boolean isInternEmployee(Long employeeId) {
        // false both when no employee loads for the id and when its isintern flag is off.
        DynamicObject employee = getEmployeeById(employeeId);
        return employee != null && employee.getBoolean("isintern");
    }

    public static DynamicObject getEmployeeById(Object employeeId) {
        return new HRBaseServiceHelper(HRPI_EMPLOYEE).loadSingle(employeeId);
    }

    /**
     * The signing company of the contract that IEmployeeInfoService picks among the employee's
     * contracts; null without an employee or a contract.
     */
    public static DynamicObject getEmployeeSignCompany(DynamicObject employee) {
        if (employee == null) {
            return null;
        }
        // Only signcompany is requested for the employee's contracts; the rows, possibly none, go
        // to selectContractByPriority, which returns null for an empty array.
        DynamicObject[] contracts = query("hrpi_contractinfo", "signcompany",
            new QFilter[] {new QFilter("employee", "=", employee.getPkValue())});
        DynamicObject contract = IEmployeeInfoService.getInstance().selectContractByPriority(contracts);
        return contract == null ? null : contract.getDynamicObject("signcompany");
    }

    public static DynamicObject getBillTypeById(Long billTypeId) {
        return BusinessDataServiceHelper.loadSingle(billTypeId, "bos_billtype");
    }

    public static DynamicObject[] query(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(fields, filters);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(fields, filters);
    }

    public static void saveBill(String entity, DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    /**
     * 按字段值新增一条记录
     */
    public static void insert(String entity, Map<String, Object> data) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = helper.generateEmptyDynamicObject();
        // The record starts empty, and each map entry is set as field name to value before it is
        // saved as one record.
        data.forEach(record::set);
        helper.saveOne(record);
    }

    /**
     * 按单据id批量更新字段值，id -> (字段 -> 值)
     */
    public static void batchUpdateBillField(Map<Long, Map<String, Object>> bills, String entity) {
        // Returning early on an empty map keeps an in-filter with no ids from being queried.
        if (bills.isEmpty()) {
            return;
        }
        // Only loaded rows are visited, so an id with no row is skipped; for example, {8001 ->
        // {billstatus -> C}} loads row 8001, sets billstatus to C, and all rows are then saved in
        // one call.
        DynamicObject[] rows = query(entity, "", new QFilter[] {new QFilter("id", "in", bills.keySet())});
        for (DynamicObject row : rows) {
            bills.get(row.getLong("id")).forEach(row::set);
        }
        SaveServiceHelper.save(rows);
    }

    /**
     * 证明发放/取证记录中是否有该证明申请单的记录
     */
    public static Boolean queryRecordInfo(String entity, String proofApplyId) {
        // Only id is loaded; true as soon as one record refers to the given proof application id.
        return queryOne(entity, "id", new QFilter[] {new QFilter("proofapplyid", "=", proofApplyId)}) != null;
    }

    public static DynamicObject getPerContact(String fields, List<Long> employeeIds) {
        // One record for all the given employees together, not one per employee.
        return queryOne("hrpi_percontact", fields, new QFilter[] {new QFilter("employee", "in", employeeIds)});
    }

    public static DynamicObject getPerAddress(String fields, List<Long> employeeIds) {
        return queryOne("hrpi_peraddress", fields, new QFilter[] {new QFilter("employee", "in", employeeIds)});
    }

    /**
     * 管理组织可用的证明种类：可用的证明模板方案所属的证明种类
     */
    public static Set<Long> getMatchedProofTypeIds(long adminOrgId) {
        // LinkedHashSet keeps the query order and keeps a proof type once when several plans share
        // it.
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject plan : query(HROM_PROOFTEMPLATEPLAN, "prooftype", enabledOrgFilters(adminOrgId))) {
            // Plans without a proof type are skipped, so no null id reaches the set.
            if (plan.getDynamicObject("prooftype") != null) {
                ids.add(plan.getLong("prooftype.id"));
            }
        }
        return ids;
    }

    /**
     * Rule: a template plan serves an admin org when it is enabled and its adminorg is that org or
     * empty (every org). Plans of the org itself come before the ones for every org.
     */
    public static List<DynamicObject> matchProofTemplate(Long proofTypeId, long adminOrgId) {
        // The proof type is added to the shared enabled-and-org filters.
        return matchForOrg(HROM_PROOFTEMPLATEPLAN, "", adminOrgId, new QFilter("prooftype", "=", proofTypeId));
    }

    /**
     * Rule: a receive location serves an admin org by the same rule as a template plan.
     */
    public static List<DynamicObject> matchReceiveLoc(long adminOrgId) {
        // adminorg is loaded because the sort in matchForOrg reads it.
        return matchForOrg("hrom_receivelocation", "id,adminorg", adminOrgId);
    }

    private static List<DynamicObject> matchForOrg(String entity, String fields, long adminOrgId, QFilter... more) {
        // The filter array is copied into a list so that the caller's extra filters can be
        // appended.
        List<QFilter> filters = new ArrayList<>(List.of(enabledOrgFilters(adminOrgId)));
        filters.addAll(List.of(more));
        // Copied into an ArrayList because sorting needs a mutable list.
        List<DynamicObject> rows = new ArrayList<>(List.of(query(entity, fields, filters.toArray(new QFilter[0]))));
        // false sorts before true, so rows of the org come before rows with an empty adminorg;
        // List.sort is stable, so each group keeps its query order. For example, [A empty, B org
        // 110, C empty] becomes [B, A, C].
        rows.sort(Comparator.comparing(row -> row.getDynamicObject(ADMINORG) == null));
        return rows;
    }

    private static QFilter[] enabledOrgFilters(long adminOrgId) {
        // enable is 1 and adminorg equals the org or is empty; for a bill without an admin org,
        // ProofApplyHelper passes 0 here.
        return new QFilter[] {new QFilter(ENABLE, "=", "1"),
            new QFilter(ADMINORG, "=", adminOrgId).or(ADMINORG, "is null", null)};
    }

    public static DynamicObject getProofTemplatePlan(long templateId, String fields) {
        return queryOne(HROM_PROOFTEMPLATEPLAN, fields, new QFilter[] {new QFilter("id", "=", templateId)});
    }

    /**
     * 任职的岗位信息（含工作地）
     */
    public static DynamicObject[] queryByAssignmentIds(Collection<Long> assignmentIds) {
        // Loads position and workplace for every position relation of the given assignments.
        return query("hrpi_empposorgrel", "position,workplace",
            new QFilter[] {new QFilter("assignment", "in", assignmentIds)});
    }
}
