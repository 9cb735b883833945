/*
 * Entry point of the SCORM engine installer. It loads the logging setup from a fixed properties
 * file and logs the system properties. It then builds InstallerControl from the installer XML
 * definition and runs install, logging any failure and ending the process with status 1.
 */
package jp.co.garrebex.lms.installer.scorm;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerControl;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * Function : ScormEngineインストーラ、本クラスからインストーラを起動する。
 *
 */
public class Installer {

    
    /**
     * Function : Log出力定義プロパティファイルのURI
     *
     */
    public static final String URI_LOG_PROPERTIES = "resources/scorm/logging.properties";
    
    /**
     * Function : Installer用プロパティファイルのURI
     *
     */
    public static final String URI_INSTALLER_PROPERTIES = "resources/scorm/installer.xml";
    
    /**
     * Function : ログ出力用ロガー
     *
     */
    private static Logger _logger;
    
    /**
     * Function : 本クラスのmainメソッド
     *
     * @params args	:	コマンドライン引数
     */
    public static void main(String[] args) {
        // Runs before the logger is fetched, so the logger is obtained only after this logging
        // configuration has been applied.
        LoggerUtil.setLoggingProperty(URI_LOG_PROPERTIES);
        _logger = LoggerUtil.getLogger(Installer.class);
        try {
            LoggerUtil.logSystemProperties(_logger);
            new InstallerControl(URI_INSTALLER_PROPERTIES).install();
        } catch(Exception e) {
            LoggerUtil.throwable(_logger, e);
            // Both catch branches do the same thing, so Errors as well as Exceptions are logged
            // before the non-zero exit.
            System.exit(1);
        } catch(Throwable t) {
            LoggerUtil.throwable(_logger, t);
            System.exit(1);
        }
    }
}
