/* Stand-in for the ERP host platform: a session is one connection to the in-memory HSQLDB, bound to
   the thread, with its own properties. */
package br.com.meldaria.jape.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class JapeSession {

    public static final int NORMAL_PRIORITY = 0;

    private static final ThreadLocal<SessionHandle> CURRENT = new ThreadLocal<>();

    public interface TXBlock {
        void doWithTx() throws Exception;
    }

    public static class SessionHandle {
        private final SessionHandle previous = CURRENT.get();
        private final Map<String, Object> properties = new HashMap<>();
        private final Connection connection;

        private SessionHandle(Connection connection) {
            this.connection = connection;
            // JdbcWrapper.openSession reads the session's connection from this property.
            properties.put("jdbc.connection", connection);
        }

        /** Runs the block and rolls back whatever it wrote. */
        public void execWithFakeTX(TXBlock block) throws Exception {
            try {
                block.doWithTx();
            } finally {
                connection.rollback();
            }
        }

        public boolean execWithTX(TXBlock block) throws Exception {
            try {
                block.doWithTx();
                connection.commit();
                return true;
            } catch (Exception e) {
                connection.rollback();
                throw e;
            }
        }

        // The stand-in has no timeouts, priorities or default row limit: these take no effect.
        public void setCanTimeout(boolean canTimeout) {
        }

        public void setPriorityLevel(int priority) {
        }

        public void setFindersMaxRows(int maxRows) {
        }
    }

    public static SessionHandle open() throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:erp", "SA", "");
        connection.setAutoCommit(false);
        SessionHandle handle = new SessionHandle(connection);
        CURRENT.set(handle);
        return handle;
    }

    /** Closes the session's connection and binds the session it was opened in, if any. */
    public static void close(SessionHandle handle) throws SQLException {
        if (handle != null) {
            CURRENT.set(handle.previous);
            handle.connection.close();
        }
    }

    public static boolean hasCurrentSession() {
        return CURRENT.get() != null;
    }

    public static Object getProperty(String name) {
        return CURRENT.get().properties.get(name);
    }

    public static void putProperty(String name, Object value) {
        CURRENT.get().properties.put(name, value);
    }
}
