/*
 * Asks the user whether to go ahead with the update. A welcome title is shown, then the user's
 * yes/no answer is stored in a new ConfirmUpdateValue, which is returned. UI failures that are not
 * InstallerException are logged and wrapped in one.
 */
package jp.co.garrebex.lms.installer.common;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * ユーザーにアップデートの確認を求めます．
 */
public class ConfirmUpdateAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(ConfirmUpdateAction.class);

    /** {@inheritDoc} */
    public boolean isSkipped(InstallerValues values) {
        return false;
    }

    /** {@inheritDoc} */
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        // Stays null only if a call below throws, and then the method exits by exception, so a
        // returned value is never null.
        ConfirmUpdateValue result = null;

        try {
            InstallerUiUtil.outputMessageAsTitle(values, "ConfirmUpdateAction.welcome");

            result = new ConfirmUpdateValue();
            result.setConfirm(InstallerUiUtil.askUserConfirm(values, "ConfirmUpdateAction.prompt.confirm"));
        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        // The result is handed to the exit log so the user's answer is recorded with it.
        LoggerUtil.methodTail(_logger, "action(InstallerValues)", result);
        return result;
    }
}
