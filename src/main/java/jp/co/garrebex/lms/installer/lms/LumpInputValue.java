/*
 * Holds the LUMP upload directory path entered by the user and turns it into a one-entry property
 * set for the file keyed "lump". The installer's properties utility asks it for that set and for
 * the file keys when rewriting the settings, so setLumpPath must be called before
 * getOverwrittenProperties.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * LumpInputActionにより、ユーザから入力された値を保持するクラスです。
 * 
 */
public class LumpInputValue implements InstallerOverwritePropertiesValue {

  /** LUMPのアップロード先ディレクトリパス */
  private String _lumpPath;

  /** 編集対象のファイルキー */
  private static final String KEY_FILE = "lump";

  /** LMSのLUMPのアップロード先ディレクトリを示すキー */
  public static final String KEY_LUMP_UPLOAD_PATH = "lump_dir";

  /**
   * LUMPのアップロード先ディレクトリパスを取得します。 LMSのプロパティキー「lump_dir」に該当する値です。
   * 
   * @return LUMPのアップロード先ディレクトリパス。
   */
  public String getLumpPath() {
    return _lumpPath;
  }

  /**
   * LUMPのアップロード先ディレクトリパスを設定します。 LMSのプロパティキー「lump_dir」に該当する値です。
   * 
   * @param lumpPath
   *          LUMPのアップロード先ディレクトリパス。
   */
  public void setLumpPath(String lumpPath) {
    _lumpPath = lumpPath;
  }

  /** {@inheritDoc} */
  public Properties getOverwrittenProperties(InstallerValues installerValues)
      throws InstallerException {
    Properties properties = new Properties();
    // Properties.setProperty rejects a null value with NullPointerException, so _lumpPath must
    // already hold a non-null path when this is called.
    properties.setProperty(KEY_LUMP_UPLOAD_PATH, _lumpPath);
    return properties;
  }

  /** {@inheritDoc} */
  public String getTargetFileKey() {
    return KEY_FILE;
  }

  /** {@inheritDoc} */
  public String getTargetNativeFileKey() {
    // Built from KEY_FILE, so this yields "lump.native".
    return KEY_FILE + ".native";
  }

  /** {@inheritDoc} */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("_lumpPath=").append(_lumpPath);

    return sb.toString();
  }

}
