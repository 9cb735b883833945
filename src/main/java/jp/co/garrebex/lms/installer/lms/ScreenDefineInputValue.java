/*
 * Carries the CSV output path for the framework screen settings and describes how to write it into
 * an XML file. The file key "framework.screen" selects the target file. getOverwrittenNodeValues
 * maps one XPath to the path, so the value attribute of the "output" property under /root/common
 * is overwritten.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerOverwriteXmlValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * 出力CSVパスを格納するクラスです。
 * 
 */
public class ScreenDefineInputValue implements InstallerOverwriteXmlValue {
  /**
   * 設定ファイルのキー<br>
   * (インストーラ設定ファイルから参照)
   */
  private static final String KEY_FILE = "framework.screen";

  /**
   * csvOutputの設定先ノードのxpath
   */
  public static final String XPATH_CSV_OUTPUT_PATH = "/root/common/property[@name=\"output\"]/@value";

  /** CSV出力パス */
  private String _csvOutputPath;

  /**
   * CSV出力パスを返します。
   * 
   * @return CSV出力パス
   */
  public String getCsvOutputPath() {
    return _csvOutputPath;
  }

  /**
   * CSV出力パスを格納します。
   * 
   * @param value CSV出力パス
   */
  public void setCsvOutputPath(String value) {
    this._csvOutputPath = value;
  }

  /**
   * 入力値を、各設定ファイルのキーと値のProperties形式で取得します。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @return xpath / 値のセット
   * @see InstallerOverwriteXmlValue#getOverwrittenNodeValues(InstallerValues)
   */
  public Properties getOverwrittenNodeValues(InstallerValues values) {
    Properties ret = new Properties();

    // csvOutputPathのCSVノードを設定
    ret.setProperty(ScreenDefineInputValue.XPATH_CSV_OUTPUT_PATH, this._csvOutputPath);

    return ret;
  }

  /**
   * 入力値を上書きする設定ファイルのうち、元ファイルのファイルIDを取得します。<br>
   * これは、インストーラ設定ファイルを参照します。
   * 
   * @return 設定ファイルのキー
   */
  public String getTargetFileKey() {
    // The same key is used by ScreenDefineInputAction to load defaults, so defaults and overwrites
    // refer to the same file.
    return ScreenDefineInputValue.KEY_FILE;
  }

  /**
   * XMLファイルのエンコードを指定するキーを取得します。
   * 
   * @return エンコードのキー
   * @see jp.co.garrebex.lms.installer.core.InstallerOverwriteXmlValue#getXmlFileEncodeKey()
   */
  public String getXmlFileEncodeKey() {
    // The method returns the name of a key under which the encoding is configured, not an encoding
    // name itself.
    return "file.encode.framework.screen";
  }

  /**
   * 本クラスの全てのフィールド値をそれぞれ、フィールド名=値形式の文字列にして返します。
   * 
   * @return フィールド値を文字列化した内容
   */
  public String toString() {
    StringBuffer ret = new StringBuffer();
    ret.append("_csvOutputPath=" + this._csvOutputPath);
    return ret.toString();
  }

}
