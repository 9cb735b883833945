package jp.co.garrebex.lms.installer.util;

import java.util.Arrays;

/**
 * 文字列のユーティリティクラスです。
 */
public class StringUtil {

	/**
	 * 文字列がnullまたは空文字かを返します。
	 * @param value 文字列
	 * @return nullまたは空文字の場合：true
	 */
	public static boolean isEmpty(String value) {
		// Whitespace counts as content, so " " returns false.
		return value == null || value.length() == 0;
	}

	/**
	 * 配列をログ出力用の文字列に変換します。
	 * @param values 配列(null可)
	 * @return 文字列
	 */
	public static String toString(Object[] values) {
		// A null array gives "null", and nested arrays are expanded.
		return Arrays.deepToString(values);
	}
}
