/*
 * Holds the SCORM settings entered in ScormInputAction and converts them into the key/value pairs
 * written to the properties file selected by the "scorm" file key. Server names are kept in order
 * and become the keys scorm_name_1, scorm_name_2 and so on. Port and base URI are not stored
 * separately; they are folded into one start URL between a fixed host prefix and a fixed servlet
 * suffix. ScormInputAction.getDefaultValue parses that URL back by the same constants, so changes
 * to the prefix, suffix or default port must be made consistently on both sides.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * ScormInputActionの概要情報(入力値)を格納する。
 * 
 */
public class ScormInputValue implements InstallerOverwritePropertiesValue {

  /**
   * SCORM設定ファイルのキー<br>
   * (インストーラ設定ファイルから参照)
   */
  private static final String KEY_FILE = "scorm";

  /** Learning Object選択オプションのKEY値 */
  public static final String KEY_LO = "scorm";
  
  /**
   * SCORMのサーバ名のKEY値プレフィックス(このあとにインデックスを連結する)
   */
  public static final String KEY_PREFIX_SERVER_NAME = "scorm_name_";
  
  /**
   * 素材ファイルを格納するパスのKEY値
   */
  public static final String KEY_MATERIAL_INSTALL_PATH = "material_temp";
  
  /**
   * SCORMサーバの起動に使用するURLのKEY値
   */
  public static final String KEY_START_SERVER_URL = "start_scorm_lo_server_url";
  
  /** SCORMサーバの起動に使用するURLのプレフィックス */
  public static final String START_SERVER_URL_HOST_PART = "http://$SERVERNAME$";
  
  /** SCORMサーバの起動に使用するURLのサフィックス */
  public static final String START_SERVER_URL_SERVLET_PART = "FrameworkServlet?action_id=scorm.start&COMD=$COMD$&USERID=$USERID$&LOID=$LOID$&ManifestID=$MANIFESTID$&ForeignLOID=$FOREIGNLOID$&StudentName=$STUDENTNAME$&AuthKey=$AUTHKEY$&StudyInfoURL=$STUDYINFO_URL$&StudySession=$STUDYSESSION$&LoginSession=$LOGINSESSION$&EndURL=$END_URL$&study_start_date=$START_DATETIME$";
  
  /** デフォルトのポート番号(http) */
  public static final String DEFAULT_PORT_HTTP = "80";

  /** SCORMサーバのサーバアドレス */
  private List _serverNameList = new ArrayList();

  /** SCORMのパッケージ化用の素材ファイル格納ディレクトリ */
  private String _materialInstallPath;

  /** SCORMサーバのポート */
  private String _serverPort;

  /** SCORMのベースパス */
  private String _applicationBaseURI;

  /**
   * 引数で指定されたアドレスを「SCORMサーバ名」の情報として追加します。
   * 
   * @param serverName SCORMサーバのアドレス
   */
  public void addServerName(String serverName) {
    this._serverNameList.add(serverName);
  }

  /**
   * SCORMサーバ名を返します。
   * 
   * @return SCORMサーバ名
   */
  public String[] getServerNames() {
    // A new array is filled on each call, so callers changing the array do not change the stored
    // list. With no names added, the array is empty, not null.
    String[] ret = new String[this._serverNameList.size()];
    this._serverNameList.toArray(ret);
    return ret;
  }

  /**
   * SCORMのパッケージ化用の素材ファイル格納ディレクトリ名を返します。
   * 
   * @return SCORMのパッケージ化用の素材ファイル格納ディレクトリ名
   */
  public String getMaterialInstallPath() {
    return _materialInstallPath;
  }

  /**
   * SCORMのパッケージ化用の素材ファイル格納ディレクトリ名を格納します。
   * 
   * @param value SCORMのパッケージ化用の素材ファイル格納ディレクトリの値
   */
  public void setMaterialInstallPath(String value) {
    this._materialInstallPath = value;
  }

  /**
   * SCORMサーバのポートを返します。
   * 
   * @return SCORMサーバのポート
   */
  public String getServerPort() {
    return _serverPort;
  }

  /**
   * SCORMサーバのポートを格納します。
   * 
   * @param value SCORMサーバのポートの値
   */
  public void setServerPort(String value) {
    this._serverPort = value;
  }

  /**
   * SCORMのベースパスを返します。
   * 
   * @return SCORMのベースパス
   */
  public String getApplicationBaseURI() {
    return _applicationBaseURI;
  }

  /**
   * SCORMのベースパスを格納します。
   * 
   * @param value SCORMのベースパスの値
   */
  public void setApplicationBaseURI(String value) {
    this._applicationBaseURI = value;
  }

  /**
   * 概要情報(入力値)を、SCORM設定ファイルに設定する形式で取得します。
   * 
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @return SCORM設定ファイルに設定する形式の概要情報
   */
  public Properties getOverwrittenProperties(InstallerValues values) {
    // Only keys for fields held here are set. The material path is written as is, so it must be
    // non-null by the time this is called, because Properties rejects null values.
    Properties ret = new Properties();

    /**************************************************
     * SCORMサーバ名
     **************************************************/
    String[] serverNames = this.getServerNames();
    for (int i = 0; i < serverNames.length; i++) {
      // The keys are numbered from 1 to match the scan in ScormInputAction.getDefaultValue.
      ret.setProperty(ScormInputValue.KEY_PREFIX_SERVER_NAME + (i + 1), serverNames[i]);
    }

    /**************************************************
     * SCORMサーバ起動に使用するURL
     **************************************************/
    StringBuffer bufServerURL = new StringBuffer();

    // Serverlet用のプレフィクス
    bufServerURL.append(ScormInputValue.START_SERVER_URL_HOST_PART);

    // ポート(デフォルトのポートの場合は付けない)
    if (!StringUtil.isEmpty(this._serverPort)
        && !this._serverPort.equals(ScormInputValue.DEFAULT_PORT_HTTP)) {
      bufServerURL.append(":");
      bufServerURL.append(this._serverPort);
    }

    // ベースURI
    bufServerURL.append(this._applicationBaseURI);

    // Servlet用のサフィクス
    bufServerURL.append(ScormInputValue.START_SERVER_URL_SERVLET_PART);

    // プロパティ格納
    ret.setProperty(ScormInputValue.KEY_START_SERVER_URL, bufServerURL.toString());

    /**************************************************
     * ResourceConfigファイル格納先ディレクトリ
     **************************************************/
    ret.setProperty(ScormInputValue.KEY_MATERIAL_INSTALL_PATH, this._materialInstallPath);
    
    return ret;
  }

  /**
   * 概要情報を上書きするファイルのキーです。
   * 
   * @return 概要情報を上書きするファイルのキー
   */
  public String getTargetFileKey() {
    // This key selects the target properties file both when defaults are loaded and when values
    // are overwritten.
    return ScormInputValue.KEY_FILE;
  }

  /**
   * 入力値を上書きするネイティブファイルのキーを取得します。
   * ここではNull値を返却します。
   * 
   * @return ネイティブファイルのキー
   * @see InstallerOverwritePropertiesValue#getTargetNativeFileKey()
   */
  public String getTargetNativeFileKey() {
    // Returning null means no native file is tied to these values.
    return null;
  }

  /**
   * 概要情報を文字列形式で出力します。
   * 
   * @return 概要情報を文字列化した内容
   * @see jp.co.garrebex.lms.installer.core.InstallerActionValue#toString()
   */
  public String toString() {
    // This string is what methodTail logs for the SCORM actions' results.
    StringBuffer ret = new StringBuffer();
    ret.append("_materialInstallPath=" + this._materialInstallPath);
    ret.append(",_serverPort=" + this._serverPort);
    ret.append(",_applicationBaseURI=" + this._applicationBaseURI);
    ret.append(",_serverNameList=" + this._serverNameList);
    return ret.toString();
  }

}
