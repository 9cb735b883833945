/*
 * Action result that supplies XML node values to overwrite, plus strings from getXmlFileEncodeKey
 * and getTargetFileKey.
 */
package jp.co.garrebex.lms.installer.core;

import java.util.Properties;

public interface InstallerOverwriteXmlValue extends InstallerActionValue{

    public Properties
	getOverwrittenNodeValues(InstallerValues installerValues)
	throws InstallerException;

    public String getXmlFileEncodeKey();

    public String getTargetFileKey();
}
