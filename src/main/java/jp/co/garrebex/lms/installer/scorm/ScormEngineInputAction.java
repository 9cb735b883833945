/*
 * Collects the SCORM engine settings in an interactive dialog and returns them as a
 * ScormEngineInputValue for later actions to use. action first builds defaults from the engine's
 * XML configuration, using a copy found on the system if there is one plus the installed
 * definition, and splits the stored servlet URL into host, port and application path. It then
 * prompts for all eight fields, repeating each prompt until the answer is non-empty. It shows the
 * answers for confirmation and restarts the prompts until the user accepts. An InstallerException
 * passes through unchanged, while any other exception is logged and wrapped in one.
 */
package jp.co.garrebex.lms.installer.scorm;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerCheckUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerXmlUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.w3c.dom.Document;

/**
 * Function : ScormEngine用入力画面を受け持つActionクラス。
 *
 */
public class ScormEngineInputAction implements InstallerAction {
    
    /**
     * Function : ログ出力用ロガー
     *
     */
    private static Logger _logger =
        LoggerUtil.getLogger(ScormEngineInputAction.class);

    /**
     * Function : スキップ条件(常にfalse)
     *
     * @params values	:	InstallerValues
     * @return  boolean :       スキップ判定： true : スキップ実行する  false : スキップ実行しない
     */
        public boolean isSkipped(final InstallerValues values) {
                // Always returns false, so the dialog runs every time the installer reaches this
                // action.
                return false;
        }

    /**
     * Function : ScormEngine用入力情報を取得するActionクラス。
     *
     * @params values	:	InstallerValues
     * @return InstallerActionValue : ScormEngineInputValueオブジェクト
     * @exception InstallerException : Installerプログラムの例外スロー、データ読み込み、変換、XML生成
     */
    public InstallerActionValue action(final InstallerValues values)
        throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        ScormEngineInputValue value = null;
        try {
            // デフォルト値取得
            ScormEngineInputValue defaultValue = getDefaultValue(values);
            
            // 開始
            InstallerUiUtil.outputMessageAsTitle(
                values, "ScormEngineInputAction.welcome"
            );
            
            // 入力情報の読み込み
            while (true) {
                // Each pass starts from the defaults read once above, not from the answers the
                // user just declined. Declining the summary therefore offers the original defaults
                // again.
                value = readInputValue(values, defaultValue);
                //入力内容の編集
                if (confirmInputValue(values, value)) {
                    // Leaves the loop only when the user accepts the summary. A decline loops back
                    // to a full re-entry of all eight fields.
                    break;
                }
            }
            
        } catch (InstallerException ie) {
            // Rethrown as-is, so an InstallerException from a helper is not logged or wrapped a
            // second time here.
            throw ie;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            // Any other failure is logged and wrapped, so callers see only InstallerException.
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger,
                              "action(InstallerValues)", value);
        // The accepted value becomes this action's result. ScormEngineOverwriteAction later looks
        // it up under this class's name.
        return value;
    }
    
    /**
     * Function : ScormEngine用インストーラからユーザの入力を取得するメソッド。
     *
     * @params values	:	InstallerValues
     * @params defaultValue	:	ScormEngineInputValue
     * @return ScormEngineInputValue : ScormEngineInputValueオブジェクト
     * @exception InstallerException : Installerプログラムの例外スロー、入力チェック
     */
    private ScormEngineInputValue readInputValue(
        final InstallerValues values,
        final ScormEngineInputValue defaultValue)
        throws InstallerException {

        LoggerUtil.methodHead(
            _logger, "readInputValue(InstallerValues)");

        ScormEngineInputValue retval = null;
        try {
            // A fresh object is filled field by field. defaultValue only supplies the suggested
            // answer passed to each prompt, and every stored field comes from askUserInput.
            retval = new ScormEngineInputValue();
            
            // Every field uses the same pattern. It prompts with the default, asks again while the
            // empty check reports a violation (the check receives the message key to show), and
            // stores the answer and breaks out once the check passes.
            while (true) {
                //入力受領情報取得
                String name = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.scormServerName",
                    defaultValue.getScormServerName());
                if (InstallerCheckUtil.isEmptyViolation(
                        name,
                        values,
                        "ScormEngineInputAction.error." +
                            "scormServerName.empty")) {
                    // Asks for the same field again; fields already accepted above are kept.
                    continue;
                }
                retval.setScormServerName(name);
                break;
            }

            while (true) {
                // The port is checked only for emptiness, so any non-empty text is stored as
                // entered.
                String port = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.scormServerPort",
                    defaultValue.getScormServerPort());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        port,
                        values,
                        "ScormEngineInputAction.error." +
                            "scormServerPort.empty")) {
                    continue;
                }
                retval.setScormServerPort(port);
                break;
            }

            while (true) {
                String applicationBaseURI = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.applicationBaseURI",
                    defaultValue.getApplicationBaseURI());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        applicationBaseURI,
                        values,
                        "ScormEngineInputAction.error." +
                            "applicationBaseURI.empty")) {
                    continue;
                }
                retval.setApplicationBaseURI(applicationBaseURI);
                break;
            }

            while (true) {
                String contentsBaseURL = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.contentsBaseURL",
                    defaultValue.getContentsBaseURL());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        contentsBaseURL,
                        values,
                        "ScormEngineInputAction.error." +
                            "contentsBaseURL.empty")) {
                    continue;
                }
                retval.setContentsBaseURL(contentsBaseURL);
                break;
            }

            while (true) {
                String learningLogBaseURL = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.learningLogBaseURL",
                    defaultValue.getLearningLogBaseURL());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        learningLogBaseURL,
                        values,
                        "ScormEngineInputAction.error." +
                            "learningLogBaseURL.empty")) {
                    continue;
                }
                retval.setLearningLogBaseURL(learningLogBaseURL);
                break;
            }

            while (true) {
                String resumeDataBaseURL = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.resumeDataBaseURL",
                    defaultValue.getResumeDataBaseURL());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                       resumeDataBaseURL,
                        values,
                        "ScormEngineInputAction.error." +
                            "resumeDataBaseURL.empty")) {
                    continue;
                }
                retval.setResumeDataBaseURL(resumeDataBaseURL);
                break;
            }

            while (true) {
                String debugLogPath = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.debugLogPath",
                    defaultValue.getDebugLogPath());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        debugLogPath,
                        values,
                        "ScormEngineInputAction.error." +
                            "debugLogPath.empty")) {
                    continue;
                }
                retval.setDebugLogPath(debugLogPath);
                break;
            }

            while (true) {
                // The last field asked for; it is written unchanged to the ManagerName node.
                String managerHost = InstallerUiUtil.askUserInput(
                    values,
                    "ScormEngineInputAction.prompt.managerHost",
                    defaultValue.getManagerHost());
                // チェック
                if (InstallerCheckUtil.isEmptyViolation(
                        managerHost,
                        values,
                        "ScormEngineInputAction.error." +
                            "managerHost.empty")) {
                    continue;
                }
                retval.setManagerHost(managerHost);
                break;
            }
        } catch (InstallerException ie) {
            throw ie;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(
            _logger, "readInputValue(InstallerValues)", retval);

        // Only reached after all eight loops have stored a non-empty answer.
        return retval;
    }

    /**
     * Function : ScormEngine用インストーラからユーザの入力を確認する方法。
     *
     * @params values	:	InstallerValues
     * @params value	:       ScormEngineInputValue
     * @return boolean : 入力チェック結果
     * @exception InstallerException : Installerプログラムの例外スロー、入力チェック
     */
    private boolean confirmInputValue(
        final InstallerValues values,
        final ScormEngineInputValue value)
        throws InstallerException {
        LoggerUtil.methodHead(
            _logger,
            "confirmInputValue(InstallerValues, ScormEngineInputValue)"
        );

        boolean retval = false;
        try {
            // Echoes the eight fields in the order they were asked, then asks a yes/no question.
            // The boolean from askUserConfirm is the whole result.
            InstallerUiUtil.outputConfirmTitle(
                values, "ScormEngineInputAction.confirm.title");
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.scormServerName",
                value.getScormServerName());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.scormServerPort",
                value.getScormServerPort());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.applicationBaseURI",
                value.getApplicationBaseURI());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.contentsBaseURL",
                value.getContentsBaseURL());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.learningLogBaseURL",
                value.getLearningLogBaseURL());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.resumeDataBaseURL",
                value.getResumeDataBaseURL());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.debugLogPath",
                value.getDebugLogPath());
            InstallerUiUtil.outputConfirm(
                values,
                "ScormEngineInputAction.confirm.managerHost",
                value.getManagerHost());
            retval = InstallerUiUtil.askUserConfirm(
                values, "ScormEngineInputAction.confirm");
        } catch (Exception e) {
            // No separate InstallerException branch exists here. An InstallerException from a UI
            // helper is therefore logged and wrapped in a new InstallerException.
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(
            _logger,
            "confirmInputValue(InstallerValues, ScormEngineInputValue)",
            retval
        );
        return retval;
    }

    /**
     * Function : Scorm Engine用デフォルトパラメータ取得のメソッド
     *
     * @params values	:	InstallerValues
     * @return ScormEngineInputValue : デフォルトの入力情報
     * @exception InstallerException : Installerプログラムの例外スロー、XMLキーによる取得
     */
    private ScormEngineInputValue getDefaultValue(
        final InstallerValues values)
        throws InstallerException {
        LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

        ScormEngineInputValue retval = null;
        try {
            // 一時インストールディレクトリの設定XMLドキュメント取得
            File file = values.getFileOnSystem(
                new ScormEngineInputValue().getTargetFileKey()
            );
            // When getFileOnSystem returns null, tmp stays null and is passed as null to every
            // determineInitialNodeValue call below, with def as the other source.
            Document tmp = null;
            if (file != null) {
                tmp = XmlUtil.convertXmlFileToDocument(file);
            }
            // インストールディレクトリの設定XMLドキュメント取得
            Document def = InstallerXmlUtil.load(
                values,
                new ScormEngineInputValue().getTargetFileKey()
            );
            // デフォルト値の取得
            retval = new ScormEngineInputValue();
            
            // Empty strings are what these three fields keep when the servlet URL is empty or
            // cannot be split.
            String scormServerName = "";
            String scormServerPort = "";
            String applicationBaseURI = "";
            
            // scormServerNameとscormServerPortとApplicationBaseURIを仮の値か定義値で取得
            String baseServletURI = InstallerXmlUtil.determineInitialNodeValue(
                    tmp,
                    def,
                    ScormEngineInputValue.XPATH_BASE_SERVLET_URL);
            
            if (!StringUtil.isEmpty(baseServletURI)) {
                try {
                    // ScormServerNameを取得
                    int startIndex = baseServletURI.indexOf(
                            ScormEngineInputValue.PROTOCOL_HTTP);
                    String server = "";
                    // The prefix is searched anywhere in the string, not only at its start.
                    // Without it, the whole string is treated as host plus path.
                    if (startIndex >= 0) {
                        server = baseServletURI.substring(
                                startIndex
                                + ScormEngineInputValue.PROTOCOL_HTTP.length());
                    }
                    else {
                        server = baseServletURI;
                    }
                    // If the text has no slash, indexOf returns -1 and substring throws. The catch
                    // below then sets all three fields to empty.
                    int setvletPath = server.indexOf("/");
                    String serverName = server.substring(0, setvletPath);
                    // The remainder keeps its leading slash, for example "/app/FrameworkServlet".
                    String affterServerName = server.substring(setvletPath);
                    
                    // scormServerNameのポートを取得
                    startIndex = serverName.indexOf(":");
                    // With no colon there is no explicit port, so the HTTP default "80" is
                    // offered. This matches getOverwrittenNodeValues, which leaves port 80 out
                    // when writing.
                    if (startIndex < 0) {
                        scormServerName = serverName;
                        scormServerPort = ScormEngineInputValue.DEFAULT_PORT_HTTP;
                    }
                    else {
                        scormServerName = serverName.substring(0, startIndex);
                        // With "host:8080" the colon is at index 4, giving name "host" and port
                        // "8080". A trailing colon would give an empty port.
                        scormServerPort = serverName.substring(startIndex + 1);
                    }
                    
                    // ApplicationBaseURIを取得
                    int servletStartIndex = affterServerName.indexOf(ScormEngineInputValue.PATH_SERVLET);
                    // Without FrameworkServlet the whole remainder becomes the base path. With it,
                    // "/app/FrameworkServlet" has the name at index 5 and is cut to "/app/".
                    if (servletStartIndex < 0) {
                        applicationBaseURI = affterServerName;
                    }
                    else {
                        applicationBaseURI = affterServerName.substring(0, servletStartIndex);
                    }
                    
                } catch (Exception e) {
                    // 無視：仮の値と定義値の形式が異なっている場合、上記3項目は空文字が挿入される。
                    
                    scormServerName = "";
                    scormServerPort = "";
                    applicationBaseURI = "";
                }
            }
            // These three are set after the inner try, so the returned object gets them whether or
            // not parsing succeeded.
            retval.setScormServerName(scormServerName);
            retval.setScormServerPort(scormServerPort);
            retval.setApplicationBaseURI(applicationBaseURI);
            
            
            // ContentsBaseURLを取得
            retval.setContentsBaseURL(
                    InstallerXmlUtil.determineInitialNodeValue(
                        tmp,
                        def,
                        ScormEngineInputValue.XPATH_CONTENTS_BASE_URL));
            
            // LearningLogBaseURLを取得
            retval.setLearningLogBaseURL(
                    InstallerXmlUtil.determineInitialNodeValue(
                        tmp,
                        def,
                        ScormEngineInputValue.XPATH_LEARNING_LOG_BASE_URL));
            
            // ResumeDataBaseURLを取得
            retval.setResumeDataBaseURL(
                    InstallerXmlUtil.determineInitialNodeValue(
                        tmp,
                        def,
                        ScormEngineInputValue.XPATH_RESUME_DATA_BASE_URL));
            
            // DebugLogPathを取得
            retval.setDebugLogPath(
                    InstallerXmlUtil.determineInitialNodeValue(
                        tmp,
                        def,
                        ScormEngineInputValue.XPATH_DEBUG_LOG_PATH));
            
            // ManagerHostを取得
            retval.setManagerHost(
                    InstallerXmlUtil.determineInitialNodeValue(
                        tmp,
                        def,
                        ScormEngineInputValue.XPATH_MANAGER_NAME));
            
        } catch (InstallerException ie) {
            throw ie;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(
            _logger, "getDefaultValue(InstallerValues)", retval
        );
        // Returns a fully populated object, whose values become the suggestions shown by
        // readInputValue.
        return retval;
    }


}
