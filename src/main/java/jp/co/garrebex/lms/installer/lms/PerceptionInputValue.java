/*
 * Holds the five perception connection settings and maps them onto property keys in the settings
 * file named perception. The input action fills it through the setters. getOverwrittenProperties
 * then puts the fields under ClientID, checksum, ServerKey, AssessmentURL and QMWISeURL for the
 * overwrite step. The same constants are used when defaults are read, so renaming a key here
 * changes both where defaults come from and where values are written.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * 「USB受講者認証装置」または「QMWiseの動作環境」に連携/設定する情報を保持するクラスです
 * 
 *
 */
public class PerceptionInputValue implements InstallerOverwritePropertiesValue {

	//-------------------------------------------------- constant

	/** ファイルキー */
	private static final String KEY_FILE = "perception";
	/**
	 * Option key passed to getOptionLOSelected; it is the same string as KEY_FILE.
	 */
	public static final String KEY_LO = "perception";
	
	/** ユーザーIDのキー */
	public static final String KEY_USER_ID = "ClientID";
	
	/** パスワードのキー */
	public static final String KEY_ID_PASSWORD = "checksum";
	
	/** セキュリティキーのキー */
	public static final String KEY_SCURITY_KEY = "ServerKey";
	
	/** 進ちょく管理ＡＰＩのＵＲＬのキー */
	public static final String KEY_ASSESSMENT_URL = "AssessmentURL";
	
	/** アクセスURLのキー */
	public static final String KEY_ACCESS_URL = "QMWISeURL";
	
	//-------------------------------------------------- variable
	/**
	 * USB受講者認証装置 設定情報 5項目
	 */
	/** ユーザーID */
	private String _userId;
	/** パスワード */
	private String _password;
	/** アクセスURL */
	private String _accessURL;
	/** セキュリティキー */
	private String _securityKey;
	/** 進ちょく管理ＡＰＩのＵＲＬ */
	private String _assessmentURL;
	
	//-------------------------------------------------- public<accessor>

	
	public String getUserId(){
		return _userId;
	}
	
	public void setUserId(String userId){
		_userId = userId;
	}
	
	public String getAccessURL(){
		return _accessURL;
	}
	
	public String getSecurityKey(){
		return _securityKey;
	}
	
	public String getPassword(){
		return _password;
	}
	
	public String getAssessmentURL(){
		return _assessmentURL;
	}
	
	public void setAccessURL(String accessURL){
		_accessURL = accessURL;
	}

	public void setSecurityKey(String securityKey){
		_securityKey = securityKey;
	}


	public void setPassword(String value){
		_password = value;
	}

	public void setAssessmentURL(String assessmentURL){
		_assessmentURL = assessmentURL;
	}
	
	//-------------------------------------------------- public

	@Override
	public String toString() {
		StringBuffer toString = new StringBuffer();
		toString.append("_userId=").append(_userId);
		toString.append(",_accessURL=").append(_accessURL);
		// 秘密情報はログに出さないよう伏せ字にする
		toString.append(",_securityKey=").append(_securityKey == null ? null : "****");
		toString.append(",_assessmentURL=").append(_assessmentURL);
		// The password is masked the same way as the security key; when unset, it still prints as
		// null.
		toString.append(",_password=").append(_password == null ? null : "****");
		return toString.toString();
	}

	//-------------------------------------------------- InstallerOverwritePropertiesValue

	@Override
	public Properties getOverwrittenProperties(InstallerValues values) throws InstallerException {
		// Builds a new Properties object on each call that holds the five keys, whatever the
		// values.
		Properties properties = new Properties();

		//USB受講者認証装置
		properties.setProperty(KEY_ACCESS_URL, _accessURL);
		properties.setProperty(KEY_USER_ID, _userId);
		properties.setProperty(KEY_SCURITY_KEY, _securityKey);
		properties.setProperty(KEY_ID_PASSWORD, _password);
		properties.setProperty(KEY_ASSESSMENT_URL, _assessmentURL);
		
		return properties;
	}


	@Override
	public String getTargetFileKey() {
		return KEY_FILE;
	}

	@Override
	public String getTargetNativeFileKey() {
		// Returns null, so only the file key names a target.
		return null;
	}

}
