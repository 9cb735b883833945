/*
 * Checks the rules the installer uses to rewrite the LMS's files. It uses the installer.xml
 * resource loaded by TestValues, with the installer folder placed inside a temporary LMS folder.
 * One test covers rewriting a properties file and its .native copy, one covers choosing the
 * default value a question offers, and one covers rewriting screen.xml through an XPath.
 */
package jp.co.garrebex.lms.installer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import jp.co.garrebex.lms.installer.core.util.InstallerPropertiesUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerXmlUtil;
import jp.co.garrebex.lms.installer.lms.MailInputValue;
import jp.co.garrebex.lms.installer.lms.ScreenDefineInputValue;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the overwrite actions rest on, with the LMS installer's own installer.xml and templates. */
class OverwriteRulesTest {

    /**
     * A new temporary LMS root for each test; installer/temp is created under it before each test.
     */
    @TempDir
    Path lms;

    InstallerValues values;

    @BeforeEach
    void installerStartedInsideTheLms() throws Exception {
        // The installer folder is lms/installer, the parent of temp, so the installer finds the
        // LMS files one level above it.
        values = TestValues.lmsInstaller(Files.createDirectories(lms.resolve("installer/temp")).getParent());
    }

    @Test
    void propertiesOverwriteKeepsCommentsAndUnknownKeysReplacesInPlaceAndAppendsTheRest() throws Exception {
        Path mail = Files.createDirectories(lms.resolve("WEB-INF/classes")).resolve("mail.properties");
        // Contains both comment markers, a key with spaces around '=', a key the installer does
        // not know and a ':' separator, so each case the rewrite has to handle is covered.
        Files.writeString(mail, "# site settings\n! kept\nSMTP_HOST = old.example.com\nunknown.key=stays\nSMTP_PORT:2525\n");
        MailInputValue value = new MailInputValue();
        value.setSmtpHost("smtp.example.com");
        value.setSmtpPort("25");
        value.setMailFrom("bü@example.com");
        value.setSiteAdministratorMail("admin@example.com");
        value.setSiteMailerMail("mailer@example.com");
        value.setHelpdeskMail("help@example.com");

        InstallerPropertiesUtil.overwriteProperties(values, value);

        List<String> lines = Files.readAllLines(mail, StandardCharsets.ISO_8859_1);
        // Existing lines keep their order. Known keys are rewritten in place as key=value, so
        // "SMTP_PORT:2525" becomes SMTP_PORT=25.
        assertEquals(Arrays.asList("# site settings", "! kept", "SMTP_HOST=smtp.example.com", "unknown.key=stays",
                "SMTP_PORT=25"), lines.subList(0, 5));
        // Keys missing from the file are appended after the existing lines; they are compared as a
        // set because their order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("MAIL_FROM=b\\u00fc@example.com", "SITE_ADMINISTRATOR_MAIL=admin@example.com",
                "SITE_MAILER_MAIL=mailer@example.com", "HELPDESK_MAIL=help@example.com")),
                new HashSet<>(lines.subList(5, lines.size())));
        // the native twin is absent in the LMS: the installer's template is the base, written unescaped
        assertEquals(Arrays.asList("# Mail settings", "SMTP_HOST=smtp.example.com", "SMTP_PORT=25",
                "MAIL_FROM=bü@example.com", "SITE_ADMINISTRATOR_MAIL=admin@example.com",
                "SITE_MAILER_MAIL=mailer@example.com", "HELPDESK_MAIL=help@example.com"),
                Files.readAllLines(mail.resolveSibling("mail.properties.native"), StandardCharsets.UTF_8));
    }

    @Test
    void initialValueIsTheSystemValueOnlyWhenItIsSetAndDiffersFromTheTemplate() {
        Properties system = new Properties();
        Properties template = new Properties();
        system.setProperty("changed", "mine");
        template.setProperty("changed", "default");
        system.setProperty("same", "default");
        template.setProperty("same", "default");
        system.setProperty("noTemplate", "mine");
        system.setProperty("empty", "");
        template.setProperty("empty", "default");

        // The key is set and its value differs from the template, so the system value is returned.
        assertEquals("mine", InstallerPropertiesUtil.determineInitialValue(system, template, "changed"));
        // A value equal to the template's gives null.
        assertNull(InstallerPropertiesUtil.determineInitialValue(system, template, "same"));
        // A key with no template value counts as differing, so the system value is returned.
        assertEquals("mine", InstallerPropertiesUtil.determineInitialValue(system, template, "noTemplate"));
        // An empty system value counts as unset and gives null, even though the template has a
        // value.
        assertNull(InstallerPropertiesUtil.determineInitialValue(system, template, "empty"));
    }

    @Test
    void xmlOverwriteWritesTheTemplateWithTheNodeSetIntoTheLms() throws Exception {
        ScreenDefineInputValue value = new ScreenDefineInputValue();
        value.setCsvOutputPath("/var/lms/csv");

        // The value is written into the LMS's WEB-INF/framework/screen.xml, which does not exist
        // before this call.
        InstallerXmlUtil.overwriteXml(values, value);

        String written = Files.readString(lms.resolve("WEB-INF/framework/screen.xml"));
        // The written file must begin with an XML declaration that names UTF-8.
        assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), written);
        // The value is read back through the same XPath the input value uses, so the check does
        // not depend on how the file is laid out.
        assertEquals("/var/lms/csv", XmlUtil.getNodeValue(
                XmlUtil.convertXmlFileToDocument(lms.resolve("WEB-INF/framework/screen.xml").toFile()),
                ScreenDefineInputValue.XPATH_CSV_OUTPUT_PATH));
    }
}
