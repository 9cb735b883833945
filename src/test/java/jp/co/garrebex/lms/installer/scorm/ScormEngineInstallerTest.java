/*
 * Runs the SCORM engine Installer class from an installer folder inside a temporary engine tree,
 * feeding answers as input lines, and checks the SG.xml it writes under WEB-INF/classes. A second
 * run with blank answers must show the first run's answers as bracketed defaults and leave the
 * file byte for byte the same.
 */
package jp.co.garrebex.lms.installer.scorm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.garrebex.lms.installer.ProgramRun;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** The SCORM engine installer, run from a folder inside the engine with answers on stdin. */
class ScormEngineInstallerTest {

    @TempDir
    Path engine;

    /**
     * Every run must exit with code 0; on failure the captured output becomes the assertion
     * message.
     */
    ProgramRun install(List<String> answers) throws Exception {
        File dir = engine.resolve("installer").toFile();
        dir.mkdirs();
        ProgramRun run = ProgramRun.run(dir, Collections.emptyMap(), answers, Installer.class.getName());
        assertEquals(0, run.exitCode, run.output);
        return run;
    }

    @Test
    void writesTheUrlsBuiltFromTheAnswersAndOffersThemOnTheNextRun() throws Exception {
        // Answers in prompt order: host, port, base URI, contents, log and resume URLs, debug log
        // path, manager name, then two confirmations.
        install(Arrays.asList("scorm.example.com", "8080", "/scorm/", "http://c.example.com/contents/",
                "http://c.example.com/log/", "http://c.example.com/resume/", "/var/log/scorm-engine",
                "lms.example.com", "y", "y"));

        Path sg = engine.resolve("WEB-INF/classes/SG.xml");
        Document doc = XmlUtil.convertXmlFileToDocument(sg.toFile());
        assertEquals("http://scorm.example.com:8080/scorm/FrameworkServlet", XmlUtil.getNodeValue(doc, "/SG/BaseServletURL/text()"));
        assertEquals("http://scorm.example.com:8080/scorm/", XmlUtil.getNodeValue(doc, "/SG/SystemBaseURL/text()"));
        assertEquals("http://scorm.example.com:8080/scorm/scripts/LMSUI.js", XmlUtil.getNodeValue(doc, "/SG/LMSUIScriptURL/text()"));
        assertEquals("scorm.example.com:8080/scorm/FrameworkServlet?action_id=scorm.hacp", XmlUtil.getNodeValue(doc, "/SG/AICCURL/text()"));
        assertEquals("lms.example.com", XmlUtil.getNodeValue(doc, "/SG/ManagerName/text()"));
        assertEquals("http://c.example.com/contents/", XmlUtil.getNodeValue(doc, "/SG/ContentsBaseURL/text()"));
        assertEquals("http://c.example.com/log/", XmlUtil.getNodeValue(doc, "/SG/LearningLogBaseURL/text()"));
        assertEquals("http://c.example.com/resume/", XmlUtil.getNodeValue(doc, "/SG/ResumeDataBaseURL/text()"));
        assertEquals("/var/log/scorm-engine", XmlUtil.getNodeValue(doc, "/SG/DebugLogPath/text()"));
        // The installer's temp folder must be gone after a successful run.
        assertFalse(Files.exists(engine.resolve("installer/temp")));

        String written = Files.readString(sg);
        // Blank lines accept the offered defaults; the two confirmations still need y.
        ProgramRun again = install(Arrays.asList("", "", "", "", "", "", "", "", "y", "y"));

        assertTrue(again.output.contains("SCORM server host name [scorm.example.com] : SCORM server port [8080] : "
                + "Application base URI (e.g. /scorm/) [/scorm/] : "), again.output);
        assertEquals(written, Files.readString(sg));
    }
}
