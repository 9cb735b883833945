/*
 * Writes the Smartforce settings that an earlier input step collected into the installer's
 * property files, but only after the user has confirmed the update. isSkipped lets the action run
 * only when the Smartforce option (SmartforceInputValue.KEY_LO) is selected and the
 * ConfirmUpdateAction result reports confirmation. action needs two values already stored in
 * InstallerValues under the producing actions' class names: the SmartforceInputValue and the
 * ConfirmUpdateValue. It passes the SmartforceInputValue to
 * InstallerPropertiesUtil.overwriteProperties, between a heading message and a closing message.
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

public class SmartforceOverwriteAction implements InstallerAction{

    private static Logger _logger =
        LoggerUtil.getLogger(SmartforceOverwriteAction.class);

    /**
     * The result starts as true and turns false only when both conditions hold. Any exception in
     * the lookup or the checks is logged and rethrown wrapped in an InstallerException.
     */
    public boolean isSkipped(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");
        boolean result = true;
        try {
            ConfirmUpdateValue value = (ConfirmUpdateValue)
              values.getActionValue(
                ConfirmUpdateAction.class.getName());
            // The option is tested before isConfirm is read, so the confirmation is consulted only
            // when the Smartforce option is selected.
            if (values.getOptionLOSelected(SmartforceInputValue.KEY_LO)) {
                if (value.isConfirm()) {
                  result = false;
                }
            }
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", result);
        return result;
    }

    public InstallerActionValue action(InstallerValues values)
        throws InstallerException {

        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        InstallerActionValue value = null;
        try {
            InstallerUiUtil.outputMessageAsTitle(
                values,
                "SmartforceOverwriteAction.head");

            // The input step's value is looked up by the fully qualified class name of
            // SmartforceInputAction.
            String key = SmartforceInputAction.class.getName();
            SmartforceInputValue inputValue =
                (SmartforceInputValue) values.getActionValue(key);
            // A missing input value becomes an exception whose message names the key. The generic
            // catch below logs it and wraps it as an InstallerException.
            if (inputValue == null) {
                throw new NullPointerException("No "
                        + "Exist ActionValue[KEY:" + key + "]");
            }
            InstallerPropertiesUtil.overwriteProperties(
                values, inputValue);

            InstallerUiUtil.outputMessage(
                values,
                "SmartforceOverwriteAction.tail",
                true);
        } catch (InstallerException e) {
            // An InstallerException is rethrown as it is, so it is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "action(InstallerValues)", value);
        // The action returns no value of its own; the value passed to methodTail is still null at
        // this point.
        return null;
    }
}
