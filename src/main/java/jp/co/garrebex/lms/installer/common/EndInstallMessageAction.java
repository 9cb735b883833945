/*
 * Shows the closing installation message as a title, logging method entry and exit around it. The
 * action is never skipped, does no other work and returns null.
 */
package jp.co.garrebex.lms.installer.common;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

public class EndInstallMessageAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(EndInstallMessageAction.class);

    /** {@inheritDoc} */
    @Override
    public boolean isSkipped(InstallerValues values) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        InstallerUiUtil.outputMessageAsTitle(values, "EndInstallMessageAction.message");
        LoggerUtil.methodTail(_logger, "action(InstallerValues)");
        // There is no catch here, so an InstallerException from the UI helper propagates unwrapped
        // and skips the exit log.
        return null;
    }
}
