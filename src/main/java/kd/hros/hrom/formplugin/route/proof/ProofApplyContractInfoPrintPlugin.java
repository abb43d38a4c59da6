/*
 * Cuts the contract info data source of a proof print down to one row. When that data source loads
 * more than one row, the row ids are collected, the matching contract records are loaded, and the
 * employee info service picks one of them by its priority rule. Every other row is then removed
 * from the loaded row list in place. Any other data source, a single row, no ids, no loaded
 * records or no pick leaves the rows untouched.
 */
package kd.hros.hrom.formplugin.route.proof;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hrom.business.service.IEmployeeInfoService;

/**
 * 证明打印中合同信息数据源只保留按优先级选出的唯一一条合同
 */
public class ProofApplyContractInfoPrintPlugin extends AbstractPrintPlugin {

    /**
     * This is compared with the print data source name, while HRPI_CONTRACTINFO names the entity
     * that is loaded; the two hold the same text but serve those two roles.
     */
    private static final String DS_CONTRACT_INFO = "hrpi_contractinfo";
    private static final String HRPI_CONTRACTINFO = "hrpi_contractinfo";
    private static final String ID = "id";

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);
        PrtDataSource dataSource = evt.getDataSource();
        List<DataRowSet> dataRowSets = evt.getDataRowSets();
        // 仅处理合同信息数据源且多于一条记录的情况
        if (!DS_CONTRACT_INFO.equals(dataSource.getDsName()) || dataRowSets == null
                || dataRowSets.size() <= 1) {
            return;
        }
        List<Long> contractIds = collectContractIds(dataRowSets);
        if (contractIds.isEmpty()) {
            return;
        }
        DynamicObject[] contractInfos = new HRBaseServiceHelper(HRPI_CONTRACTINFO)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(ID, "in", contractIds)});
        if (contractInfos == null || contractInfos.length == 0) {
            return;
        }
        DynamicObject targetContract = IEmployeeInfoService.getInstance()
                .selectContractByPriority(contractInfos);
        if (targetContract == null) {
            return;
        }
        retainTargetRow(dataRowSets, targetContract.getLong(ID));

    }
    /**
     * Null ids are skipped, and a value whose text is not a number makes Long.valueOf throw.
     */
    private List<Long> collectContractIds(List<DataRowSet> dataRowSets) {
        List<Long> contractIds = new ArrayList<>(dataRowSets.size());
        for (DataRowSet row : dataRowSets) {
            Object idVal = row.getField(ID).getValue();
            if (idVal != null) {
                contractIds.add(Long.valueOf(idVal.toString()));
            }
        }
        return contractIds;
    }
    /**
     * Rows with a null id or any other id are removed through the iterator, so the caller's list
     * itself shrinks; several rows carrying the target id would all stay.
     */
    private void retainTargetRow(List<DataRowSet> dataRowSets, long targetId) {
        Iterator<DataRowSet> it = dataRowSets.iterator();
        while (it.hasNext()) {
            DataRowSet row = it.next();
            Object idVal = row.getField(ID).getValue();
            if (idVal == null || Long.parseLong(idVal.toString()) != targetId) {
                it.remove();
            }
        }
    }
}
