/*
 * Interactive step that asks for the lump file path. The default comes once from a properties file
 * on the system and the bundled properties. The user is asked for a non-empty path that passes the
 * file check and must confirm it, or the prompt repeats. The confirmed path is registered with
 * values through addMadeDirectory and returned as a LumpInputValue.
 */
package jp.co.garrebex.lms.installer.lms;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerCheckUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerPropertiesUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.FileUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * LumpInputAction
 *
 */
public class LumpInputAction implements InstallerAction {

	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(LumpInputAction.class);

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.core.InstallerAction#isSkipped(jp.co.garrebex.lms.installer.core.InstallerValues)
	 */
	public boolean isSkipped(InstallerValues values) {
		// This step always runs.
		return false;
	}

	/* (非 Javadoc)
	 * @see jp.co.garrebex.lms.installer.core.InstallerAction#action(jp.co.garrebex.lms.installer.core.InstallerValues)
	 */
	public InstallerActionValue action(InstallerValues values)
			throws InstallerException {
		LoggerUtil.methodHead(_logger, "action(InstallerValues)");

		LumpInputValue result = null;
		try {
			// Computed once, so every retry offers the same default.
			LumpInputValue defaultValue = getDefaultValue(values);
			InstallerUiUtil.outputMessageAsTitle(values, "LumpInputAction.welcome");
			// The whole input is asked again until the user confirms it.
			do {
				result = readInputValue(values, defaultValue);
			} while (confirmInputValue(values, result) == false);
			// The confirmed path is recorded in values as a made directory.
			values.addMadeDirectory(new File(result.getLumpPath()));
		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		LoggerUtil.methodTail(_logger, "action(InstallerValues)", result);

		return result;
	}

	/**
	 * ユーザ入力を読み取る。
	 * @return 入力値
	 * @throws InstallerException 例外
	 */
	private LumpInputValue readInputValue(InstallerValues values, LumpInputValue defaultValue) throws InstallerException {
		LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");

		LumpInputValue result = null;

		try {
			result = new LumpInputValue();
			String filePath = null;

			do {
				// Asks again while either check returns true; the empty check runs first, so
				// isFilePath is never called on empty input.
				filePath = InstallerUiUtil.askUserInput(
						values, "LumpInputAction.prompt.lumpFilePath", defaultValue.getLumpPath());
			} while (InstallerCheckUtil.isEmptyViolation(filePath, values, "LumpInputAction.error.lumpFilePath.empty") ||
					InstallerCheckUtil.isFilePath(filePath, values, "LumpInputAction.error.lumpFilePath.file"));

			result.setLumpPath(filePath);

		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}

		LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues)", result);

		return result;
	}

	/**
	 * 入力値の確認をする。
	 * @param values 初期処理クラス
	 * @param value 入力されたユーザ確認値
	 * @return 真偽値
	 * @throws InstallerException 例外
	 */
	private boolean confirmInputValue(
			InstallerValues values, LumpInputValue value) throws InstallerException {
		LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, LumpInputValue)");

		try {
			InstallerUiUtil.outputConfirmTitle(
					values, "LumpInputAction.confirm.title");

			InstallerUiUtil.outputConfirm(
					values, "LumpInputAction.confirm.lumpFilePath", value.getLumpPath());

			// 確認する。
			boolean result = InstallerUiUtil.askUserConfirm(
					values, "LumpInputAction.confirm");
			// True means the user accepted the input, which ends the outer loop in action.
			LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, LumpInputValue)", result);
			return result;

		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
	}

	/**
	 * デフォルトの値を取得する。
	 * @param values 初期処理クラス
	 * @return 取得したデフォルト値
	 * @throws InstallerException 例外
	 */
	private LumpInputValue getDefaultValue(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

		LumpInputValue value = null;
		try {
			value = new LumpInputValue();

			// フールインストールファイルからの値を設定
			value.setLumpPath(
					InstallerPropertiesUtil.determineInitialValue(
							FileUtil.loadAsProperties(values.getFileOnSystem(value.getTargetFileKey())),
							InstallerPropertiesUtil.load(values, value.getTargetFileKey()),
							LumpInputValue.KEY_LUMP_UPLOAD_PATH
					));

		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.throwable(_logger, e);
			throw new InstallerException(e);
		}
		LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", value);

		return value;
	}
}
