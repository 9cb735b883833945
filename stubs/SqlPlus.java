/*
 * STAND-IN, not the product: replaces Oracle's sqlplus (no Oracle on this machine) for the LMS installer's category 1,
 * started through the script stubs/sqlplus as "sqlplus -S -L user/password@netservice @file". It logs in to an H2
 * database in Oracle mode named after the net service, in the stand-ins' folder ($STUBS_DB_DIR), the first login
 * being its administrator, and runs the file's statements up to EXIT;. Exit code 1 on a refused login or a failed
 * statement.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.microsoft.jdbc.sqlserver.SQLServerDriver;

public class SqlPlus {

    public static void main(String[] args) throws Exception {
        String logon = null;
        String file = null;
        for (String arg : args) {
            if (arg.startsWith("@")) {
                file = arg.substring(1);
            } else if (!arg.startsWith("-")) {
                logon = arg;
            }
        }
        int slash = logon.indexOf('/');
        int at = logon.lastIndexOf('@');
        String url = "jdbc:h2:" + SQLServerDriver.databaseDir() + "/oracle_" + logon.substring(at + 1) + ";MODE=Oracle";
        try (Connection connection = DriverManager.getConnection(url, logon.substring(0, slash), logon.substring(slash + 1, at));
                Statement statement = connection.createStatement()) {
            for (String sql : new String(Files.readAllBytes(Paths.get(file))).split(";")) {
                sql = sql.trim();
                if (sql.equalsIgnoreCase("EXIT")) {
                    break;
                }
                // Unlike sqlplus, which would run them, GRANT and CREATE TABLESPACE are only
                // printed here.
                if (sql.matches("(?is)(CREATE\\s+TABLESPACE|GRANT)\\b.*")) {
                    System.out.println("Passed over (the stand-in needs nothing for it): " + sql);
                    continue;
                }
                sql = sql.replaceAll("(?is)^CREATE\\s+USER\\s+(\\w+)\\s+IDENTIFIED\\s+BY\\s+\"?([^\\s\"]+)\"?.*",
                        "CREATE USER $1 PASSWORD '$2' ADMIN");
                if (!sql.isEmpty()) {
                    statement.execute(sql);
                    System.out.println("Ran: " + sql);
                }
            }
        } catch (SQLException e) {
            System.out.println("ERROR: " + e.getMessage());
            System.exit(1);
        }
    }
}
