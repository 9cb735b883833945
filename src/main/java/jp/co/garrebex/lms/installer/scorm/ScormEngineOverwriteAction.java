/*
 * Writes the settings collected by ScormEngineInputAction into the SCORM engine's XML
 * configuration, unless the user declined updating in an earlier confirmation step. isSkipped
 * reads the ConfirmUpdateAction result from the shared InstallerValues, so that action's value
 * must already be stored. action then fetches the ScormEngineInputValue stored under
 * ScormEngineInputAction's class name. It passes that value to InstallerXmlUtil.overwriteXml
 * between a heading message and a closing message.
 */
package jp.co.garrebex.lms.installer.scorm;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.common.ConfirmUpdateAction;
import jp.co.garrebex.lms.installer.common.ConfirmUpdateValue;
import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerXmlUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * Function : 上書き処理を受け持つActionクラス。
 *
 */
public class ScormEngineOverwriteAction implements InstallerAction {
    
    /**
     * Function : ログ出力用ロガー
     *
     */
    private static Logger _logger =
        LoggerUtil.getLogger(ScormEngineOverwriteAction.class);

    /**
     * Function : スキップ条件(ConfirmUpdateActionがfalseのときにtrue)
     * 
     * @params values	:	InstallerValues
     * @return  boolean :     スキップ判定： true : スキップ実行する　false : スキップ実行しない
     * @exception InstallerException : 更新確認の有無、Installerプログラムの例外スロー
     */
    public boolean isSkipped(final InstallerValues values)
        throws InstallerException {
        LoggerUtil.methodHead(
            _logger,
            "isSkipped(InstallerValues)");
        boolean retval = false;
        try {
            // ConfirmUpdateActionがなければエラー
            ConfirmUpdateValue cuv =
                (ConfirmUpdateValue) values.getActionValue(
                ConfirmUpdateAction.class.getName());
            // 上書きしない場合はスキップ
            retval = !cuv.isConfirm();
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(
            _logger,
            "isSkipped(InstallerValues)",
            retval);

        return retval;
    }

    /**
     * Function : 上書き処理のメソッド。
     *
     * @params values	:	InstallerValues
     * @return InstallerActionValue  : null返却
     * @exception InstallerException : Installerプログラムの例外スロー、XML上書き異常、ScormEngineInputActionクラス取得失敗
     */
    public InstallerActionValue action(final InstallerValues values)
        throws InstallerException {
        LoggerUtil.methodHead(
            _logger,
            "action(InstallerValues)");
        try {
            InstallerUiUtil.outputMessageAsTitle(
                values,
                "ScormEngineOverwriteAction.head");

            // 入力情報取得
            String key =
                ScormEngineInputAction.class.getName();
            ScormEngineInputValue inputValue =
                (ScormEngineInputValue) values.getActionValue(key);
            // Replaces a missing input with an exception that names the lookup key. The catch
            // below then logs it and wraps it as InstallerException.
            if (inputValue == null) {
                throw new NullPointerException(
                    "No Exist ActionValue[KEY:" + key + "]");
            }

            // XML上書き
            InstallerXmlUtil.overwriteXml(values, inputValue);

            InstallerUiUtil.outputMessage(
                values,
                "ScormEngineOverwriteAction.tail",
                true);

        } catch (InstallerException ie) {
            // Rethrown unchanged, so a failure inside overwriteXml is not wrapped twice.
            throw ie;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(
            _logger,
            "action(InstallerValues)",
            null);
        // This action produces no result value for later actions.
        return null;
    }
}
