/*
 * Runs the whole LMS installer with PostgreSQL (category 2) against a real local server. One test
 * checks the database the installer creates; the other makes the database step fail and checks
 * that the LMS files are restored. answers builds the full answer list from
 * InstallerSettingsTest's helpers and adds the database administrator answers. column reads the
 * first column of a query. Before each test the LMS database and its role are dropped, so every
 * run starts without them.
 */
package jp.co.garrebex.lms.installer.lms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.garrebex.lms.installer.ProgramRun;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LMS installer on category 2. Needs the PostgreSQL server on localhost:5432 with the superuser postgres, password
 * postgres (.ci/run sets it up).
 */
class CreateDbPostgresTest {

    /**
     * The database name is appended to this URL: postgres for setup, lmstest for checking the
     * result.
     */
    static final String URL = "jdbc:postgresql://localhost:5432/";

    /** The LMS user's password: its '$' is plain text, not a regex group reference. */
    static final String LMS_PASSWORD = "lms$pass";

    @TempDir
    Path lms;

    @BeforeEach
    void noLmsDatabaseYet() throws Exception {
        try (Connection c = DriverManager.getConnection(URL + "postgres", "postgres", "postgres");
                Statement s = c.createStatement()) {
            // FORCE ends any open sessions so the drop does not fail on a leftover connection. The
            // role is dropped after the database because objects in that database may still depend
            // on it.
            s.execute("DROP DATABASE IF EXISTS lmstest WITH (FORCE)");
            s.execute("DROP ROLE IF EXISTS lmstest_user");
        }
    }

    static List<String> answers(Path lms, String dbaPassword) {
        // The option LO choice (third and fourth selected) has to match the selected flags passed
        // to folderAndLoAnswers below; otherwise the answers fall out of step with the questions.
        List<String> a = InstallerSettingsTest.managerAndLos("2", "5432", "lmstest_user", LMS_PASSWORD, "lmstest",
                "n", "n", "y", "y", "n");
        a.addAll(InstallerSettingsTest.folderAndLoAnswers(lms, false, false, true, true, false));
        // dbaPassword is the only answer that differs between the tests; a wrong value makes the
        // database step fail.
        a.addAll(Arrays.asList("y", "postgres", dbaPassword, "postgres", "y", "y"));
        return a;
    }

    static List<String> column(Statement s, String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    @Test
    void createsTheLmsDatabaseWithTheSelectedOptionLos() throws Exception {
        ProgramRun run = InstallerSettingsTest.install(lms, answers(lms, "postgres"));

        // run.output is the failure message, so a failed check shows the installer's console.
        assertTrue(run.output.contains("The LMS database was created."), run.output);
        try (Connection c = DriverManager.getConnection(URL + "lmstest", "lmstest_user", LMS_PASSWORD);
                Statement s = c.createStatement()) {
            // The people table must hold exactly one mail address.
            assertEquals(Arrays.asList("admin@example.com"), column(s, "SELECT mail FROM people"));
            // The table and the view must both list standard plus the two chosen LO types, offline
            // and scorm.
            assertEquals(Arrays.asList("offline", "scorm", "standard"),
                    column(s, "SELECT lo_type_id FROM lo_type ORDER BY lo_type_id"));
            assertEquals(Arrays.asList("offline", "scorm", "standard"),
                    column(s, "SELECT lo_type_id FROM v_lo_list ORDER BY lo_type_id"));
        }
    }

    @Test
    void aFailingDatabaseStepRestoresTheLmsFiles() throws Exception {
        // The files are written before the run so the test can check that they come back byte for
        // byte.
        Path classes = Files.createDirectories(lms.resolve("WEB-INF/classes"));
        Files.writeString(classes.resolve("manager.properties"), "server_name=before\ndb_pass=old\n");
        Files.writeString(classes.resolve("mail.properties"), "# before\nSMTP_HOST=old.example.com\n");

        // A wrong administrator password makes the database step fail after the settings steps
        // have rewritten the files.
        ProgramRun run = InstallerSettingsTest.install(lms, answers(lms, "wrong"));

        assertTrue(run.output.contains("The LMS database could not be created.\n"
                + "An error occurred. See installer.log for details."), run.output);
        assertTrue(run.output.contains("The LMS files were restored."), run.output);
        // The text is compared exactly, so restored files must be the original bytes, not an
        // equivalent rewrite.
        assertEquals("server_name=before\ndb_pass=old\n", Files.readString(classes.resolve("manager.properties")));
        assertEquals("# before\nSMTP_HOST=old.example.com\n", Files.readString(classes.resolve("mail.properties")));
    }
}
