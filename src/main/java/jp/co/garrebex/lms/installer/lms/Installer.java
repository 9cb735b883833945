/*
 * Entry point that configures logging from a properties resource, logs the system properties and
 * runs InstallerControl with the installer XML resource. Any Exception or Error is logged and ends
 * the JVM with status 1.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerControl;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * Installer
 *
 */
public class Installer {

	public static final String URI_LOG_PROPERTIES = "resources/lms/logging.properties";
	public static final String URI_INSTALLER_PROPERTIES = "resources/lms/installer.xml";

	private static Logger _logger;

	/**
	 * メイン
	 * @param args 引数
	 */
	public static void main(String[] args) {

		// Logging is configured before the logger is created, so the logger uses these settings.
		LoggerUtil.setLoggingProperty(URI_LOG_PROPERTIES);

		_logger = LoggerUtil.getLogger(Installer.class);

		try {
			LoggerUtil.logSystemProperties(_logger);
			InstallerControl control = new InstallerControl(URI_INSTALLER_PROPERTIES);
			control.install();
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			System.exit(1);
		} catch (Throwable e) {
			LoggerUtil.throwable(_logger, e);
			System.exit(1);
		}
	}
}
