/*
 * Runs a short console wizard for the offline setting, the material install path, only when the
 * offline option is selected. action loads a default path from an external and an internal
 * properties file, prompts until the input passes two checks, and asks for confirmation, repeating
 * the prompt until the user confirms. The confirmed path is registered with
 * InstallerValues.addMadeDirectory, and the OfflineInputValue is returned. Methods log and wrap
 * non-InstallerException failures in InstallerException.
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

/**
 * LMS Installer のオフライン対応用入力値インストールアクションです。<BR>
 *
 */
public class OfflineInputAction implements InstallerAction {
    private static Logger _logger = LoggerUtil.getLogger(OfflineInputAction.class);

    /*
     * (非 Javadoc)
     * @see jp.co.garrebex.lms.installer.core.InstallerAction
     * #isSkipped(jp.co.garrebex.lms.installer.core.InstallerValues)
     */
    public boolean isSkipped(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");
        // The action runs only when values.getOptionLOSelected reports the option named by
        // OfflineInputValue.KEY_LO as selected; otherwise it is skipped.
        boolean returnValue = true;
        try {
            /* OptionLO に offline が含まれていれば動作 */
            returnValue = (values.getOptionLOSelected(OfflineInputValue.KEY_LO) == false);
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

        OfflineInputValue actionValue = null;

        try {
            /* デフォルトの ActionValue を読み込み */
            OfflineInputValue defaultValue = this.getDefaultValue(values);

            /* ウィザードを開始します */
            InstallerUiUtil.outputMessageAsTitle(values, "OfflineInputAction.welcome");
            // Defaults are loaded once, so a rejected confirmation re-asks the path starting from
            // the file default again. After confirmation, the path is passed to
            // values.addMadeDirectory as a File so the offline directory is registered.
            do {
                // Each pass returns a fresh OfflineInputValue, leaving defaultValue untouched.
                actionValue = this.readInputValue(values, defaultValue);
            } while(!this.confirmInputValue(values, actionValue));

            /* オフラインで利用するディレクトリ作成時に使うディレクトリを登録しておく */
            values.addMadeDirectory(new File(actionValue.getMaterialInstallPath()));

        } catch (InstallerException e) {
            /* InstallerException は変換せずにそのまま throw します。 */
            throw e;

        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        // The logged and returned value is the confirmed one; on failure an InstallerException is
        // thrown instead.
        LoggerUtil.methodTail(_logger, "action(InstallerValues)", actionValue);
        return actionValue;
    }

    /**
     * 入力値を読み込みます。
     * @param values ビジネスロジック共有オブジェクト
     * @param defaultValue デフォルトの ActionValue
     * @return 設定値入力結果
     * @throws InstallerException
     */
    private OfflineInputValue readInputValue(final InstallerValues values
            , final OfflineInputValue defaultValue) throws InstallerException {
        LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");

        /*
         * 注意：
         * 戻り値として一時用と兼用したくないため、あえてローカル変数 returnValue を runturn で利用します。
         * （普段は一時的に利用して終わりですが、本メソッドの終了コードは、常にnewした returnValue の出力で終わります）
         */
        OfflineInputValue returnValue = null;

        try {
             /* 初期化 */
            returnValue = new OfflineInputValue();

            /* MaterialInstallPath */
            String inputText = null;
            // The loop repeats while either check reports a violation. Because of ||, isFilePath,
            // with the ".file" error key, runs only when the text passes the empty check. An empty
            // input therefore triggers only the empty-path message.
            do {
                inputText = InstallerUiUtil.askUserInput(values
                    , "OfflineInputAction.prompt.materialInstallPath"
                    , defaultValue.getMaterialInstallPath());
            } while ((InstallerCheckUtil.isEmptyViolation(inputText
                    , values
                    , "OfflineInputAction.error.materialInstallPath.empty")
                        || InstallerCheckUtil.isFilePath(inputText
                                , values
                                , "OfflineInputAction.error.materialInstallPath.file")));
            // Reached only when both checks have passed.
            returnValue.setMaterialInstallPath(inputText);

        } catch (InstallerException e) {
            /* InstallerException は変換せずにそのまま throw します。 */
            throw e;

        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);

        }

        LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues)", returnValue);
        return returnValue;
    }

    /**
     * 入力値の確認をユーザに求めます。
     * @param values ビジネスロジック共有オブジェクト
     * @param inputValue 設定した値
     * @return true:「入力値」問題無し / false:「入力値」再入力
     * @throws InstallerException
     */
    private boolean confirmInputValue(final InstallerValues values, final OfflineInputValue inputValue) throws InstallerException {
        LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, OfflineInputValue)");

        boolean returnValue = false;
        // This method has no separate InstallerException clause. Anything caught is logged and
        // wrapped in a new InstallerException.
        try {
            InstallerUiUtil.outputConfirmTitle(values, "OfflineInputAction.confirm.title");
            InstallerUiUtil.outputConfirm(values, "OfflineInputAction.confirm.materialInstallPath"
                    , inputValue.getMaterialInstallPath());
            // true ends the loop in action; false re-runs readInputValue.
            returnValue = InstallerUiUtil.askUserConfirm(values, "OfflineInputAction.confirm");
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, OfflineInputValue)", returnValue);
        return returnValue;
    }

    /**
     * デフォルトの OfflineInputValue を読み込みます。
     * @param values ビジネスロジック共有オブジェクト
     * @return デフォルト値 OfflineInputValue
     * @throws InstallerException
     */
    private OfflineInputValue getDefaultValue(final InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

        OfflineInputValue returnValue = null;
        try {
            // The new instance provides the target file key. That key selects the external file
            // through values.getFileOnSystem and the internal properties through
            // InstallerPropertiesUtil.load. determineInitialValue then picks the default path from
            // both sets under KEY_MATERIAL_INSTALL_PATH.
            returnValue = new OfflineInputValue();

            /* 外部ファイルからも読み込み */
            Properties externalProperties = FileUtil.loadAsProperties(values.getFileOnSystem(returnValue.getTargetFileKey()));
            /* 内部プロパティファイルから取れれば取る */
            Properties internalProperties = InstallerPropertiesUtil.load(values, returnValue.getTargetFileKey());

            /* MaterialInstallPath */
            returnValue.setMaterialInstallPath(InstallerPropertiesUtil.determineInitialValue(externalProperties, internalProperties
                    , OfflineInputValue.KEY_MATERIAL_INSTALL_PATH));

        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            // A failure while loading defaults stops action before the welcome title is shown.
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", returnValue);
        return returnValue;
    }

}
