/*
 * Carries the one path that the offline install step writes and turns it into the properties to
 * overwrite. getOverwrittenProperties puts the path under the key material_temp, and
 * getTargetFileKey names offline as the file to change. KEY_LO holds the same string and is what
 * the overwrite action tests to see whether the option was chosen.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * オフライン編集モード向けの教材インストールパス情報を保持するクラスです。
 */
public class OfflineInputValue implements InstallerOverwritePropertiesValue {

	//-------------------------------------------------- constant

	/** ファイルキー */
	private static final String KEY_FILE = "offline";
	/**
	 * Option key passed to getOptionLOSelected; equal in value to KEY_FILE but public, and used
	 * for the selection test rather than the file lookup.
	 */
	public static final String KEY_LO = "offline";


	/** 教材インストールパスのキー */
	public static final String KEY_MATERIAL_INSTALL_PATH = "material_temp";

	
	//-------------------------------------------------- variable

	/** 教材インストール パス */
	private String _materialInstallPath;

	//-------------------------------------------------- public<accessor>
	
	public String getMaterialInstallPath(){
		return _materialInstallPath;
	}

	public void setMaterialInstallPath(String value){
		_materialInstallPath = value;
	}
	
	
	//-------------------------------------------------- InstallerOverwritePropertiesValue
	
	@Override
	public Properties getOverwrittenProperties(InstallerValues values) throws InstallerException{
		Properties properties = new Properties();
		properties.setProperty(KEY_MATERIAL_INSTALL_PATH, _materialInstallPath);
		return properties;
	}

	@Override
	public String getTargetFileKey() {
		return KEY_FILE;
	}

	@Override
	public String getTargetNativeFileKey() {
		// Returns null, so this value names no native file key.
		return null;
	}
	
	//-------------------------------------------------- public

	@Override
	public String toString() {
		StringBuffer toString = new StringBuffer();
		toString.append("_materialInstallPath=").append(_materialInstallPath);
		return toString.toString();
	}
}
