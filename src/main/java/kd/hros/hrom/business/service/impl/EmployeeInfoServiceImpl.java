/*
 * The employee information rules: which of an employee's contracts a proof states.
 */
package kd.hros.hrom.business.service.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hros.hrom.business.service.IEmployeeInfoService;

/**
 * 员工信息服务实现
 */
public final class EmployeeInfoServiceImpl implements IEmployeeInfoService {

    public static final EmployeeInfoServiceImpl INSTANCE = new EmployeeInfoServiceImpl();

    /** 合同状态：生效中 */
    private static final String CONTRACT_IN_FORCE = "1";

    /**
     * Rule: a contract in force (contractstatus 1) comes before any other, and among equals the
     * one with the latest start date wins; null when there is no contract.
     */
    @Override
    public DynamicObject selectContractByPriority(DynamicObject[] contracts) {
        if (contracts == null || contracts.length == 0) {
            return null;
        }
        Comparator<DynamicObject> byStatus =
            Comparator.comparing(c -> CONTRACT_IN_FORCE.equals(c.getString("contractstatus")));
        Comparator<DynamicObject> byStart =
            Comparator.comparing(c -> c.getDate("startdate"), Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
        return Arrays.stream(contracts).max(byStatus.thenComparing(byStart)).orElse(null);
    }
}
