/*
 * STAND-IN, not the product: replaces the SQL Server 2000 JDBC driver (no registry serves it) and the SQL Server behind
 * it (none on this machine) for DBSet, DBSet_Cont and the LMS installer's category 0. It hands the SQL on to H2 in
 * MSSQLServer mode: one H2 database per server (host and port) in $STUBS_DB_DIR (default: the system temp folder), the
 * first login to a new server being its administrator. A SQL Server database is an H2 schema, a login an H2 user.
 */
package com.microsoft.jdbc.sqlserver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {

    private static final String PREFIX = "jdbc:microsoft:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The folder of the stand-ins' H2 databases. */
    public static String databaseDir() {
        String dir = System.getenv("STUBS_DB_DIR");
        return new File(dir == null || dir.isEmpty() ? System.getProperty("java.io.tmpdir") : dir).getAbsolutePath();
    }

    /** T-SQL that H2 does not take, rewritten: databases are schemas, logins are users; users and roles need nothing. */
    static String translate(String sql) {
        return sql.replaceAll("(?i)\\bCREATE\\s+DATABASE\\b", "CREATE SCHEMA")
                .replaceAll("(?i)\\bCREATE\\s+LOGIN\\s+(\\w+)\\s+WITH\\s+PASSWORD\\s*=\\s*('[^']*')[^;\\n]*", "CREATE USER $1 PASSWORD $2 ADMIN")
                .replaceAll("(?i)\\bCREATE\\s+USER\\s+\\w+\\s+FOR\\s+LOGIN\\s+\\w+", "")
                .replaceAll("(?i)\\bALTER\\s+ROLE\\s+\\w+\\s+ADD\\s+MEMBER\\s+\\w+", "");
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // host:port[;DatabaseName=db]
        String[] parts = url.substring(PREFIX.length()).split(";");
        StringBuilder h2 = new StringBuilder("jdbc:h2:").append(databaseDir()).append("/sqlserver_")
                .append(parts[0].replace(':', '_')).append(";MODE=MSSQLServer");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].regionMatches(true, 0, "DatabaseName=", 0, 13)) {
                h2.append(";SCHEMA=").append(parts[i].substring(13));
            }
        }
        Connection connection = DriverManager.getConnection(h2.toString(), info);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    Object result = invoke(connection, method, args);
                    if (!(result instanceof Statement) || !method.getName().equals("createStatement")) {
                        return result;
                    }
                    Statement statement = (Statement) result;
                    // Unlike the real driver, which passes SQL to the server as written, only
                    // execute(String) is rewritten by translate here. executeUpdate, executeQuery
                    // and prepareStatement get the SQL untouched.
                    return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] {Statement.class},
                            (p, m, a) -> invoke(statement, m, m.getName().equals("execute") && a.length == 1
                                    ? new Object[] {translate((String) a[0])} : a));
                });
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 2000;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
