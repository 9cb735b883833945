package jp.co.garrebex.lms.installer.core.util;

import java.io.File;
import java.util.regex.Pattern;

import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * Utilityクラスです。<br />
 */
public class InstallerCheckUtil {
// Static ---------------------------------------------------------------------
// Public Static Method -------------------------------------------------------
	/**
	 * 空欄チェックを行います。<br />
	 * 
	 * @param strTargetString
	 * 対象文字列
	 * @param installValues
	 * 対象インストール処理値
	 * @param strMessageResourceKey
	 * メッセージリソースキー
	 * @return 空欄の場合：true<br />空欄でない場合：false
	 */
	public static boolean isEmptyViolation(
		final String strTargetString
		, final InstallerValues installValues
		, final String strMessageResourceKey) {
		
		// On an empty value the message for strMessageResourceKey is shown before returning true,
		// so callers only need to stop on true and never show the message themselves.
		if(StringUtil.isEmpty(strTargetString)) {
			InstallerUiUtil.outputMessage(
				installValues
				, strMessageResourceKey
				, true
			);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 正規表現によるチェックを行います。<br />
	 * 
	 * @param strCheckString
	 * チェック対象文字列
	 * @param strRegexCheck
	 * 正規表現
	 * @param installValues
	 * 対象インストール処理値
	 * @param strMessageResourceKey
	 * メッセージリソースキー
	 * @return 正規表現違反の場合：true<br />
	 * 正規表現違反でない場合：false
	 */
	public static boolean isPatternViolation(
		final String strCheckString
		, final String strRegexCheck
		, final InstallerValues installValues
		, final String strMessageResourceKey) {
		
		// Pattern.matches must match the whole string, so a regex that fits only part of the input
		// counts as a violation. A null check string throws NullPointerException here.
		if(!Pattern.matches(strRegexCheck, strCheckString)) {
			// 正規表現違反の場合
			InstallerUiUtil.outputMessage(
				installValues
				, strMessageResourceKey
				, true
			);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * ファイルパスチェックを行います。<br />
	 * 
	 * @param strFilePath
	 * チェック対象ファイルパス
	 * @param installValues
	 * 対象インストール処理値
	 * @param strMessageResourceKey
	 * メッセージリソースキー
	 * @return すでに同一ファイル存在の場合：true<br />
	 * 同一ファイルが存在しない場合：false
	 */
	public static boolean isFilePath(
		final String strFilePath
		, final InstallerValues installValues
		, final String strMessageResourceKey) {
		
		File fileFilePath =
			new File(strFilePath);
		// isFile is false for a directory and for a path that does not exist, so an existing
		// directory at this path passes the check.
		if(fileFilePath.isFile()) {
			// すでに同一ファイルが存在する場合
			InstallerUiUtil.outputMessage(
				installValues
				, strMessageResourceKey
				, true
			);
			
			return true;
		}
		
		return false;
	}
}
