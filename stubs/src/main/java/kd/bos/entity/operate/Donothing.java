/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/** An operation with no server logic of its own. */
public class Donothing extends FormOperate {
}
