package jp.co.garrebex.lms.installer.util;

import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * ロギング(java.util.logging)のユーティリティクラスです。
 */
public class LoggerUtil {

	/**
	 * クラスに対応するロガーを取得します。
	 * @param clazz クラス
	 * @return ロガー
	 */
	public static Logger getLogger(Class clazz) {
		return Logger.getLogger(clazz.getName());
	}

	/**
	 * クラスパス上のロギング設定ファイルを読み込みます。例外は送出しません。
	 * @param resourcePath リソースパス
	 */
	public static void setLoggingProperty(String resourcePath) {
		// This is looked up through the system class loader. ClassLoader resource names take no
		// leading '/'.
		try (InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(resourcePath)) {
			if (is != null) {
				// readConfiguration resets every logger before it applies the file. A missing
				// resource leaves the current setup as it is.
				LogManager.getLogManager().readConfiguration(is);
			}
		} catch (Exception e) {
			// 設定できない場合は標準の設定のまま
		}
	}

	/**
	 * システムプロパティをログに出力します。
	 * @param logger ロガー
	 */
	public static void logSystemProperties(Logger logger) {
		// Every system property is written at INFO, including user.dir and java.class.path.
		logger.info("System properties: " + System.getProperties());
	}

	/**
	 * メソッドの開始・終了ログを出力するかを返します。
	 * @param logger ロガー
	 * @return 出力する場合：true
	 */
	public static boolean isLoggableMethod(Logger logger) {
		// This is the level that methodHead and methodTail write at. Callers check it so they can
		// skip building messages when that level is off.
		return logger.isLoggable(Level.FINER);
	}

	/**
	 * メソッドの開始ログを出力します。
	 * @param logger ロガー
	 * @param methodName メソッド名
	 */
	public static void methodHead(Logger logger, String methodName) {
		logger.finer("[START] " + methodName);
	}

	/**
	 * メソッドの終了ログを出力します。
	 * @param logger ロガー
	 * @param methodName メソッド名
	 */
	public static void methodTail(Logger logger, String methodName) {
		logger.finer("[END] " + methodName);
	}

	/**
	 * メソッドの終了ログを戻り値とともに出力します。
	 * @param logger ロガー
	 * @param methodName メソッド名
	 * @param result 戻り値
	 */
	public static void methodTail(Logger logger, String methodName, Object result) {
		if (isLoggableMethod(logger)) {
			// Arrays are printed element by element, nested arrays included. A null result prints
			// as "null".
			String value = (result instanceof Object[]) ? Arrays.deepToString((Object[]) result) : String.valueOf(result);
			logger.finer("[END] " + methodName + " return=" + value);
		}
	}

	/**
	 * 例外をログに出力します。
	 * @param logger ロガー
	 * @param throwable 例外
	 */
	public static void throwable(Logger logger, Throwable throwable) {
		// The message is the throwable's toString, which is its class name and message.
		logger.log(Level.SEVERE, String.valueOf(throwable), throwable);
	}
}
