/*
 * Runs the LMS installer with SQL Server (category 0) and Oracle (category 1), using the
 * command-line tools in the project's stubs folder, which write H2 databases under a temporary
 * folder. It then opens those databases to check the created tables. The last test calls
 * InstallerProcessUtil.excuteCommands directly with commands that print a lot of output, to check
 * that it does not hang.
 */
package jp.co.garrebex.lms.installer.lms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.ProgramRun;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.util.InstallerProcessUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The LMS installer on SQL Server (category 0) and Oracle (category 1), through the stand-ins in stubs/. */
class CreateDbStandInsTest {

    /**
     * The LMS root, with the installer folder created inside it.
     */
    @TempDir
    Path lms;

    /**
     * The folder given to the database tools as STUBS_DB_DIR; the tests open their H2 files here.
     */
    @TempDir
    Path databases;

    /**
     * The first and fifth option LOs are chosen, matching the selected flags passed to
     * folderAndLoAnswers. Then come a yes, the answers for the given database, and two final
     * yeses.
     */
    ProgramRun install(String category, String port, String... dbaAnswers) throws Exception {
        List<String> answers = InstallerSettingsTest.managerAndLos(category, port, "lmsuser",
                CreateDbPostgresTest.LMS_PASSWORD, "lmsdb", "y", "n", "n", "n", "y");
        answers.addAll(InstallerSettingsTest.folderAndLoAnswers(lms, true, false, false, false, true));
        answers.add("y");
        answers.addAll(Arrays.asList(dbaAnswers));
        answers.addAll(Arrays.asList("y", "y"));
        File dir = lms.resolve("installer").toFile();
        dir.mkdirs();
        // stubs goes first on PATH, so the installer's tool calls find the scripts there before
        // any installed ones.
        ProgramRun run = ProgramRun.run(dir, Map.of("STUBS_DB_DIR", databases.toString(),
                "PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH")),
                answers, Installer.class.getName());
        // The success message is checked here, so each test only needs to read the database.
        assertTrue(run.output.contains("The LMS database was created."), run.output);
        return run;
    }

    static void assertLmsTables(Connection c) throws Exception {
        var s = c.createStatement();
        assertEquals(Arrays.asList("admin@example.com"), CreateDbPostgresTest.column(s, "SELECT mail FROM people"));
        // The first and fifth option LOs, smartforce and xcalat, were chosen, and standard appears
        // as well.
        assertEquals(Arrays.asList("smartforce", "standard", "xcalat"),
                CreateDbPostgresTest.column(s, "SELECT lo_type_id FROM v_lo_list ORDER BY lo_type_id"));
    }

    @Test
    void createsTheLmsDatabaseOnSqlServer() throws Exception {
        install("0", "1433", "sa", "sapass");

        // SCHEMA=lmsdb: the database name is an H2 schema inside the file that is named from the
        // host and port.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + databases + "/sqlserver_localhost_1433;SCHEMA=lmsdb",
                "lmsuser", CreateDbPostgresTest.LMS_PASSWORD)) {
            assertLmsTables(c);
        }
    }

    @Test
    void createsTheLmsDatabaseOnOracleThroughSqlplus() throws Exception {
        // The Oracle run takes two more answers, ORCL and LMSDATA; the database file is named
        // after ORCL.
        install("1", "1521", "system", "manager", "ORCL", "LMSDATA");

        try (Connection c = DriverManager.getConnection(
                "jdbc:h2:" + databases + "/oracle_ORCL", "lmsuser", CreateDbPostgresTest.LMS_PASSWORD)) {
            assertLmsTables(c);
        }
    }

    @Test
    void sqlplusOutputLargerThanAPipeHoldsIsReadWhileItRuns() {
        // Logging is turned off so the 200000 bytes of output are not written to the log.
        Logger.getLogger(InstallerProcessUtil.class.getName()).setLevel(Level.OFF);
        // A child whose output fills the pipe blocks until someone reads it; the preemptive
        // timeout turns such a hang into a test failure.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            InstallerProcessUtil.excuteCommands(new String[] {"sh", "-c", "head -c 200000 /dev/zero"});
            // The second command writes the same amount to stderr and exits with 3. That must come
            // back as an InstallerException whose message contains the exit code.
            InstallerException e = assertThrows(InstallerException.class, () -> InstallerProcessUtil.excuteCommands(
                    new String[] {"sh", "-c", "head -c 200000 /dev/zero >&2; exit 3"}));
            assertTrue(e.getMessage().contains("EXIT CODE:3"), e.getMessage());
        });
    }
}
