/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.print.core.data.datasource;

/** A data source of a print template, named by the entity whose records it prints. */
public class PrtDataSource {
    private final String dsName;

    public PrtDataSource(String dsName) {
        this.dsName = dsName;
    }

    public String getDsName() {
        return dsName;
    }
}
