/*
 * Shows the welcome title message and does nothing else; it never skips and returns no value.
 */
package jp.co.garrebex.lms.installer.common;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

public class WelcomeAction implements InstallerAction{

    private static Logger _logger
        = LoggerUtil.getLogger(WelcomeAction.class);

    /**
     * Always runs, whatever earlier actions stored.
     */
    public boolean isSkipped(InstallerValues installerValues) {
        return false;
    }

    public InstallerActionValue action(InstallerValues installerValues) throws InstallerException {
        // Returning null means the controller stores null as this action's value.
        InstallerUiUtil.outputMessageAsTitle(installerValues, "WelcomeAction.start");
        return null;
    }
}
