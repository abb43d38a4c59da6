/*
 * Employee information rules of the proof application.
 */
package kd.hros.hrom.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hros.hrom.business.service.impl.EmployeeInfoServiceImpl;

/**
 * 员工信息服务
 */
public interface IEmployeeInfoService {

    static IEmployeeInfoService getInstance() {
        return EmployeeInfoServiceImpl.INSTANCE;
    }

    /**
     * 按优先级从员工的多份合同中选出一份
     */
    DynamicObject selectContractByPriority(DynamicObject[] contracts);
}
