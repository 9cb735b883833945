/*
 * Runs DBSet and DBSet_Cont each in its own process against a scripts folder built fresh for each
 * test, then checks the result by opening the H2 database file the programs write into the
 * temporary work folder. xms2Folder writes the SQL scripts before each test. run starts a program
 * with STUBS_DB_DIR pointing at the work folder, and dbSet adds the connection and folder options
 * that every DBSet call shares. column reads back the first column of a query. DBSet_Cont logs in
 * as the user that DBSet's scripts create, so in the last test DBSet has to run first.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.garrebex.lms.installer.ProgramRun;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DBSet and DBSet_Cont, started as their users start them, against the SQL Server stand-in in stubs/. */
class DBSetTest {

    /**
     * A new folder for each test, so every test starts with no database file; column and the
     * missing-option test both look for the database here.
     */
    @TempDir
    Path work;

    Path xms2;

    @BeforeEach
    void xms2Folder() throws Exception {
        // The scripts go into xms2/table, but xms2, the parent, is what is passed with -i, so the
        // programs look for a table subfolder under the given folder.
        Path table = Files.createDirectories(work.resolve("xms2/table"));
        xms2 = table.getParent();
        Files.writeString(table.resolve("CreateDB.sql"), "CREATE DATABASE XMS2;\nGO\n");
        Files.writeString(table.resolve("CreateUser.sql"), "CREATE LOGIN xms2user WITH PASSWORD = 'xms2pass';\nGO\n"
                + "USE XMS2;\nCREATE USER xms2user FOR LOGIN xms2user;\nALTER ROLE db_owner ADD MEMBER xms2user;\nGO\n");
        // TB_Setup is the table the twelve generic insert scripts below fill; its row count is
        // what the first test checks.
        Files.writeString(table.resolve("CreateTB.sql"), "USE XMS2;\n"
                + "CREATE TABLE TB_LOType (LOTypeID VARCHAR(20) PRIMARY KEY, Name VARCHAR(100));\n"
                + "CREATE TABLE TB_People (PeopleID VARCHAR(20) PRIMARY KEY, Mail VARCHAR(256));\n"
                + "CREATE TABLE TB_Setup (FileName VARCHAR(100));\nGO\n");
        Files.writeString(table.resolve("CreateIDX.sql"), "CREATE INDEX IX_People_Mail ON TB_People (Mail);\n");
        // Each of these twelve scripts inserts its own file name into TB_Setup, so twelve rows
        // means every one of them ran exactly once.
        for (String name : new String[] {"InsertTB_GroupAndPeople.sql", "InsertTB_Groups.sql", "InsertTB_LO.sql",
                "InsertTB_LORelation.sql", "InsertTB_LOType.sql", "InsertTB_People.sql", "InsertTB_RoleAssignments.sql",
                "InsertTB_Roles.sql", "InsertTB_RolesFunction.sql", "InsertTB_XMOEntry.sql", "InsertTB_XmoRelation.sql",
                "lomu.sql"}) {
            Files.writeString(table.resolve(name), "INSERT INTO TB_Setup (FileName) VALUES ('" + name + "');\nGO\n");
        }
        // Only these three scripts put rows into TB_LOType during DBSet. The first test, with -sm
        // ON, -pc OFF and -ol ON, expects only OFL and SMTF, which ties each script to one flag.
        Files.writeString(table.resolve("InsertTB_LOType_SMTF.sql"), "INSERT INTO TB_LOType VALUES ('SMTF', 'SmartForce');\n");
        Files.writeString(table.resolve("InsertTB_LOType_PCT.sql"), "INSERT INTO TB_LOType VALUES ('PCT', 'Perception');\n");
        Files.writeString(table.resolve("InsertTB_LOType_OFL.sql"), "INSERT INTO TB_LOType VALUES ('OFL', 'Offline');\n");
        Files.writeString(table.resolve("Create_v_LOList.sql"), "CREATE VIEW v_LOList AS SELECT LOTypeID, Name FROM TB_LOType;\nGO\n");
        Files.writeString(table.resolve("Create_v_UserList.sql"), "CREATE VIEW v_UserList AS SELECT PeopleID, Mail FROM TB_People;\n");
        Files.writeString(table.resolve("InsertTB_LOType_Cont.sql"), "USE XMS2;\n"
                + "INSERT INTO TB_LOType VALUES ('CONT1', 'Content 1'); INSERT INTO TB_LOType VALUES ('CONT2', 'Content 2');\n");
    }

    ProgramRun run(String mainClass, String... args) throws Exception {
        // No stdin answers are sent, and only STUBS_DB_DIR is added to the environment; it tells
        // the database tools where to write the file that column opens.
        return ProgramRun.run(work.toFile(), Map.of("STUBS_DB_DIR", work.toString()), Collections.emptyList(), mainClass, args);
    }

    ProgramRun dbSet(String... flags) throws Exception {
        // The master flags a test passes are appended after these, so each test states only the
        // flags it is about.
        List<String> args = new ArrayList<>(Arrays.asList(
                "-U", "sa", "-P", "sapass", "-D", "XMS2", "-S", "localhost", "-p", "1433", "-i", xms2.toString()));
        args.addAll(Arrays.asList(flags));
        return run("DBSet", args.toArray(new String[0]));
    }

    List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        // The file name joins the -S host and the -p port, giving sqlserver_localhost_1433; on
        // disk H2 stores it as sqlserver_localhost_1433.mv.db, the name the missing-option test
        // checks for.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + work + "/sqlserver_localhost_1433", "sa", "sapass");
                Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }

    @Test
    void dbSetBuildsTheDatabaseWithTheMastersAskedFor() throws Exception {
        ProgramRun run = dbSet("-sm", "ON", "-pc", "OFF", "-ol", "ON");

        assertEquals(0, run.exitCode, run.output);
        // Twelve rows means every generic insert script ran once.
        assertEquals(12, column("SELECT FileName FROM XMS2.TB_Setup").size());
        // PCT is absent because -pc was OFF. ORDER BY keeps the list order stable for the
        // comparison.
        assertEquals(Arrays.asList("OFL", "SMTF"), column("SELECT LOTypeID FROM XMS2.v_LOList ORDER BY LOTypeID"));
        // H2 stores unquoted names in upper case, which is why the expected names are V_LOLIST and
        // V_USERLIST.
        assertEquals(Arrays.asList("V_LOLIST", "V_USERLIST"), column("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS"
                + " WHERE TABLE_SCHEMA = 'XMS2' ORDER BY TABLE_NAME"));
    }

    @Test
    void dbSetWithAnOptionMissingEndsWithOneAndLeavesNoDatabase() throws Exception {
        // The -ol flag is left out, so the program must refuse the options and exit with 1.
        ProgramRun run = dbSet("-sm", "ON", "-pc", "OFF");

        assertEquals(1, run.exitCode, run.output);
        // If no database file exists, the options were checked before any script ran.
        assertFalse(Files.exists(work.resolve("sqlserver_localhost_1433.mv.db")));
    }

    @Test
    void dbSetContAddsTheContentLoTypes() throws Exception {
        // All three masters are OFF, so TB_LOType is empty before DBSet_Cont runs and afterwards
        // holds only the rows it added.
        assertEquals(0, dbSet("-sm", "OFF", "-pc", "OFF", "-ol", "OFF").exitCode);

        // Logs in with the login that CreateUser.sql created, not with sa.
        ProgramRun run = run("bin.db.src.DBSet_Cont", "-U", "xms2user", "-P", "xms2pass", "-D", "XMS2",
                "-S", "localhost", "-p", "1433", "-i", xms2.toString());

        assertEquals(0, run.exitCode, run.output);
        assertEquals(Arrays.asList("CONT1", "CONT2"), column("SELECT LOTypeID FROM XMS2.TB_LOType ORDER BY LOTypeID"));
    }
}
