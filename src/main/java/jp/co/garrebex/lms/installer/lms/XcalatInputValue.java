/*
 * Carries the Xcalat answers, an ordered list of server names and a material install path, between
 * the input action and the overwrite action. getOverwrittenProperties turns them into numbered
 * properties for the file keyed by KEY_FILE. getTargetNativeFileKey returns null.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

public class XcalatInputValue
    implements InstallerOverwritePropertiesValue {

    /**
     * KEY_FILE names the target properties file, while KEY_LO is the option key checked by the
     * actions. They happen to hold the same text.
     */
    private static final String KEY_FILE = "xcalat";

    public static final String KEY_LO = "xcalat";

    public static final String KEY_PREFIX_SERVER_NAME = "xcal_name";

    public static final String KEY_MATERIAL_INSTALL_PATH = "material_temp";

    /**
     * Insertion order matters. The name at index i is written under xcal_name(i + 1).
     */
    private List _serverNameList = new ArrayList();

    private String _materialInstallPath;

    public void addServerName(String serverName) {
        _serverNameList.add(serverName);
    }

    /**
     * A new array is returned on each call, so changes made to it do not alter the list.
     */
    public String[] getServerNames() {
        String[] serverNames = 
            new String[_serverNameList.size()];
        _serverNameList.toArray(serverNames);
        return serverNames;
    }

    public String getMaterialInstallPath() {
        return _materialInstallPath;
    }

    public void setMaterialInstallPath(String value) {
        _materialInstallPath = value;
    }

    /**
     * With names [a, b], the result holds xcal_name1=a, xcal_name2=b and material_temp=<path>.
     * Properties.setProperty rejects null, so the install path must be set before this is called.
     */
    public Properties getOverwrittenProperties(InstallerValues values) {

        Properties pkg = new Properties();

        String[] names = getServerNames();
        for (int i = 0; i < names.length; i++) {
            pkg.setProperty(
                KEY_PREFIX_SERVER_NAME + (i + 1), names[i]);
        }

        pkg.setProperty(
            KEY_MATERIAL_INSTALL_PATH, _materialInstallPath);

        return pkg;
    }
    
    public String getTargetFileKey() {
        return KEY_FILE;
    }

    public String getTargetNativeFileKey() {
        return null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("_materialInstallPath=" + _materialInstallPath);
        sb.append(",_serverNameList=" + _serverNameList);

        return sb.toString();
    }
}
