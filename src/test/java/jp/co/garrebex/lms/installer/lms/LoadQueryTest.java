/*
 * Builds installer values with a stored manager answer, runs the SQL Server action's query loader
 * on a test resource, and checks the exact statement list it returns.
 */
package jp.co.garrebex.lms.installer.lms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;

import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.TestValues;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CreateDbAbstractAction.loadQuery, as the SQL Server action runs it: GO lines dropped, placeholders filled, split at ';'. */
class LoadQueryTest {

    @TempDir
    Path installer;

    @Test
    void splitsStatementsAcrossLinesSeveralOnALineAndAtALinesStartOrEnd() throws Exception {
        InstallerValues values = TestValues.lmsInstaller(installer);
        ManagerInputValue manager = new ManagerInputValue();
        manager.setDbName("lmsdb");
        manager.setDbUser("lms");
        manager.setDbPassword("secret");
        // Stored under the manager action; the expected statements carry lmsdb and lms from these
        // values.
        TestValues.setActionValue(values, new ManagerInputAction(), manager);

        String[] queries = new CreateDbMsSqlServerAction().loadQuery(values, "sql/split.sql", "UTF-8");

        // A statement spanning lines keeps its inner line breaks as the platform separator, so the
        // expectation uses it.
        String nl = System.getProperty("line.separator");
        assertArrayEquals(new String[] {
            "CREATE TABLE lmsdb (" + nl + "  id INT" + nl + ")",
            "INSERT INTO t VALUES (1)",
            "INSERT INTO t VALUES (2)",
            "INSERT INTO t VALUES ('lms')",
            "UPDATE t SET id = 4"}, queries);
    }
}
