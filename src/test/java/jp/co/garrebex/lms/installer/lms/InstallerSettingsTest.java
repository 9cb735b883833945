/*
 * Runs the LMS installer as its own process from an installer folder inside a temporary LMS
 * folder, feeds every answer on stdin, and checks the files the installer writes. managerAndLos
 * and folderAndLoAnswers build the answers in the order the installer asks its questions. Each
 * test appends its final answers, and install runs the installer and fails unless it exits with 0.
 * The tests cover a full run, answering no to the update, a second run that offers the installed
 * values as defaults, and refused answers that are asked again.
 */
package jp.co.garrebex.lms.installer.lms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jp.co.garrebex.lms.installer.ProgramRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The LMS installer's settings steps, run as a user runs it: from a folder inside the LMS, answers on stdin. */
class InstallerSettingsTest {

    @TempDir
    Path lms;

    /** Runs the LMS installer from {@code <lms>/installer}. */
    static ProgramRun install(Path lms, List<String> answers) throws Exception {
        // Running from lms/installer puts the LMS folder one level above the installer.
        File dir = lms.resolve("installer").toFile();
        dir.mkdirs();
        ProgramRun run = ProgramRun.run(dir, Collections.emptyMap(), answers, Installer.class.getName());
        // The console output is the failure message, so a failed run shows what the installer
        // printed.
        assertEquals(0, run.exitCode, run.output);
        return run;
    }

    /** Manager answers (category, port, user, password, database), the option LO choice (y/n each). */
    static List<String> managerAndLos(String category, String port, String user, String password, String db,
            String... los) {
        // Nine values, from the two host names through "UTF8", and a yes. Then one y/n per option
        // LO, followed by a final yes.
        List<String> a = new ArrayList<>(Arrays.asList(
                "lmshost", "lohost", category, "localhost", user, password, port, db, "UTF8", "y"));
        a.addAll(Arrays.asList(los));
        a.add("y");
        return a;
    }

    /** Answers for LUMP, mail, the selected LOs (in installer.xml's order) and the screen definition. */
    static List<String> folderAndLoAnswers(Path lms, boolean... selected) {
        // The LUMP folder name contains ü to test non-ASCII paths. It is followed by a yes, the
        // SMTP host and port, four mail addresses and another yes.
        List<String> a = new ArrayList<>(Arrays.asList(lms.resolve("lump-ü").toString(), "y",
                "smtp.example.com", "25", "büro@example.com", "admin@example.com", "mailer@example.com",
                "help@example.com", "y"));
        // One row per option LO, in installer.xml's order, ending with its yes. A row is added
        // only when that LO is selected, so selected must have five flags that match the y/n
        // answers given to managerAndLos.
        String[][] lo = {
            {"http://material.example.com/", "0", "sfhost", "sfuser", "sfpass", "1433", "sfdb", "y"},
            {"qmid", "qmsum", "http://qm.example.com/", "qmkey", "http://assess.example.com/", "y"},
            {lms.resolve("offline").toString(), "y"},
            {"scormhost", "8080", "/scorm/", lms.resolve("scorm").toString(), "y"},
            {"2", "xcal1", "xcal2", lms.resolve("xcalat").toString(), "y"}};
        for (int i = 0; i < lo.length; i++) {
            if (selected[i]) {
                a.addAll(Arrays.asList(lo[i]));
            }
        }
        // The CSV folder and its confirmation always come last.
        a.addAll(Arrays.asList(lms.resolve("csv").toString(), "y"));
        return a;
    }

    static Properties load(Path file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            p.load(in);
        }
        return p;
    }

    static Path conf(Path lms, String name) {
        return lms.resolve("WEB-INF/classes").resolve(name);
    }

    @Test
    void fullRunWritesEveryAnswerIntoTheLmsFiles() throws Exception {
        List<String> answers = managerAndLos("2", "5432", "lms", "secret", "lmsdb", "y", "y", "y", "y", "y");
        answers.addAll(folderAndLoAnswers(lms, true, true, true, true, true));
        // n declines database creation. The last answer accepts the update; the no-update test
        // answers it with n.
        answers.addAll(Arrays.asList("n", "y", "y"));
        install(lms, answers);

        Properties manager = load(conf(lms, "manager.properties"));
        assertEquals("lmshost", manager.getProperty("server_name"));
        assertEquals("lohost", manager.getProperty("lo_server_name"));
        // system_dir is the canonical path of the LMS, the parent of the installer folder.
        assertEquals(lms.toFile().getCanonicalPath(), manager.getProperty("system_dir"));
        // system_url is built from the server_name answer.
        assertEquals("http://lmshost/lms/", manager.getProperty("system_url"));
        assertEquals("2", manager.getProperty("db_server"));
        assertEquals("secret", manager.getProperty("db_pass"));
        // Category 2 selects the PostgreSQL driver and its connection file.
        assertEquals("org.postgresql.Driver", manager.getProperty("db_driver"));
        assertEquals("connection_postgres.properties", manager.getProperty("db_con_str"));

        String lump = lms.resolve("lump-ü").toString();
        assertEquals(lump, load(conf(lms, "lump.properties")).getProperty("lump_dir"));
        assertTrue(Files.readString(conf(lms, "lump.properties")).contains("lump-\\u00fc"));
        assertTrue(Files.readString(conf(lms, "lump.properties.native"), StandardCharsets.UTF_8)
                .contains("lump_dir=" + lump + "\n"));
        assertEquals("büro@example.com", load(conf(lms, "mail.properties")).getProperty("MAIL_FROM"));
        assertEquals("admin@example.com", load(conf(lms, "mail.properties")).getProperty("SITE_ADMINISTRATOR_MAIL"));
        assertTrue(Files.readString(conf(lms, "mail.properties.native"), StandardCharsets.UTF_8)
                .contains("MAIL_FROM=büro@example.com\n"));

        Properties smartforce = load(conf(lms, "smartforce.properties"));
        assertEquals("http://material.example.com/", smartforce.getProperty("material_url"));
        assertEquals("sfpass", smartforce.getProperty("db_pass"));
        assertEquals("com.microsoft.jdbc.sqlserver.SQLServerDriver", smartforce.getProperty("db_driver"));
        assertEquals("qmkey", load(conf(lms, "perception.properties")).getProperty("ServerKey"));
        assertEquals(lms.resolve("offline").toString(), load(conf(lms, "offline.properties")).getProperty("material_temp"));
        Properties scorm = load(conf(lms, "scorm.properties"));
        assertEquals("scormhost", scorm.getProperty("scorm_name_1"));
        // $SERVERNAME$ stays as written, while the port and path come from the SCORM answers.
        assertTrue(scorm.getProperty("start_scorm_lo_server_url").startsWith("http://$SERVERNAME$:8080/scorm/FrameworkServlet?"));
        Properties xcalat = load(conf(lms, "xcalat.properties"));
        assertEquals("xcal2", xcalat.getProperty("xcal_name2"));

        // The CSV folder answer ends up as an attribute value in screen.xml.
        assertTrue(Files.readString(lms.resolve("WEB-INF/framework/screen.xml"))
                .contains("value=\"" + lms.resolve("csv") + "\""));
        // Every folder given in the answers is created.
        for (String folder : new String[] {"lump-ü", "offline", "scorm", "xcalat", "csv"}) {
            assertTrue(Files.isDirectory(lms.resolve(folder)), folder);
        }
        // installer/temp is removed at the end of a successful run.
        assertFalse(Files.exists(lms.resolve("installer/temp")));
    }

    @Test
    void answeringNoToTheUpdateLeavesTheLmsUntouched() throws Exception {
        // manager.properties exists before the run, so there is an installed file for the
        // installer to leave alone.
        Path manager = conf(lms, "manager.properties");
        Files.createDirectories(manager.getParent());
        Files.writeString(manager, "# installed\nserver_name=old\n");
        List<String> answers = managerAndLos("2", "5432", "lms", "secret", "lmsdb", "n", "n", "n", "n", "n");
        answers.addAll(folderAndLoAnswers(lms, false, false, false, false, false));
        // The last answer, n, refuses the update.
        answers.addAll(Arrays.asList("n", "y", "n"));
        install(lms, answers);

        assertEquals("# installed\nserver_name=old\n", Files.readString(manager));
        // Only the original file remains in the folder: no .native copy or other new file was
        // written next to it.
        try (var files = Files.list(manager.getParent())) {
            assertEquals(1, files.count());
        }
        assertFalse(Files.exists(lms.resolve("lump-ü")));
        assertFalse(Files.exists(lms.resolve("csv")));
        assertFalse(Files.exists(lms.resolve("WEB-INF/framework")));
    }

    @Test
    void reRunOffersTheInstalledValuesAsDefaults() throws Exception {
        List<String> first = managerAndLos("2", "5432", "lms", "secret", "lmsdb", "n", "n", "n", "y", "n");
        first.addAll(folderAndLoAnswers(lms, false, false, false, true, false));
        first.addAll(Arrays.asList("n", "y", "y"));
        install(lms, first);
        Properties manager = load(conf(lms, "manager.properties"));
        Properties scorm = load(conf(lms, "scorm.properties"));
        String screen = Files.readString(lms.resolve("WEB-INF/framework/screen.xml"));

        // Nine empty answers accept the defaults offered from the first run's values, from the
        // host names through the encoding.
        List<String> enter = new ArrayList<>(Collections.nCopies(9, ""));
        // The same LO choice as the first run, scorm only. Then the LUMP folder is left at its
        // default and confirmed.
        enter.addAll(Arrays.asList("y", "n", "n", "n", "y", "n", "y", "", "y"));
        // The SMTP host, port and four mail addresses are left at their defaults.
        enter.addAll(Collections.nCopies(6, ""));
        // The four SCORM answers and the CSV folder are left at their defaults, followed by the
        // same final answers as the first run.
        enter.addAll(Arrays.asList("y", "", "", "", "", "y", "", "y", "n", "y", "y"));
        ProgramRun run = install(lms, enter);

        // The prompt shows the installed password in brackets as the default.
        assertTrue(run.output.contains("Database password [secret] : "), run.output);
        // The properties are compared as maps, so rewriting them in a different order still
        // matches; screen.xml must be identical text.
        assertEquals(manager, load(conf(lms, "manager.properties")));
        assertEquals(scorm, load(conf(lms, "scorm.properties")));
        assertEquals(screen, Files.readString(lms.resolve("WEB-INF/framework/screen.xml")));
    }

    @Test
    void aRefusedAnswerShowsItsErrorAndAsksAgain() throws Exception {
        // Three answers are refused: an empty host name, category 7 and "maybe" to the
        // confirmation. Each is followed by a valid answer.
        List<String> answers = new ArrayList<>(Arrays.asList("", "lmshost", "lohost", "7", "2", "localhost", "lms", "",
                "5432", "lmsdb", "UTF8", "maybe", "y", "n", "n", "n", "n", "n", "y"));
        answers.addAll(folderAndLoAnswers(lms, false, false, false, false, false));
        answers.addAll(Arrays.asList("n", "y", "n"));
        ProgramRun run = install(lms, answers);

        assertTrue(run.output.contains("LMS server host name : The LMS server host name is required.\n"
                + "LMS server host name : LO server host name"), run.output);
        // The refusal message is followed by the same question asked again.
        assertTrue(run.output.contains("2: PostgreSQL) : Enter 0, 1 or 2.\nDatabase (0: SQL Server"), run.output);
        // The confirmation question appears twice with nothing between, so "maybe" was refused
        // without a message.
        assertTrue(run.output.contains("Are these settings correct? (y/n) : Are these settings correct? (y/n) : \n"),
                run.output);
    }
}
