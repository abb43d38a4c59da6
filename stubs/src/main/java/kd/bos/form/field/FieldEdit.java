/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The editor of a field of the form's entity. */
public class FieldEdit extends Control {
}
