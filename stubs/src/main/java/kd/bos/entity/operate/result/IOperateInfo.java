/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();

    Object getPkValue();
}
