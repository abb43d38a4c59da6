/* Stand-in for the host platform: written from what the plug-ins call, not the real implementation. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.orm.DataStore;

/** SQL of the platform's tables, run on an in-memory H2 database made from db/schema.sql. */
public final class DB {
    private static Connection connection;

    private DB() {
    }

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
            String schema = DataStore.resource("db/schema.sql");
            try (Statement st = connection.createStatement()) {
                for (String sql : schema.split(";")) {
                    if (!sql.trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            }
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, SqlParameter[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i].getValue());
        }
        return ps;
    }

    /**
     * The route is ignored: every query and update runs on the one in-memory H2 database, whereas
     * the platform's DB sends it to the database the route names.
     */
    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(DBRoute route, String sql, SqlParameter[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long genLongId(String table) {
        return DataStore.newId();
    }

    public static String genStringId(String table) {
        return String.valueOf(DataStore.newId());
    }
}
