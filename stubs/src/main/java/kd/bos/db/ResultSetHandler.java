/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
