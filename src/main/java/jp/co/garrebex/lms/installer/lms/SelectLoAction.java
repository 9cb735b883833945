/*
 * Asks the user, once per key returned by getOptionLOKeys, whether that optional LO is selected,
 * and writes each answer straight into the shared InstallerValues with setOptionLOSelected. After
 * a full round, the current selections are listed and the user confirms them. A refusal repeats
 * the whole round and overwrites every earlier answer. The result lives only in InstallerValues,
 * where SmartforceInputAction.isSkipped reads the selection for its own key, so action itself
 * returns null.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

public class SelectLoAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(SelectLoAction.class);

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.garrebex.lms.installer.core.InstallerAction#isSkipped(jp.co.garrebex.lms.installer
     * .core.InstallerValues)
     */
    public boolean isSkipped(InstallerValues values) {
        // Never skipped, so the selection prompts run on every pass.
        return false;
    }

    @Override
    public InstallerActionValue action(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");

        try {

            InstallerUiUtil.outputMessageAsTitle(values, "SelectLoAction.welcome");

            boolean confirmed = false;
            // The do-while runs at least one round and ends only when confirmInputValue returns
            // true.
            do {

                // 選択状態の入力を促す
                readInputValue(values);

                // 入力結果を確認する
                confirmed = confirmInputValue(values);

            } while (!confirmed);

        } catch (InstallerException ie) {

            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "action(InstallerValues)");
        return null;
    }

    private void readInputValue(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");

        try {

            String[] targetKey = values.getOptionLOKeys();
            for (int i = 0; i < targetKey.length; i++) {

                // The display name comes from a message key built from the LO key. For example,
                // the key smartforce gives common.optionLO.name.smartforce.
                String targetLO = values.getMessage("common.optionLO.name." + targetKey[i]);

                Object[] args = new Object[] { targetLO };
                String messageKey = "common.optionLO.prompt";

                boolean selected = InstallerUiUtil.askUserConfirm(values, messageKey, args);
                // Each answer is stored at once, so confirmInputValue reads these answers back
                // from InstallerValues instead of receiving them as a parameter.
                values.setOptionLOSelected(targetKey[i], selected);
                
            }

        } catch (InstallerException ie) {

            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues)");
    }

    private boolean confirmInputValue(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, SelectLoValue)");

        boolean actual = false;
        try {

            String title = "SelectLoAction.confirm.title";
            InstallerUiUtil.outputConfirmTitle(values, title);

            String key = null;
            String[] loKeys = values.getOptionLOKeys();
            for (int i = 0; i < loKeys.length; i++) {

                key = "common.optionLO.name." + loKeys[i];
                boolean bool = values.getOptionLOSelected(loKeys[i]);
                // Each row reuses the name key and shows the stored boolean after conversion by
                // convertBoolToConfirmString.
                InstallerUiUtil.outputConfirm(values, key, InstallerUiUtil.convertBoolToConfirmString(bool));

            }

            // This answer is what ends or repeats the loop in action.
            actual = InstallerUiUtil.askUserConfirm(values, "SelectLoAction.confirm");

        } catch (Exception e) {

            // There is no separate InstallerException catch here. An InstallerException thrown by
            // the UI calls is therefore also logged and wrapped in a new InstallerException.
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, SelectLoValue)", actual);
        return actual;
    }

}
