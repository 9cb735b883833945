/*
 * Runs an interactive console wizard that collects the manager package settings: server name,
 * "loHostName", database category, host, user, password, port, name and encoding. action first
 * builds a default ManagerInputValue from an external properties file and internal properties,
 * both found by the value's target file key. It then calls readInputValue and confirmInputValue in
 * a loop until the user confirms. The confirmed value is returned, and its database category is
 * also copied into the shared InstallerValues. Every private method rethrows InstallerException
 * unchanged and wraps any other Exception in a new InstallerException after logging it, so callers
 * only ever see InstallerException.
 */
package jp.co.garrebex.lms.installer.lms;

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

/**
 * LMS Installer のマネージャパッケージ用設定値入力アクションです。<BR>
 *
 */
public class ManagerInputAction implements InstallerAction {
    private static Logger _logger = LoggerUtil.getLogger(ManagerInputAction.class);

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerAction
     * #isSkipped(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public boolean isSkipped(final InstallerValues values) {
        /* 常に実行します */
        return false;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerAction#action(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public InstallerActionValue action(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "action(InstallerValues)");

        // Only assigned inside the loop, so when the method returns normally this holds a value
        // the user has confirmed; on any failure the method throws instead of returning null.
        ManagerInputValue actionValue = null;

        try {
            /* デフォルトの ActionValue を読み込み */
            ManagerInputValue defaultValue = this.getDefaultValue(values);

            /* ウィザードを開始します */
            InstallerUiUtil.outputMessageAsTitle(values, "ManagerInputAction.welcome");
            // The defaults are loaded once, before the loop, and are not updated from the rejected
            // input. So when the user declines the confirmation, every prompt starts again from
            // the file defaults, not from what was just typed. After the loop, the confirmed
            // category is stored in values through setDbCategory.
            do {
                // readInputValue builds a new ManagerInputValue on each pass, so a rejected
                // attempt leaves nothing behind in the next one.
                actionValue = this.readInputValue(values, defaultValue);
            } while(!this.confirmInputValue(values, actionValue));

            /* DBカテゴリーを別ローカル変数に持っておく */
            values.setDbCategory(actionValue.getDbCategory());

        } catch (InstallerException e) {
            /* InstallerException は変換せずにそのまま throw します。 */
            throw e;

        } catch (Exception e) {
            // Any exception that is not an InstallerException, for example a NullPointerException
            // from a missing default, is logged here before it is wrapped.
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        // Logging the result calls ManagerInputValue.toString, which masks the password as "****".
        LoggerUtil.methodTail(_logger, "action(InstallerValues)", actionValue);
        // ManagerOverwriteAction later looks this value up in InstallerValues under this class's
        // name.
        return actionValue;
    }

    /**
     * Manager パッケージ用入力値を読み込みます。
     * @param values ビジネスロジック共有オブジェクト
     * @param defaultValue デフォルトの ActionValue
     * @return 設定値入力結果
     * @throws InstallerException
     */
    private ManagerInputValue readInputValue(final InstallerValues values
            , final ManagerInputValue defaultValue) throws InstallerException {
        // The concatenation calls defaultValue.toString, so the logged defaults show the password
        // masked, or "null" if none was loaded.
        LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues,"+ defaultValue +")");

        /*
         * 注意：
         * 戻り値として一時用と兼用したくないため、あえてローカル変数 returnValue を runturn で利用します。
         * （普段は一時的に利用して終わりですが、本メソッドの終了コードは、常にnewした returnValue の出力で終わります）
         */
        ManagerInputValue returnValue = null;

        // Fields are asked in a fixed order: host name, loHostName, category, DB host, user,
        // password, port, name, encoding. Each one is stored on returnValue only after its own
        // check passes.
        try {
             /* 初期化 */
            returnValue = new ManagerInputValue();

            /* サーバー名 */
            String inputText = null;
            // The prompt is repeated while isEmptyViolation reports a violation for the entered
            // text. The error message key is passed to the check, and the loaded default is
            // offered again on each retry.
            do {
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.hostName"
                        , defaultValue.getHostName());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.hostName.empty"));
            returnValue.setHostName(inputText);

            /* ロクホサーバ名 */
            do {
                // Same empty-check retry loop as the host name, using the loHostName prompt and
                // default.
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.loHostName"
                        , defaultValue.getLoHostName());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.loHostName.empty"));
            returnValue.setLoHostName(inputText);

            /* データベース種類 */
            do {
                // Unlike the other fields, the category is checked by isPatternViolation against
                // the regular expression "[0-2]" rather than by the empty check. The prompt
                // repeats until the input passes.
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbCategory"
                        , defaultValue.getDbCategory());
            } while (InstallerCheckUtil.isPatternViolation(inputText
                    , "[0-2]"
                    , values
                    , "ManagerInputAction.error.dbCategory.format"));
            // The stored category later chooses a message key in confirmInputValue. For example,
            // input "1" is displayed through the key "ManagerInputAction.confirm.dbCategory.1".
            returnValue.setDbCategory(inputText);

            /* データベースホスト名 */
            do {
                // Database host, user, port, name and encoding each use the same empty-check retry
                // pattern, each with its own prompt and error keys.
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbHost"
                        , defaultValue.getDbHost());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.dbHost.empty"));
            returnValue.setDbHost(inputText);

            /* データベースユーザ名 */
            do {
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbUser"
                        , defaultValue.getDbUser());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.dbUser.empty"));
            returnValue.setDbUser(inputText);

            /* データベースパスワード */
            inputText = InstallerUiUtil.askUserInput(values
                    , "ManagerInputAction.prompt.dbPassword"
                    , defaultValue.getDbPassword());
            // The password is asked once and has no check loop, so whatever askUserInput returns
            // is stored, including an empty string.
            returnValue.setDbPassword(inputText);

            /* データベースポート番号 */
            do {
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbPort"
                        , defaultValue.getDbPort());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.dbPort.empty"));
            // The port is only checked for emptiness, not for being numeric. It is kept as text
            // and written to the properties file as entered.
            returnValue.setDbPort(inputText);

            /* データベース名 */
            do {
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbName"
                        , defaultValue.getDbName());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.dbName.empty"));
            returnValue.setDbName(inputText);

            /* データベースエンコード */
            do {
                inputText = InstallerUiUtil.askUserInput(values
                        , "ManagerInputAction.prompt.dbEncode"
                        , defaultValue.getDbEncode());
            } while (InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "ManagerInputAction.error.dbEncode.empty"));
            returnValue.setDbEncode(inputText);

        } catch (InstallerException e) {
            /* InstallerException は変換せずにそのまま throw します。 */
            throw e;

        } catch (Exception e) {
            // Checked exceptions from the UI helpers that are not InstallerException, and runtime
            // errors, are logged here and wrapped in an InstallerException.
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        // returnValue is a freshly created object and is never defaultValue, so changes to it do
        // not alter the defaults reused on the next attempt.
        LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues,ManagerInputValue)", returnValue);
        return returnValue;
    }

    /**
     * Manager パッケージ用入力値の確認をユーザに求めます。
     * @param values ビジネスロジック共有オブジェクト
     * @param inputValue 設定した値
     * @return true:「入力値」問題無し / false:「入力値」再入力
     * @throws InstallerException
     */
    private boolean confirmInputValue(final InstallerValues values, final ManagerInputValue inputValue) throws InstallerException {
        LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, ManagerInputValue)");

        // Starts as false, so the user is asked to re-enter unless askUserConfirm returns true.
        boolean returnValue = false;
        try {
            // Each field is shown in the same order as it was prompted, labelled by its confirm
            // message key.
            InstallerUiUtil.outputConfirmTitle(values, "ManagerInputAction.confirm.title");
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.hostName", inputValue.getHostName());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.loHostName", inputValue.getLoHostName());
            // The raw category code is not shown directly. It is appended to the message key and
            // resolved through values.getMessage. For example, a category of "2" shows the text of
            // "ManagerInputAction.confirm.dbCategory.2".
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbCategory"
                    , values.getMessage("ManagerInputAction.confirm.dbCategory." + inputValue.getDbCategory()));
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbHost", inputValue.getDbHost());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbUser", inputValue.getDbUser());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbPassword", inputValue.getDbPassword());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbPort", inputValue.getDbPort());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbName", inputValue.getDbName());
            InstallerUiUtil.outputConfirm(values, "ManagerInputAction.confirm.dbEncode", inputValue.getDbEncode());
            // The user's answer is the loop condition in action: true ends the wizard and false
            // repeats every prompt.
            returnValue = InstallerUiUtil.askUserConfirm(values, "ManagerInputAction.confirm");
        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, ManagerInputValue)", returnValue);
        return returnValue;
    }

    /**
     * デフォルトの ManagerInputValue を読み込みます。
     * @param values ビジネスロジック共有オブジェクト
     * @return デフォルト値 ManagerInputValue
     * @throws InstallerException
     */
    private ManagerInputValue getDefaultValue(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

        ManagerInputValue returnValue = null;
        try {
            // The new instance is used both as the result and as the source of the target file key
            // "manager". That one key locates the external file through values.getFileOnSystem and
            // the internal properties through InstallerPropertiesUtil.load. Each field's default
            // is then chosen by determineInitialValue from those two property sets under the same
            // KEY_ constant.
            returnValue = new ManagerInputValue();

            /* 外部ファイルからも読み込み */
            Properties externalProperties = FileUtil.loadAsProperties(values.getFileOnSystem(returnValue.getTargetFileKey()));
            /* 内部プロパティファイルから取れれば取る */
            Properties internalProperties = InstallerPropertiesUtil.load(values, returnValue.getTargetFileKey());

            /* サーバー名 */
            returnValue.setHostName(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_HOST_NAME));

            /* ロクホサーバ名 */
            returnValue.setLoHostName(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_LO_HOST_NAME));

            /* データベースカテゴリ */
            returnValue.setDbCategory(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_CATEGORY));

            /* データベースホスト */
            returnValue.setDbHost(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_HOST));

            /* データベースユーザ */
            returnValue.setDbUser(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_USER));

            /* データベースパスワード */
            returnValue.setDbPassword(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_PASS));

            /* データベースポート */
            returnValue.setDbPort(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_PORT));

            /* データベース名 */
            returnValue.setDbName(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_NAME));

            /* データベースエンコード */
            returnValue.setDbEncode(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , ManagerInputValue.KEY_DB_ENCODE));

        } catch (InstallerException e) {
            // InstallerException from loading the property files passes through unchanged.
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            // Other failures while loading defaults are wrapped, so action fails before the
            // welcome title is shown.
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", returnValue);
        return returnValue;
    }

}
