/*
 * Writes the confirmed mail settings into the LMS properties. isSkipped skips the step unless the
 * stored ConfirmUpdateValue reports a confirmation. action fetches the MailInputValue that
 * MailInputAction produced, stored under that class's name, and passes it to
 * InstallerPropertiesUtil.overwriteProperties, framed by a heading and a closing message. Both the
 * confirmation value and the mail input value must therefore already be stored before this step
 * runs.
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
 * MailInputするアクションクラスです。
 * <p>
 * 入力された情報をLMSのproperyファイルに保存します。
 * 
 */
public class MailOverwriteAction implements InstallerAction {

  private static Logger _logger = LoggerUtil
      .getLogger(MailOverwriteAction.class);

  /** {@inheritDoc} */
  public boolean isSkipped(InstallerValues installerValues)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

    boolean result = false;

    try {
      ConfirmUpdateValue confirmUpdateValue = (ConfirmUpdateValue) installerValues
          .getActionValue(ConfirmUpdateAction.class.getName());
      // True, meaning skip, when the user declined; a missing or mistyped confirmation value ends
      // up as InstallerException through the catch below.
      result = !confirmUpdateValue.isConfirm();

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", result);
    return result;
  }

  /** {@inheritDoc} */
  public InstallerActionValue action(InstallerValues installerValues)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "action(InstallerValues)");

    InstallerActionValue result = null;

    try {
      // 処理開始
      InstallerUiUtil.outputMessageAsTitle(installerValues,
          "MailOverwriteAction.head");

      // ユーザ入力された値の有無チェック
      String key = MailInputAction.class.getName();
      // If some other type of value is stored under this key, the cast fails with
      // ClassCastException, which is wrapped below.
      MailInputValue actionValue = (MailInputValue) installerValues
          .getActionValue(key);
      if (actionValue == null) {
        // Raised by hand so the message carries the missing key; the generic catch turns it into
        // InstallerException.
        throw new NullPointerException("No Exist ActionValue[KEY:" + key + "]");
      }

      // 上書き
      InstallerPropertiesUtil.overwriteProperties(installerValues, actionValue);

      // 処理完了
      InstallerUiUtil.outputMessage(installerValues,
          "MailOverwriteAction.tail", true);

    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    // result stays null; this step yields no value of its own.
    LoggerUtil.methodTail(_logger, "action(InstallerValues)", result);
    return result;
  }

}
