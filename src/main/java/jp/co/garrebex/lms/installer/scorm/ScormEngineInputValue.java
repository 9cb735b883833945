/*
 * Holds the eight SCORM engine settings collected by ScormEngineInputAction and turns them into
 * XPath-to-value pairs for the XML overwrite step. The target file is identified by the key
 * "scormengine" and an encoding key. Host, port and application path are not written as nodes of
 * their own; getOverwrittenNodeValues combines them into four derived URLs. The other five fields
 * map one-to-one onto nodes. The XPath constants are shared with ScormEngineInputAction, which
 * reads the same nodes to build its defaults.
 */
package jp.co.garrebex.lms.installer.scorm;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwriteXmlValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * Function : Scorm用入力情報のための入力情報保持クラス、
 *	         この値から最終的なxmlファイルのノードに反映される値の取得を行う。
 *
 */
public class ScormEngineInputValue implements InstallerOverwriteXmlValue{

    
    /**
     * Function : 対象ファイルのKEY
     * 		URI、ファイルパスとxmlファイルパスを一意に結びつけるためのKEY
     *
     */
    private static final String KEY_FILE = "scormengine";
    
    /**
     * Function : プロトコルhttp
     *
     */
    public static final String PROTOCOL_HTTP = "http://";
    
    /**
     * Function : サーブレットパス
     *
     */
    public static final String PATH_SERVLET = "FrameworkServlet";
    
    /**
     * Function : HTTPデフォールトポート
     *
     */
    public static final String DEFAULT_PORT_HTTP = "80";
    
    /**
     * Function : ベースサーブレットURLのXpath
     *
     */
    public static final String XPATH_BASE_SERVLET_URL ="/SG/BaseServletURL/text()";

    /**
     * Function : システムディレクトリURLのXpath
     *
     */
    public static final String XPATH_SYSTEM_BASE_URL ="/SG/SystemBaseURL/text()";

    /**
     * Function : LMS UIスクリプトURLのXpath
     *
     */
    public static final String XPATH_LMS_UI_SCRIPT_URL ="/SG/LMSUIScriptURL/text()";

    /**
     * Function : AICCアクセスURLのXpath
     *
     */
    public static final String XPATH_AICC_URL ="/SG/AICCURL/text()";
    
    /**
     * Function : ManagerNameのXpath
     *
     */
    public static final String XPATH_MANAGER_NAME ="/SG/ManagerName/text()";
    
    /**
     * Function : ContentsBaseURLのXpath
     *
     */
    public static final String XPATH_CONTENTS_BASE_URL ="/SG/ContentsBaseURL/text()";
    
    /**
     * Function : LearningLogBaseURLのXpath
     *
     */
    public static final String XPATH_LEARNING_LOG_BASE_URL ="/SG/LearningLogBaseURL/text()";
    
    /**
     * Function : ResumeDataBaseURLのXpath
     *
     */
    public static final String XPATH_RESUME_DATA_BASE_URL ="/SG/ResumeDataBaseURL/text()";
    
    /**
     * Function : DebugLogPathのXpath
     *
     */
    public static final String XPATH_DEBUG_LOG_PATH ="/SG/DebugLogPath/text()";
    
    /**
     * Function : ScormServer名
     *
     */
    private String _scormServerName;
    
    /**
     * Function : ScormServerのポート
     *
     */
    private String _scormServerPort;
    
    /**
     * Function : アプリケーションルートパス
     *
     */
    private String _applicationBaseURI;
    
    /**
     * Function : コンテンツパス
     *
     */
    private String _contentsBaseURL;
    
    /**
     * Function : ログパス
     *
     */
    private String _learningLogBaseURL;
    
    /**
     * Function : LMSデータパス
     *
     */
    private String _resumeDataBaseURL;
    
    /**
     * Function : Dubugログパス
     *
     */
    private String _debugLogPath;
    
    /**
     * Function : マネージャーホスト名
     *
     */
    private String _managerHost;
    
    
    /**
     * Function : XPathに書き込まれるアプリケーションルートパスの取得メソッド。
     *
     * @return : アプリケーションルートパス
     */
    public String getApplicationBaseURI() {
        return _applicationBaseURI;
    }
    
    /**
     * Function : XPathに書き込まれるアプリケーションルートパスの設定のメソッド。
     *
     * @params value	:	入力されたアプリケーションルートパス情報
     */
    public void setApplicationBaseURI(final String value) {
        this._applicationBaseURI = value;
    }
    
    /**
     * Function : XPathに書き込まれるコンテンツパスの取得メソッド。
     *
     * @return : コンテンツパス
     */
    public String getContentsBaseURL() {
        return _contentsBaseURL;
    }
    
    /**
     * Function : XPathに書き込まれるコンテンツパスの設定のメソッド。
     *
     * @params value	:	入力されたコンテンツパス情報
     */
    public void setContentsBaseURL(final String value) {
        this._contentsBaseURL = value;
    }
    
    /**
     * Function : XPathに書き込まれるDebugログパスの取得メソッド。
     *
     * @return : Debugログパス
     */
    public String getDebugLogPath() {
        return _debugLogPath;
    }
    
    /**
     * Function : XPathに書き込まれるDebugログパスの設定のメソッド。
     *
     * @params value	:	入力されたDebugログパス情報
     */
    public void setDebugLogPath(final String value) {
        this._debugLogPath = value;
    }
    
    /**
     * Function : XPathに書き込まれるログパスの取得メソッド。
     *
     * @return : ログパス
     */
    public String getLearningLogBaseURL() {
        return _learningLogBaseURL;
    }
    
    /**
     * Function : XPathに書き込まれるログパスの設定のメソッド。
     *
     * @params value	:	入力されたログパス情報
     */
    public void setLearningLogBaseURL(final String value) {
        this._learningLogBaseURL = value;
    }
    
    /**
     * Function : XPathに書き込まれるLMSデータパスの取得メソッド。
     *
     * @return : LMSデータパス
     */
    public String getResumeDataBaseURL() {
        return _resumeDataBaseURL;
    }
    
    /**
     * Function : XPathに書き込まれるLMSデータパスの設定のメソッド。
     *
     * @params value	:	入力されたLMSデータパス情報
     */
    public void setResumeDataBaseURL(final String value) {
        this._resumeDataBaseURL = value;
    }
    
    /**
     * Function : XPathに書き込まれるScormServer名の取得メソッド。
     *
     * @return : ScormServer名
     */
    public String getScormServerName() {
        return _scormServerName;
    }
    
    /**
     * Function : XPathに書き込まれるScormServer名の設定のメソッド。
     *
     * @params value	:	入力されたScormServer名情報
     */
    public void setScormServerName(final String value) {
        this._scormServerName = value;
    }
    
    /**
     * Function : XPathに書き込まれるScormServerポートの取得メソッド。
     *
     * @return : ScormServerのポート
     */
    public String getScormServerPort() {
        return _scormServerPort;
    }
    
    /**
     * Function : XPathに書き込まれるScormServerポートの設定のメソッド。
     *
     * @params value	:	入力されたScormServerのポート情報
     */
    public void setScormServerPort(final String value) {
        this._scormServerPort = value;
    }
    
    /**
     * Function : マネージャーホスト名の取得メソッド。
     *
     * @return : マネージャーホスト名
     */
    public String getManagerHost() {
        return _managerHost;
    }
    
    /**
     * Function : マネージャーホスト名の設定のメソッド。
     *
     * @params value	:	マネージャーホスト名の入力された値
     */
    public void setManagerHost(final String value) {
        this._managerHost = value;
    }

    /**
     * Function : XPathの上書きValueオブジェクト
     *
     * @params values	:	InstallerValues
     * @return Properties: xpathとvalueのオブジェクト
     * @exception InstallerException : Installerプログラムの例外スロー、XMLKey取得異常
     */
    public Properties getOverwrittenNodeValues(final InstallerValues values)
        throws InstallerException {
    
        // Properties is a Hashtable, so setProperty throws NullPointerException for a null value.
        // The five fields written one-to-one below therefore have to be set before this call, as
        // readInputValue does.
        Properties prop = new Properties();

        String scormServerHost = "";
        // An empty port or port "80" is left out of the host string. For example, name "host"
        // gives "host" with port "80" but "host:8080" with port "8080".
        if (StringUtil.isEmpty(_scormServerPort)
                || _scormServerPort.equals(DEFAULT_PORT_HTTP)) {
            
            scormServerHost = _scormServerName;
        }
        else {
            scormServerHost =
                _scormServerName + ":" + _scormServerPort;
        }

        prop.setProperty(
            XPATH_BASE_SERVLET_URL,
            PROTOCOL_HTTP + scormServerHost + _applicationBaseURI + PATH_SERVLET
        );
        
        prop.setProperty(
            XPATH_LMS_UI_SCRIPT_URL,
            PROTOCOL_HTTP + scormServerHost + _applicationBaseURI + "scripts/LMSUI.js"
        );
        
        prop.setProperty(
            XPATH_SYSTEM_BASE_URL,
            PROTOCOL_HTTP + scormServerHost + _applicationBaseURI
        );

        prop.setProperty(
            XPATH_AICC_URL,
            scormServerHost + _applicationBaseURI + PATH_SERVLET + "?action_id=scorm.hacp"
        );

        // The remaining five nodes receive the user's input unchanged.
        prop.setProperty(
                XPATH_MANAGER_NAME,
                _managerHost
        );
        prop.setProperty(
                XPATH_CONTENTS_BASE_URL,
                _contentsBaseURL
        );
        prop.setProperty(
                XPATH_LEARNING_LOG_BASE_URL,
                _learningLogBaseURL
        );
        prop.setProperty(
                XPATH_RESUME_DATA_BASE_URL,
                _resumeDataBaseURL
        );
        prop.setProperty(
                XPATH_DEBUG_LOG_PATH,
                _debugLogPath
        );
    
                
        
        return prop;
    }
    
    /**
     * Function : ScormEngineInputValueが保持しているxmlファイルKEYを返すメソッド。
     *
     * @return String : 対象ファイルKEY
     */
    public String getTargetFileKey() {
        // A constant, which is why ScormEngineInputAction creates a throwaway instance just to
        // read it when locating the XML file.
        return KEY_FILE;
    }

    /**
     * Function : ScormEngineInputValueが保持しているxmlファイルEncode KEYを返すメソッド。
     *
     * @return String	: xmlファイルエンコードKEY
     */
    public String getXmlFileEncodeKey() {
        return "file.encode.scormsg";
    }

    /**
     * Function : ScormEngineInputValueが保持している値をStringに変換して返すメソッド。
     *
     * @return String : ScormEngineInputValueが保持している値
     */
    public String toString() {
        // Lists all eight fields by name in alphabetical order. A null field appears as the text
        // "null".
        StringBuffer sb = new StringBuffer();
        
        sb.append("_applicationBaseURI=" + _applicationBaseURI);
        sb.append(",_contentsBaseURL=" + _contentsBaseURL);
        sb.append(",_debugLogPath=" + _debugLogPath);
        sb.append(",_learningLogBaseURL=" + _learningLogBaseURL);
        sb.append(",_managerHost=" + _managerHost);
        sb.append(",_resumeDataBaseURL=" + _resumeDataBaseURL);
        sb.append(",_scormServerName=" + _scormServerName);
        sb.append(",_scormServerPort=" + _scormServerPort);

        return sb.toString();
    }
}
