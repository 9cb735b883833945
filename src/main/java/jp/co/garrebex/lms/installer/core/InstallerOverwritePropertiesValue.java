/*
 * Action result that supplies properties to overwrite, plus strings from getTargetFileKey and
 * getTargetNativeFileKey.
 */
package jp.co.garrebex.lms.installer.core;

import java.util.Properties;

public interface InstallerOverwritePropertiesValue extends InstallerActionValue{

    public Properties
	getOverwrittenProperties(InstallerValues installerValues)
	throws InstallerException;

    public String getTargetFileKey();

    public String getTargetNativeFileKey();
}
