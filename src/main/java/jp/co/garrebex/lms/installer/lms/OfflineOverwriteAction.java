/*
 * Writes the offline material install path into its settings file, but only when the offline
 * option is selected and the update was confirmed. isSkipped checks the selection and the
 * ConfirmUpdateAction result. action then looks up the OfflineInputValue stored under
 * OfflineInputAction's class name and passes it to InstallerPropertiesUtil.overwriteProperties;
 * the value's getTargetFileKey and getOverwrittenProperties describe where the write goes and what
 * is written. Both of those actions must therefore have stored their values before this one runs.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.common.ConfirmUpdateAction;
import jp.co.garrebex.lms.installer.common.ConfirmUpdateValue;
import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerPropertiesUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * 教材のインストールパスを設定ファイルへ書き込むアクションです。
 * <pre>[依　存]
 *   OfflineInputAction
 *   ConfirmUpdateAction
 * </pre>
 *
 */
public class OfflineOverwriteAction implements InstallerAction {
	
	//-------------------------------------------------- variable
	
	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(OfflineOverwriteAction.class);
	
	
	//-------------------------------------------------- InstallerAction

	@Override
	public boolean isSkipped(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

		boolean result = false;
		try {

			//LO Offline が選択され、更新が確認された場合だけ実行するアクションとする
			ConfirmUpdateValue actionValue = (ConfirmUpdateValue) values.getActionValue(ConfirmUpdateAction.class.getName());
			// Skipped when the offline option is off or the update was not confirmed; because ||
			// short-circuits, isConfirm is called only when the option is selected.
			result = !values.getOptionLOSelected(OfflineInputValue.KEY_LO)
										|| !actionValue.isConfirm();
		
		} catch (Exception exception) {
			// Any failure here, such as an absent or wrongly typed confirm value, is logged and
			// wrapped as InstallerException.
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", result);
		return result;
	}

	@Override
	public InstallerActionValue action(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "action(InstallerValues)");

		try {
			// 開始メッセージ出力
			InstallerUiUtil.outputMessageAsTitle(values, "OfflineOverwriteAction.head");
			
			// アクション 情報の取得
			String key = OfflineInputAction.class.getName();
			OfflineInputValue actionValue = (OfflineInputValue)values.getActionValue(key);
			if (null == actionValue) {
				// An absent input value stops the step before any write; the generic catch below
				// logs it and wraps it as InstallerException.
				throw new NullPointerException("No Exist ActionValue[KEY:" + key + "]");
			}

			// プロパティ値 更新
			InstallerPropertiesUtil.overwriteProperties(values, actionValue);
			
			// 成功メッセージ出力
			InstallerUiUtil.outputMessage(values, "OfflineOverwriteAction.tail", true);
		
			
		} catch (InstallerException exception) {
			// Already an installer error, so it is rethrown without being wrapped a second time.
			throw exception;
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "action(InstallerValues)", null);
		// This step produces no value for later actions.
		return null;
	}

}
