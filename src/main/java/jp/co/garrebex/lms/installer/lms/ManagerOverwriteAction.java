/*
 * Writes the manager settings entered in ManagerInputAction into the manager properties file, but
 * only when the ConfirmUpdateAction result says to proceed. Both methods read earlier action
 * results from InstallerValues by class name, so ConfirmUpdateAction and ManagerInputAction must
 * have run first. The write itself is done by InstallerPropertiesUtil.overwriteProperties, using
 * the properties and file key supplied by ManagerInputValue.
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
 * LMS Installer のマネージャ用 ActionValue を別ファイルに出力するアクションです。<BR>
 *
 * <h2>概要</h2>
 * LMS Installer の マネージャ用 ActionValue を別ファイルの指定されたキーの値と入れ替えます。<BR>
 *
 */
public class ManagerOverwriteAction implements InstallerAction {
    private static Logger _logger = LoggerUtil.getLogger(ManagerOverwriteAction.class);

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerAction
     * #isSkipped(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public boolean isSkipped(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");
        // Defaults to skipping, but it is always overwritten or an exception is thrown, so the
        // true value is never returned by itself.
        boolean returnValue = true;
        try {
            /* ConfirmUpdate が false なら実行しない */
            ConfirmUpdateValue confirmUpdateValue = (ConfirmUpdateValue)values.getActionValue(ConfirmUpdateAction.class.getName());
            // If getActionValue returns null for the ConfirmUpdateAction key, calling isConfirm
            // throws NullPointerException, which is logged and wrapped in an InstallerException. A
            // stored value of another type fails the same way with ClassCastException.
            returnValue = (confirmUpdateValue.isConfirm() == false);
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", returnValue);
        return returnValue;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerAction#action(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public InstallerActionValue action(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");

        /* ここでは初期化しておく */
        InstallerActionValue returnValue = null;
        try {
            InstallerUiUtil.outputMessageAsTitle(values, "ManagerOverwriteAction.head");
            /* マネージャーの設定を出力 */
            String actionNameKey = ManagerInputAction.class.getName();
            // The manager settings are looked up under ManagerInputAction's class name. The cast
            // fails with ClassCastException if another type is stored there.
            ManagerInputValue actionValue = (ManagerInputValue)values.getActionValue(actionNameKey);
            /* マネージャーの設定が取得できない場合は異常 */
            if (actionValue == null) {
                // Throwing here gives a message naming the missing key. It is wrapped in an
                // InstallerException by the catch below.
                throw new NullPointerException("No Exist ActionValue"
                        + "[KEY:" + actionNameKey + "]");
            }
            // Delegates the writing: ManagerInputValue supplies both the properties, through
            // getOverwrittenProperties, and the target file key "manager".
            InstallerPropertiesUtil.overwriteProperties(values, actionValue);
            InstallerUiUtil.outputMessage(values, "ManagerOverwriteAction.tail", true);
        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger, "action(InstallerValues)", returnValue);
        // Always null. This action produces no value of its own for later actions.
        return returnValue;
    }

}
