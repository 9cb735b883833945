package jp.co.garrebex.lms.installer.core;

import java.nio.file.Path;

import jp.co.garrebex.lms.installer.lms.Installer;
import jp.co.garrebex.lms.installer.util.XmlUtil;

/** The LMS installer's InstallerValues as InstallerControl makes them, for an installer started in {@code installerDir}. */
public final class TestValues {

    public static InstallerValues lmsInstaller(Path installerDir) throws Exception {
        String userDir = System.getProperty("user.dir");
        // The constructor finds the installer through user.dir. That property is JVM-wide, so it
        // is restored in finally before other tests see it.
        System.setProperty("user.dir", installerDir.toString());
        try {
            return new InstallerValues(XmlUtil.convertXmlResourceToDocument(Installer.URI_INSTALLER_PROPERTIES));
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    /** Records an action's result, as InstallerControl does after running it. */
    public static void setActionValue(InstallerValues values, InstallerAction action, InstallerActionValue value) {
        values.setActionValue(action, value);
    }
}
