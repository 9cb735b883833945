package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerActionValue;

/**
 * DB初期化確認アクションからの戻り値
 * DB初期化を行うかどうかの選択
 */
public class ConfirmDbInitializeValue implements InstallerActionValue {

  private boolean _confirmInitialize;

  private String _dbaPassword;
  private String _dbaUser;

  /**
   * This field is never null: it is initialized here and the setter replaces null with an empty
   * Properties, so callers can iterate without a check.
   */
  private Properties _extendProperties = new Properties();

  /**
   * ユーザーが入力した値を提供する。
   * @return _confirmInitialize を戻します。
   */
  public boolean isConfirmInitialize() {
    return _confirmInitialize;
  }
  /**
   * パラメータ value を _confirmInitialize に設定します。
   * @param value _confirmInitialize へ設定する value。
   */
  public void setConfirmInitialize(boolean value) {
    _confirmInitialize = value;
  }

  /**
   * @return dbaPassword を戻します。
   */
  public String getDbaPassword() {
    return _dbaPassword;
  }
  /**
   * @return dbaUser を戻します。
   */
  public String getDbaUser() {
    return _dbaUser;
  }
  /**
   * @param dbaPassword 設定する dbaPassword。
   */
  public void setDbaPassword(String dbaPassword) {
    _dbaPassword = dbaPassword;
  }
  /**
   * @param dbaUser 設定する dbaUser。
   */
  public void setDbaUser(String dbaUser) {
    _dbaUser = dbaUser;
  }

  /**
   * DB拡張項目を設定する。null が設定された場合は空の Properties を設定する。
   * @param prop DB拡張項目のプロパティ。
   */
  public void setExtendProperties(Properties prop) {

    if (prop == null) {
      _extendProperties = new Properties();
    } else {
      // The caller's Properties is kept by reference, so later changes to it show up here.
      _extendProperties = prop;
    }
  }

  /**
   * DB拡張項目を返す。
   * @return データベースの拡張項目を戻す。
   */
  public Properties getExtendProperties() {

    return _extendProperties;
  }


  /**
  * @see java.lang.Object#toString()
  */
  public String toString() {
   final StringBuffer ret = new StringBuffer();
   ret.append("_confirmInitialize=" + _confirmInitialize);
   ret.append(",_dbaUser=" + _dbaUser);
   // パスワードはログに出力されるため伏せる
   ret.append(",_dbaPassword=" + (_dbaPassword == null ? null : "****"));
   ret.append(",_extendProperties=" + _extendProperties);
   return ret.toString();
  }
}
