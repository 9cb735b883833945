/*
 * Asks the user for six mail settings (SMTP host and port, the mail-from value, and the site
 * administrator, site mailer and help desk addresses) and returns them as a MailInputValue for a
 * later overwrite step. action first builds defaults from the "mail" properties and then loops. In
 * each pass, readInputValue prompts for every field and offers its default, and confirmInputValue
 * echoes all six and asks for a yes or no. The loop repeats until the user confirms. Any exception
 * that is not an InstallerException is logged and wrapped in one.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerPropertiesUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.FileUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * メールを送信する際に必要な設定項目をユーザに入力させる、アクションクラスです。
 * <p>
 * 
 */
public class MailInputAction implements InstallerAction {

  private static Logger _logger = LoggerUtil.getLogger(MailInputAction.class);

  /** {@inheritDoc} */
  public boolean isSkipped(InstallerValues installerValues) {
    // Always false, so this step runs on every install whatever any confirmation value says.
    boolean result = false;

    return result;
  }

  /** {@inheritDoc} */
  public InstallerActionValue action(InstallerValues installerValues)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "action(InstallerValues)");

    InstallerActionValue result = null;

    try {
      // 編集前のLMSの設定値が格納されたオブジェクトを取得
      MailInputValue defaultValue = getDefaultValue(installerValues);

      // 処理開始メッセージ
      InstallerUiUtil.outputMessageAsTitle(installerValues,
          "MailInputAction.welcome");

      // ユーザ入力
      // 入力値の確認・入力をユーザが確定するまで繰り返す
      MailInputValue resultValue;
      boolean confirm;
      do {
        // Each pass starts again from defaultValue, not from the previous attempt, so values typed
        // in a rejected attempt are not offered again and must be re-entered.
        resultValue = readInputValue(installerValues, defaultValue);
        confirm = confirmInputValue(installerValues, resultValue);
      } while (!confirm); // Yesが返ってくるまで繰り返す

      // Only the confirmed value becomes the action's result; MailOverwriteAction later looks it
      // up under this class's name.
      result = resultValue;

    } catch (InstallerException e) {
      // An InstallerException from the helpers passes through unchanged; anything else is logged
      // and wrapped.
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "action(InstallerValues)", result);
    return result;
  }

  /**
   * ユーザに入力を促す処理を行います。
   * <p>
   * 引数で指定した「デフォルト値」を各入力項目のデフォルトとして使用します。
   * 
   * @param installerValues
   *          {@link InstallerFrameworkController}を通して渡される、インストーラー全体で共有するオブジェクト。
   * @param defaultValue
   *          デフォルト値が格納された{@link MailInputValue}オブジェクト。
   * @return ユーザが入力した情報を含む{@link MailInputValue}オブジェクト。
   * @throws InstallerException
   *           処理中に何らかのエラーが発生した場合。
   */
  private MailInputValue readInputValue(InstallerValues installerValues,
      MailInputValue defaultValue) throws InstallerException {
    // Concatenating defaultValue calls MailInputValue.toString, so the log shows all six default
    // fields.
    LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues,"
        + defaultValue + ")");

    MailInputValue result = null;

    try {
      // ユーザに入力を促す
      result = new MailInputValue();
      String inputValue;

      // SMTPホスト
      inputValue = InstallerUiUtil
          .askUserInput(installerValues, "MailInputAction.prompt.smtpHost",
              defaultValue.getSmtpHost());
      result.setSmtpHost(inputValue);

      // SMTPポート
      inputValue = InstallerUiUtil
          .askUserInput(installerValues, "MailInputAction.prompt.smtpPort",
              defaultValue.getSmtpPort());
      result.setSmtpPort(inputValue);

      // MAIL FROM
      inputValue = InstallerUiUtil.askUserInput(installerValues,
          "MailInputAction.prompt.mailFrom", defaultValue.getMailFrom());
      result.setMailFrom(inputValue);

      // サイト管理者メールアドレス
      inputValue = InstallerUiUtil.askUserInput(installerValues,
          "MailInputAction.prompt.siteAdministratorMail", defaultValue
              .getSiteAdministratorMail());
      result.setSiteAdministratorMail(inputValue);

      // サイトメーラーメールアドレス
      inputValue = InstallerUiUtil.askUserInput(installerValues,
          "MailInputAction.prompt.siteMailerMail", defaultValue
              .getSiteMailerMail());
      result.setSiteMailerMail(inputValue);

      // コンタクト先メールアドレス
      inputValue = InstallerUiUtil.askUserInput(installerValues,
          "MailInputAction.prompt.helpdeskMail", defaultValue.getHelpdeskMail());
      result.setHelpdeskMail(inputValue);

    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    // Logging the new object prints every entered value through toString.
    LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues,MailInputValue)", result);
    return result;
  }

  /**
   * ユーザにより入力された値を確認させる処理です。
   * 
   * <br>
   * ユーザにより入力された値が画面に表示され、ユーザに入力結果の確定を求めます。
   * 
   * @param installerValues
   *          {@link InstallerFrameworkController}を通して渡される、インストーラー全体で共有するオブジェクト。
   * @param inputValue
   *          ユーザにより入力された値が設定された{@link MailInputValue}オブジェクト。
   * @return 確定された場合は<code>true</code>。それ以外の場合は<code>false</code>。
   * @throws InstallerException
   *           処理中に何らかのエラーが発生した場合。
   */
  private boolean confirmInputValue(InstallerValues installerValues,
      MailInputValue inputValue) throws InstallerException {
    LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, MailInputValue)");

    // Stays false only until askUserConfirm answers; an exception before that propagates as
    // InstallerException instead.
    boolean result = false;

    try {
      // ユーザの入力値を確認させる
      InstallerUiUtil.outputConfirmTitle(installerValues,
          "MailInputAction.confirm.title");
      // The six fields are echoed in the same order in which they were prompted, under the confirm
      // title.
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.smtpHost", inputValue.getSmtpHost());
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.smtpPort", inputValue.getSmtpPort());
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.mailFrom", inputValue.getMailFrom());
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.siteAdministratorMail", inputValue
              .getSiteAdministratorMail());
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.siteMailerMail", inputValue
              .getSiteMailerMail());
      InstallerUiUtil.outputConfirm(installerValues,
          "MailInputAction.confirm.helpdeskMail", inputValue.getHelpdeskMail());

      // ユーザからの応答を登録
      result = InstallerUiUtil.askUserConfirm(installerValues,
          "MailInputAction.confirm");

    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, MailInputValue)", result);
    return result;
  }

  /**
   * 入力項目のデフォルト値が設定された{@link MailInputValue}オブジェクトを生成します。
   * 
   * <br>
   * LMSの設定ファイル、およびインストールのキャッシュファイル内において、登録されている値（設定値）を デフォルト値として使用するものとする。
   * 
   * @param installerValues
   *          {@link InstallerFrameworkController}を通して渡される、インストーラー全体で共有するオブジェクト。
   * @return デフォルト値が格納された{@link MailInputValue}オブジェクト。
   * @throws InstallerException
   *           処理中に何らかのエラーが発生した場合。
   */
  private MailInputValue getDefaultValue(InstallerValues installerValues)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

    MailInputValue result = null;

    try {
      // 初期値を格納したオブジェクトを生成
      result = new MailInputValue();

      // 値の取得元となるプロパティを読み込み
      Properties fileProperties = FileUtil.loadAsProperties(installerValues
          .getFileOnSystem(result.getTargetFileKey()));
      Properties currentProperties = InstallerPropertiesUtil.load(
          installerValues, result.getTargetFileKey());

      // デフォルト値の設定
      String initialValue;

      // SMTPホスト
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties, MailInputValue.KEY_SMTP_HOST);
      result.setSmtpHost(initialValue);

      // SMTPポート
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties, MailInputValue.KEY_SMTP_PORT);
      result.setSmtpPort(initialValue);

      // MAIL FROM
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties, MailInputValue.KEY_MAIL_FROM);
      result.setMailFrom(initialValue);

      // サイト管理者メールアドレス
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties,
          MailInputValue.KEY_SITE_ADMINISTRATOR_MAIL);
      result.setSiteAdministratorMail(initialValue);

      // サイトメーラーメールアドレス
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties, MailInputValue.KEY_SITE_MAILER_MAIL);
      result.setSiteMailerMail(initialValue);

      // コンタクト先メールアドレス
      initialValue = InstallerPropertiesUtil.determineInitialValue(
          fileProperties, currentProperties, MailInputValue.KEY_HELPDESK_MAIL);
      result.setHelpdeskMail(initialValue);

    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", result);
    return result;
  }

}
