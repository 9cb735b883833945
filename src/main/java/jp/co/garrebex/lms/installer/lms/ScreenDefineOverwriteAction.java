/*
 * Overwrites the screen-definition XML with settings collected earlier, and isSkipped returns
 * false only after the update was confirmed. isSkipped reads the ConfirmUpdateValue stored in the
 * shared InstallerValues under ConfirmUpdateAction's class name. action reads the
 * ScreenDefineInputValue stored under ScreenDefineInputAction's class name and passes it to
 * InstallerXmlUtil.overwriteXml, between a title message and a closing message. Both methods
 * therefore rely on those earlier actions having stored their values first.
 */
package jp.co.garrebex.lms.installer.lms;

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
 * 画面定義ファイルを上書きするAction。
 * 
 */
public class ScreenDefineOverwriteAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(ScreenDefineOverwriteAction.class);

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.garrebex.lms.installer.core.InstallerAction#isSkipped(jp.co.garrebex.lms.installer
     * .core.InstallerValues)
     */
    public boolean isSkipped(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

        // Starts as skipped, and only a confirmed ConfirmUpdateValue turns it to false.
        boolean skipped = true;
        try {

            // If no value is stored under that key, the isConfirm call throws a
            // NullPointerException. The catch below turns it into an InstallerException, so a
            // missing value is an error rather than a skip.
            ConfirmUpdateValue actionValue = (ConfirmUpdateValue) values
                    .getActionValue(ConfirmUpdateAction.class.getName());

            if (actionValue.isConfirm()) {
                skipped = false;
            }

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", skipped);
        return skipped;
    }

    @Override
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");

        try {

            InstallerUiUtil.outputMessageAsTitle(values, "ScreenDefineOverwriteAction.head");

            // 更新する情報を取得
            String actionKey = ScreenDefineInputAction.class.getName();
            ScreenDefineInputValue actionValue = (ScreenDefineInputValue) values.getActionValue(actionKey);

            // A missing input value is raised with the lookup key in its message, so the log and
            // the wrapping InstallerException both name the value that was not found.
            if (actionValue == null) {

                String errmsg = "No Exist ActionValue[KEY:" + actionKey + "]";
                throw new NullPointerException(errmsg);

            }

            // ファイルを上書き
            InstallerXmlUtil.overwriteXml(values, actionValue);

            InstallerUiUtil.outputMessage(values, "ScreenDefineOverwriteAction.tail", true);

        } catch (InstallerException ie) {

            // This is already an InstallerException, so it passes through without being wrapped or
            // logged again.
            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "action(InstallerValues)", null);
        // The overwrite leaves nothing to store, so null is returned.
        return null;
    }

}
