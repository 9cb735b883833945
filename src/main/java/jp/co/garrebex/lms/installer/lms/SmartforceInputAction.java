/*
 * Collects the SmartForce connection settings from the user and returns them as a
 * SmartforceInputValue. isSkipped lets it run only when the optional LO under
 * SmartforceInputValue.KEY_LO was selected, as SelectLoAction stores it. action builds the
 * defaults once with getDefaultValue, shows a title, then alternates readInputValue and
 * confirmInputValue until the user confirms. readInputValue prompts for each field in a fixed
 * order, offers that field's default, and repeats a prompt while its check fails.
 * confirmInputValue echoes the values and asks for approval.
 */
package jp.co.garrebex.lms.installer.lms;

import java.io.File;
import java.util.Properties;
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

public class SmartforceInputAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(SmartforceInputAction.class);

    /*
     * (非 Javadoc)
     * 
     * @see
     * jp.co.garrebex.lms.installer.core.InstallerAction#isSkipped(jp.co.garrebex.lms.installer
     * .core.InstallerValues)
     */
    public boolean isSkipped(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

        boolean skipped = true;
        try {

            // The selection flag is simply inverted: when smartforce is selected, skipped becomes
            // false and action runs. The initial true is either replaced here or an exception is
            // thrown.
            skipped = !values.getOptionLOSelected(SmartforceInputValue.KEY_LO);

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

        SmartforceInputValue actual = null;
        try {

            // 初期値の設定
            SmartforceInputValue defaultValue = getDefaultValue(values);

            InstallerUiUtil.outputMessageAsTitle(values, "SmartforceInputAction.welcome");

            // The defaults were computed once before this loop. A rejected round therefore offers
            // the same file-derived defaults again, not the values the user just typed.
            boolean confirmed = false;
            do {

                // SmartForce設定の入力
                actual = readInputValue(values, defaultValue);

                // 入力結果を確認する
                confirmed = confirmInputValue(values, actual);

            } while (!confirmed);

        } catch (InstallerException ie) {

            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        // Returns the object from the last round, the one the user confirmed.
        LoggerUtil.methodTail(_logger, "action(InstallerValues)", actual);
        return actual;
    }

    private SmartforceInputValue readInputValue(InstallerValues values, SmartforceInputValue defaultValue)
            throws InstallerException {
        // The default value is concatenated through toString, which masks the password, so the
        // password does not appear in this log line.
        LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues," + defaultValue + ")");

        SmartforceInputValue actual = null;
        try {

            // A new object is created on each call, so every round starts from empty fields and
            // fills all of them.
            actual = new SmartforceInputValue();

            // ////////////////////////////////////////
            // MaterialServer URL
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    // The default from getDefaultValue is offered with the prompt. The do-while
                    // repeats the prompt while isEmptyViolation returns true for the input, using
                    // this field's own error message key.
                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.materialURL",
                            defaultValue.getMaterialURL());

                } while (InstallerCheckUtil.isEmptyViolation(input, values,
                        "SmartforceInputAction.error.materialURL.empty"));

                actual.setMaterialURL(input);

            }

            // ////////////////////////////////////////
            // DBカテゴリ
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    // The category is checked with isPatternViolation against the pattern [0-1]
                    // instead of an emptiness check. The accepted text later selects both the
                    // confirmation label and the DB properties in getOverwrittenProperties. For
                    // example, input 1 gives the message key
                    // SmartforceInputAction.confirm.dbCategory.1.
                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbCategory",
                            defaultValue.getDbCategory());

                } while (InstallerCheckUtil.isPatternViolation(input, "[0-1]", values,
                        "SmartforceInputAction.error.dbCategory.format"));

                actual.setDbCategory(input);
            }

            // ////////////////////////////////////////
            // DB Host
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbHost",
                            defaultValue.getDbHost());

                } while (InstallerCheckUtil.isEmptyViolation(input, values,
                        "SmartforceInputAction.error.dbHost.empty"));

                actual.setDbHost(input);

            }

            // ////////////////////////////////////////
            // DB User
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbUser",
                            defaultValue.getDbUser());

                } while (InstallerCheckUtil.isEmptyViolation(input, values,
                        "SmartforceInputAction.error.dbUser.empty"));

                actual.setDbUser(input);

            }

            // ////////////////////////////////////////
            // Password
            // ////////////////////////////////////////
            {

                // This loop's condition is false, so the password is asked exactly once, with no
                // check, and is stored as entered.
                String input = null;
                do {

                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbPassword",
                            defaultValue.getDbPassword());

                } while (false);

                actual.setDbPassword(input);

            }

            // ////////////////////////////////////////
            // DB Port
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    // Only emptiness is checked here; the port stays a string and is not tested as
                    // a number.
                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbPort",
                            defaultValue.getDbPort());

                } while (InstallerCheckUtil.isEmptyViolation(input, values,
                        "SmartforceInputAction.error.dbPort.empty"));

                actual.setDbPort(input);

            }

            // ////////////////////////////////////////
            // DB Name
            // ////////////////////////////////////////
            {

                String input = null;
                do {

                    input = InstallerUiUtil.askUserInput(values, "SmartforceInputAction.prompt.dbName",
                            defaultValue.getDbName());

                } while (InstallerCheckUtil.isEmptyViolation(input, values,
                        "SmartforceInputAction.error.dbName.empty"));

                actual.setDbName(input);

            }

        } catch (InstallerException ie) {

            // InstallerExceptions from the prompts pass through unchanged; anything else is logged
            // and wrapped.
            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues,SmartforceInputValue)", actual);

        return actual;
    }

    private boolean confirmInputValue(InstallerValues values, SmartforceInputValue value) throws InstallerException {
        LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, SmartforceInputValue)");

        boolean actual = false;
        try {

            String title = "SmartforceInputAction.confirm.title";
            // The rows follow the same order as the prompts in readInputValue.
            InstallerUiUtil.outputConfirmTitle(values, title);

            String key = null;

            // 材料サーバURL
            key = "SmartforceInputAction.confirm.materialURL";
            InstallerUiUtil.outputConfirm(values, key, value.getMaterialURL());

            // DBカテゴリ
            key = "SmartforceInputAction.confirm.dbCategory";
            // The stored category code is not shown directly. It is mapped to a label through a
            // message key that ends with the code.
            String valueKey = "SmartforceInputAction.confirm.dbCategory." + value.getDbCategory();
            String dbCategory = values.getMessage(valueKey);
            InstallerUiUtil.outputConfirm(values, key, dbCategory);

            // DB ホスト
            key = "SmartforceInputAction.confirm.dbHost";
            InstallerUiUtil.outputConfirm(values, key, value.getDbHost());

            // DB ユーザ
            key = "SmartforceInputAction.confirm.dbUser";
            InstallerUiUtil.outputConfirm(values, key, value.getDbUser());

            // DB パスワード
            key = "SmartforceInputAction.confirm.dbPassword";
            // The password is passed to outputConfirm as entered. The masking in
            // SmartforceInputValue.toString applies only where the object is turned into text,
            // such as the log calls in this class.
            InstallerUiUtil.outputConfirm(values, key, value.getDbPassword());

            // DB ポート
            key = "SmartforceInputAction.confirm.dbPort";
            InstallerUiUtil.outputConfirm(values, key, value.getDbPort());

            // DB 名
            key = "SmartforceInputAction.confirm.dbName";
            InstallerUiUtil.outputConfirm(values, key, value.getDbName());

            // This answer becomes the loop condition in action: false means the user re-enters
            // every field.
            actual = InstallerUiUtil.askUserConfirm(values, "SmartforceInputAction.confirm");

        } catch (InstallerException ie) {

            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, SmartforceInputValue)", actual);
        return actual;
    }



    private SmartforceInputValue getDefaultValue(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

        SmartforceInputValue actual = null;
        try {
            
            actual = new SmartforceInputValue();
            
            // Two property sources are read under the same target file key, smartforce. One comes
            // from the file resolved by getFileOnSystem, the other from
            // InstallerPropertiesUtil.load, and determineInitialValue picks each field's default
            // from the pair.
            File srcProperties = values.getFileOnSystem(actual.getTargetFileKey());
            Properties srcProps = FileUtil.loadAsProperties(srcProperties);
            Properties dstProps = InstallerPropertiesUtil.load(values, actual.getTargetFileKey());
            String key = null;
            String value = null;
            
            // 材料サーバURL
            key = SmartforceInputValue.KEY_MATERIAL_URL;
            // Each field repeats the same pattern with its own key, for example material_url here.
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setMaterialURL(value);
            
            // DBカテゴリ
            key = SmartforceInputValue.KEY_DB_CATEGORY;
            // The category's default is read under the key db_server.
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbCategory(value);
            
            // DBホスト
            key = SmartforceInputValue.KEY_DB_HOST;
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbHost(value);
            
            // DBユーザ
            key = SmartforceInputValue.KEY_DB_USER;
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbUser(value);
            
            // DBパスワード
            key = SmartforceInputValue.KEY_DB_PASS;
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbPassword(value);
            
            // DBポート
            key = SmartforceInputValue.KEY_DB_PORT;
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbPort(value);
            
            // DB名
            key = SmartforceInputValue.KEY_DB_NAME;
            value = InstallerPropertiesUtil.determineInitialValue(srcProps, dstProps, key);
            actual.setDbName(value);
            
        } catch (InstallerException ie) {

            throw ie;

        } catch (Exception e) {

            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", actual);
        // The result holds only the seven prompted fields. The driver and connection string keys
        // are not read here, because getOverwrittenProperties derives them from the category.
        return actual;
    }

}
