/*
 * Ids of the preset bill types and proof types of the proof application (data/preset.json).
 */
package kd.hros.common.constants;

/**
 * 证明申请常量
 */
public interface ProofApplyConstants {
    /** 在职证明单据类型 */
    Long BILLTYPE_ACTIVE_ID = 2411651783374446592L;
    /** 离职证明单据类型 */
    Long BILLTYPE_INACTIVE_ID = 2411652904621486080L;
    /** 实习证明单据类型 */
    Long BILLTYPE_INTERN_ID = 2411653724566006784L;
    /** 在职证明种类 */
    Long PROOFTYPE_ACTIVE = 2411655091384846336L;
    /** 离职证明种类 */
    Long PROOFTYPE_INACTIVE = 2411655432545337344L;
    /** 实习证明种类 */
    Long PROOFTYPE_INTERN = 2411655780907449344L;
}
