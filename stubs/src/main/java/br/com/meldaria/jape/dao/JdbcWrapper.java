/* Stand-in for the ERP host platform: JDBC access through the current JapeSession's connection. */
package br.com.meldaria.jape.dao;

import br.com.meldaria.jape.core.JapeSession;

import java.sql.Connection;

public class JdbcWrapper {

    private Connection connection;

    public void openSession() {
        connection = (Connection) JapeSession.getProperty("jdbc.connection");
    }

    public Connection getConnection() {
        return connection;
    }

    /** Lets go of the connection; the JapeSession that owns it closes it. */
    public static void closeSession(JdbcWrapper wrapper) {
        if (wrapper != null) {
            wrapper.connection = null;
        }
    }
}
