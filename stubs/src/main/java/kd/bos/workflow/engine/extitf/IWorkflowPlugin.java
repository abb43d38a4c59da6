/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
    default void notify(AgentExecution execution) {
    }
}
