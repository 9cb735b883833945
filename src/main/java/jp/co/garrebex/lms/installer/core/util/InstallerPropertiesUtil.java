/*
 * Loads installer properties and rewrites properties files on the target system with new values,
 * keeping their comments, layout and untouched keys. overwriteProperties takes the replacement
 * values from an InstallerOverwritePropertiesValue. It applies them to the main target file with
 * Unicode escaping, and also to a native file without escaping when that key is set. Each rewrite
 * copies the current file, or the bundled installer copy when the system has none, into one
 * temporary file. It streams that file line by line into a second temporary file, substitutes
 * values, appends keys the file lacked, and copies the result back over the system file.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * Utilityクラスです。<br />
 *
 */
public class InstallerPropertiesUtil {
// Static ---------------------------------------------------------------------
	private static Logger _logger =
		LoggerUtil.getLogger(InstallerPropertiesUtil.class);
// Public Static Method -------------------------------------------------------
	/**
	 * 初期値を決定します。<br />
	 * 
	 * @param propertiesOnSystem
	 * システム側{@link Properties}
	 * @param propertiesOnInstaller
	 * インストーラ側{@link Properties}
	 * @param strKey
	 * キー
	 * @return 初期値
	 * <pre>
	 * 基本的にシステム側の値を使用するが以下の場合はnullとする。
	 * ・システム側が空文字の場合
	 * ・システム側とインストーラ側の値が同一の場合</pre>
	 */
	public static String determineInitialValue(
		final Properties propertiesOnSystem
		, final Properties propertiesOnInstaller
		, final String strKey) {
		
		String strInitialValue = null;
		
		String strValueOnSystem =
			propertiesOnSystem.getProperty(strKey);
		
		String strValueOnInstaller =
			propertiesOnInstaller.getProperty(strKey);
		
		// Examples: system "" gives null; system "8081" with installer "8080" gives "8081"; system
		// "8080" with installer "8080" gives null; system "8080" with no installer value gives
		// "8080".
		if(StringUtil.isEmpty(strValueOnSystem)) {
			// システム側値がnull or 空文字列の場合
			strInitialValue = null;
		} else {
			if(StringUtil.isEmpty(strValueOnInstaller)) {
				// インストーラ側値がnull or 空文字列の場合
				strInitialValue = strValueOnSystem;
			} else {
				// The comparison is exact, with no trimming or case folding, so "8080 " differs
				// from "8080".
				if(strValueOnSystem.equals(strValueOnInstaller)) {
					// システム側値とインストーラ側値が一致の場合
					strInitialValue = null;
				} else {
					strInitialValue = strValueOnSystem;
				}
			}
		}
		
		return strInitialValue;
	}
	
	/**
	 * {@link Properties}をロードします。<br />
	 * 
	 * @param installerValues
	 * インストール処理値
	 * @param strActualFilePath
	 * インストール処理値格納文字列
	 * @return ロード結果{@link Properties}
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static Properties load(
		final InstallerValues installerValues
		, final String strActualFilePath)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("load(")
				.append(strActualFilePath)
				.append(")")
				.toString()
		);
		
		InputStream inputStream = null;
		boolean isClose = false;
		Properties properties = null;
		try {
			// The stream comes from the installer resource stored under strActualFilePath; an
			// InstallerException from that lookup passes through unwrapped.
			inputStream =
				installerValues.getResourceKeyStream(strActualFilePath);
			properties = new Properties();
			// Properties.load(InputStream) decodes the bytes as ISO-8859-1, so characters outside
			// that set must be written as backslash-u escapes in the resource.
			properties.load(inputStream);
			// Set only after a full load, so a close failure is reported only for a successful
			// read.
			isClose = true;
		} catch(InstallerException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			InstallerFileUtil.close(inputStream, isClose);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("load(")
				.append(strActualFilePath)
				.append(")")
				.toString()
		);
		
		return properties;
	}
	
	/**
	 * 指定の{@link Properties}を利用し上書きを行います。<br />
	 * 
	 * @param installerValues
	 * インストール処理値
	 * @param installerOverwritePropertiesValue
	 * 対象{@link InstallerOverwritePropertiesValue}
	 * @throws InstallerException
	 * インストール処理例外
	 */
	public static void overwriteProperties(
		final InstallerValues installerValues
		, final InstallerOverwritePropertiesValue installerOverwritePropertiesValue)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("overwriteProperties(")
				.append("InstallerValues")
				.append(",")
				.append(installerOverwritePropertiesValue)
				.append(")")
				.toString()
		);
		
		String strActualTargetFileKey =
			installerOverwritePropertiesValue.getTargetFileKey();
		
		// The same Properties object feeds both rewrites; overwritePropertiesFile clones it before
		// removing keys, so the second file still sees every value.
		Properties overwriteProperties =
			installerOverwritePropertiesValue.getOverwrittenProperties(installerValues);
		
		// The main file is written with Unicode escaping, in the encoding registered for its key.
		overwritePropertiesFile(
			installerValues
			, overwriteProperties
			, strActualTargetFileKey
			, installerValues.getResourceKeyEncode(strActualTargetFileKey)
			, true
		);
		
		String strActualTargetNativeFileKey =
			installerOverwritePropertiesValue.getTargetNativeFileKey();
		
		// The native file is optional; it gets the same values unescaped, written as real
		// characters in its own encoding.
		if(!StringUtil.isEmpty(strActualTargetNativeFileKey)) {
			// ネイティブ対象ファイルキーがnull・空文字列でない場合
			overwritePropertiesFile(
				installerValues
				, overwriteProperties
				, strActualTargetNativeFileKey
				, installerValues.getResourceKeyEncode(strActualTargetNativeFileKey)
				, false
			);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("overwriteProperties(")
				.append("InstallerValues")
				.append(",")
				.append(installerOverwritePropertiesValue)
				.append(")")
				.toString()
		);
	}
// Private Static Method ------------------------------------------------------
	/**
	 * {@link Properties}上書きを行います。<br />
	 * 
	 * @param installerValues
	 * インストール処理値
	 * @param propertiesNew
	 * 上書きファイル
	 * @param strActualTargetFileKey
	 * 対象ファイルキー
	 * @param strEncode
	 * 文字エンコード
	 * @param isUnicodeEscape
	 * Unicodeエスケープ実施フラグ
	 * @throws InstallerException
	 * インストール処理例外
	 */
	private static void overwritePropertiesFile(
		final InstallerValues installerValues
		, final Properties propertiesNew
		, final String strActualTargetFileKey
		, final String strEncode
		, final boolean isUnicodeEscape)
		throws InstallerException {
		
		LoggerUtil.methodHead(
			_logger
			, new StringBuffer()
				.append("overwritePropertiesFile(")
				.append("InstallerValues")
				.append(",")
				.append("Properties")
				.append(",")
				.append(strActualTargetFileKey)
				.append(",")
				.append(strEncode)
				.append(")")
				.toString()
		);
		
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		
		boolean isClose = false;
		try {
			// インストーラ側テンポラリディレクトリ取得
			File fileInstallerSideTempDirectory =
				installerValues.getInstallerTempDir();
			
			// Appending "_IN_" keeps the prefix at least the 3 characters createTempFile requires,
			// even for a short key, and createTempFile's generated names keep the input and output
			// files apart. The input file is then filled from the system file if it exists,
			// otherwise from the installer resource, and both files are opened with strEncode.
			File fileInstallerSideOriginalData =
				File.createTempFile(
					new StringBuffer().append(strActualTargetFileKey)
					.append("_IN_").toString()
					, ".properties"
					, fileInstallerSideTempDirectory
				);
			
			// 処理結果出力用テンポラリファイル作成
			File fileInstallerSideOutputData =
				File.createTempFile(
					new StringBuffer().append(strActualTargetFileKey)
					.append("_OUT_").toString()
					, ".properties"
					, fileInstallerSideTempDirectory
				);
			
			// システム側のファイルオブジェクト
			File fileSystemSideTargetFile =
				installerValues.getFileOnSystem(
					strActualTargetFileKey
				); 
			
			// インストーラ側元ファイル作成
			if(fileSystemSideTargetFile.exists()) {
				// システムにファイルが存在する場合
				InstallerFileUtil.copyFile(
					fileSystemSideTargetFile
					, fileInstallerSideOriginalData
				);
			} else {
				// システムにファイルが存在しない場合はInstaller側からコピー
				InstallerFileUtil.loadFile(
					installerValues
					, fileInstallerSideOriginalData
					, strActualTargetFileKey
				);
			}
			
			// 原本用ファイル
			bufferedReader =
				new BufferedReader(
					new InputStreamReader(
						new FileInputStream(fileInstallerSideOriginalData)
						, strEncode
					)
				);
			// 処理結果出力用ファイル
			bufferedWriter =
				new BufferedWriter(
					new OutputStreamWriter(
						new FileOutputStream(fileInstallerSideOutputData)
						, strEncode
					)
				);
			
			// Working on a clone lets keys be removed as they are written without changing the
			// caller's Properties; whatever remains at end of file is what the file did not
			// contain.
			Properties propertiesWorking =
				(Properties)propertiesNew.clone();
			
			for(;;) {
				String strTargetLine = null;
				
				// 行読み込み
				String strReadLine = bufferedReader.readLine();
				
				// At end of input the leftover keys are appended as key=value lines in Hashtable
				// iteration order, which is unspecified.
				if(null == strReadLine) {
					// 読み込み終了の場合
					// 未出力のキーを追記
					Iterator keyIterator =
						propertiesWorking.keySet().iterator();
					
					while(keyIterator.hasNext()) {
						// キー循環
						String strKey = (String)keyIterator.next();
						String strValue =
							propertiesWorking.getProperty(strKey);
						
						// With escaping, keys and values are written as ASCII with backslash-u
						// sequences; without it they are written as they are in strEncode.
						if(isUnicodeEscape) {
							// UnicodeEscape実施
							strKey = escapeUnicodeString(strKey);
							strValue = escapeUnicodeString(strValue);
						}
						bufferedWriter.write(strKey);
						bufferedWriter.write("=");
						bufferedWriter.write(strValue);
						bufferedWriter.newLine();
					}
					
					// 退避ファイルOutputStreamクローズ
					bufferedWriter.close();
					
					// 退避ファイルをシステムに上書き
					InstallerFileUtil.copyFile(
						fileInstallerSideOutputData
						, fileSystemSideTargetFile
					);
					
					// The writer was closed above, so its buffer was flushed before the copy;
					// isClose now lets the finally block throw close failures.
					isClose = true;
					
					break;
				} else {
					// コメントチェック用にString#trimする
					strTargetLine = strReadLine.trim();
				}
				
				// コメントチェック
				if(
					strTargetLine.startsWith("#")
					|| strTargetLine.startsWith("!")
					) {
					// 読み飛ばし対象コメント行の場合
					// コメント行を出力
					bufferedWriter.write(strReadLine);
					// Comment lines are written back exactly as read, leading whitespace included,
					// because only the trimmed copy was tested.
					bufferedWriter.newLine();
					
					continue;
				}
				
				// '=' wins over ':' whenever both appear: "a:b=c" splits at '=' and gives the key
				// "a:b".
				int intSeparatorIndex =
					strTargetLine.indexOf('=');
				if(0 > intSeparatorIndex) {
					// 区切り文字がない場合
					intSeparatorIndex =
						strTargetLine.indexOf(':');
				}
				
				// Index -1 (no separator, blank lines included) or 0 (empty key, e.g. "=x") leaves
				// the line unchanged.
				if(0 >= intSeparatorIndex) {
					// 存在しないかキーがない場合
					bufferedWriter.write(strReadLine);
					bufferedWriter.newLine();
					
					continue;
				}
				
				// The key is trimmed on both sides, e.g. "  port = 80" gives "port".
				String strKey =
					strTargetLine.substring(0, intSeparatorIndex).trim();
				String strValue = propertiesWorking.getProperty(strKey);
				
				// Keys not being overwritten, and repeats of a key already replaced earlier in the
				// file, are copied unchanged, so only the first occurrence of a duplicate key gets
				// the new value.
				if(null == strValue) {
					// 値がnullの場合
					bufferedWriter.write(strReadLine);
					bufferedWriter.newLine();
					
					continue;
				}
				
				// Removal marks the key as written, so it is not appended at the end and any later
				// duplicate is left alone.
				propertiesWorking.remove(strKey);
				
				if(isUnicodeEscape) {
					// UnicodeEscape実施
					strKey = escapeUnicodeString(strKey);
					strValue = escapeUnicodeString(strValue);
				}
				
				// A replaced line is always rewritten as key=value, so the original separator and
				// spacing are not kept.
				bufferedWriter.write(strKey);
				bufferedWriter.write("=");
				bufferedWriter.write(strValue);
				bufferedWriter.newLine();
			}
		} catch(InstallerException e) {
			throw e;
		} catch(Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		} finally {
			// Closes the reader, then the writer; on success the writer is already closed, and
			// closing a closed BufferedWriter has no effect.
			InstallerFileUtil.close(
				bufferedReader
				, bufferedWriter
				, isClose
			);
		}
		
		LoggerUtil.methodTail(
			_logger
			, new StringBuffer()
				.append("overwritePropertiesFile(")
				.append("InstallerValues")
				.append(",")
				.append("Properties")
				.append(",")
				.append(strActualTargetFileKey)
				.append(",")
				.append(strEncode)
				.append(")")
				.toString()
		);
	}
	
	/**
	 * {@link Properties}に含まれる文字列をUnicodeエスケープします。<br />
	 * 
	 * @param strSource
	 * 対象文字列
	 * @return エスケープ後文字列
	 */
	private static String escapeUnicodeString(final String strSource) {
		// A null input yields an empty string, so a null value would be written as "key=".
		if(null == strSource) {
			// nullの場合
			return "";
		}
		
		StringBuffer bufferResult =
			new StringBuffer();
		
		for(int i = 0; i < strSource.length(); i++) {
			char thisChar = strSource.charAt(i);
			
			// Backslash, CR, tab and LF become two-character escapes, e.g. a single backslash is
			// written as two.
			switch (thisChar) {
				case '\\':
					bufferResult.append("\\\\");
					break;
				case '\r':
					bufferResult.append("\\r");
					break;
				case '\t':
					bufferResult.append("\\t");
					break;
				case '\n':
					bufferResult.append("\\n");
					break;
				default:
					// Printable ASCII from space to tilde passes through; every other char, other
					// control characters included, becomes a backslash-u sequence.
					if((thisChar >= 0x0020) && (thisChar <= 0x007e)) {
						bufferResult.append(thisChar);
					} else {
						bufferResult.append("\\u");
						String strHex =
							Integer.toHexString(thisChar);
						
						// Integer.toHexString gives 1 to 4 lowercase digits for a char, and the
						// padding makes exactly four: 0xe9 gives "e9" and is written as u00e9
						// after the backslash, 0x01 as u0001. Case 0 cannot arise, since
						// toHexString always returns at least one digit.
						switch(strHex.length()) {
							case 0:
								bufferResult.append("0000");
								break;
							case 1:
								bufferResult.append("000");
								bufferResult.append(strHex);
								break;
							case 2:
								bufferResult.append("00");
								bufferResult.append(strHex);
								break;
							case 3:
								bufferResult.append("0");
								bufferResult.append(strHex);
								break;
							default:
								bufferResult.append(strHex);
								break;
						}
					}
					break;
			}
		}
		
		return bufferResult.toString();
	}
}
