/*
 * Carries the six mail settings as strings and maps them onto LMS property keys for the file keyed
 * "mail". The input and default steps fill it through the setters. The properties utility then
 * calls getOverwrittenProperties and the two file-key methods to write each value under its key.
 * toString lists every field for logging.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Properties;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerOverwritePropertiesValue;
import jp.co.garrebex.lms.installer.core.InstallerValues;

/**
 * MailInputActionにより、ユーザから入力された値を保持するクラスです。
 * 
 */
public class MailInputValue implements InstallerOverwritePropertiesValue {

  /** SMTPホスト */
  private String _smtpHost;

  /** SMTPポート */
  private String _smtpPort;

  /** MAIL FROM */
  private String _mailFrom;

  /** サイト管理者のメールアドレス */
  private String _siteAdministratorMail;

  /** サイトmailerのメールアドレス */
  private String _siteMailerMail;

  /** コンタクト先アドレス */
  private String _helpdeskMail;

  /** 編集対象のファイルキー */
  private static final String KEY_FILE = "mail";

  /** LMSのSMTPホストを示すキー */
  public static final String KEY_SMTP_HOST = "SMTP_HOST";

  /** LMSのSMTPポートを示すキー */
  public static final String KEY_SMTP_PORT = "SMTP_PORT";

  /** LMSのサイトmailerのメールアドレスを示すキー */
  public static final String KEY_SITE_MAILER_MAIL = "SITE_MAILER_MAIL";

  /** LMSのMAIL FROMを示すキー */
  public static final String KEY_MAIL_FROM = "MAIL_FROM";

  /** LMSのサイト管理者のメールアドレスを示すキー */
  public static final String KEY_SITE_ADMINISTRATOR_MAIL = "SITE_ADMINISTRATOR_MAIL";

  /** LMSのコンタクト先アドレスを示すキー */
  public static final String KEY_HELPDESK_MAIL = "HELPDESK_MAIL";

  /**
   * SMTPホストを取得します。 LMSのプロパティキー「SMTP_HOST」に該当する値です。
   * 
   * @return SMTPホスト。
   */
  public String getSmtpHost() {
    return _smtpHost;
  }

  /**
   * SMTPホストを設定します。 LMSのプロパティキー「SMTP_HOST」に該当する値です。
   * 
   * @param smtpHost
   *          SMTPホスト。
   */
  public void setSmtpHost(String smtpHost) {
    // Setters only store the reference and do no trimming or validation, so an empty string is
    // kept and later written as an empty property.
    this._smtpHost = smtpHost;
  }

  /**
   * コンタクト先アドレスを取得します。 LMSのプロパティキー「HELPDESK_MAIL」に該当する値です。
   * 
   * @return コンタクト先アドレス。
   */
  public String getHelpdeskMail() {
    return _helpdeskMail;
  }

  /**
   * SMTPポートを取得します。 LMSのプロパティキー「SMTP_PORT」に該当する値です。
   * 
   * @return SMTPポート。
   */
  public String getSmtpPort() {
    // Kept as text; nothing here checks that it is numeric, and it is written back unchanged.
    return _smtpPort;
  }

  /**
   * サイトmailerのメールアドレスを取得します。 LMSのプロパティキー「SITE_MAILER_MAIL」に該当する値です。
   * 
   * @return サイトmailerのメールアドレス。
   */
  public String getSiteMailerMail() {
    return _siteMailerMail;
  }

  /**
   * サイト管理者のメールアドレスを取得します。 LMSのプロパティキー「SITE_ADMINISTRATOR_MAIL」に該当する値です。
   * 
   * @return サイト管理者のメールアドレス。
   */
  public String getSiteAdministratorMail() {
    return _siteAdministratorMail;
  }

  /**
   * MAIL FROMを取得します。 LMSのプロパティキー「MAIL_FROM」に該当する値です。
   * 
   * @return MAIL FROM。
   */
  public String getMailFrom() {
    return _mailFrom;
  }

  /**
   * コンタクト先アドレスを設定します。 LMSのプロパティキー「HELPDESK_MAIL」に該当する値です。
   * 
   * @param helpdeskMail
   *          コンタクト先アドレス。
   */
  public void setHelpdeskMail(String helpdeskMail) {
    this._helpdeskMail = helpdeskMail;
  }

  /**
   * SMTPポートを設定します。 LMSのプロパティキー「SMTP_PORT」に該当する値です。
   * 
   * @param smtpPort
   *          SMTPポート。
   */
  public void setSmtpPort(String smtpPort) {
    this._smtpPort = smtpPort;
  }

  /**
   * サイトmailerのメールアドレスを設定します。 LMSのプロパティキー「SITE_MAILER_MAIL」に該当する値です。
   * 
   * @param siteMailerMail
   *          サイトmailerのメールアドレス。
   */
  public void setSiteMailerMail(String siteMailerMail) {
    this._siteMailerMail = siteMailerMail;
  }

  /**
   * サイト管理者のメールアドレスを設定します。 LMSのプロパティキー「SITE_ADMINISTRATOR_MAIL」に該当する値です。
   * 
   * @param siteAdministratorMail
   *          サイト管理者のメールアドレス。
   */
  public void setSiteAdministratorMail(String siteAdministratorMail) {
    this._siteAdministratorMail = siteAdministratorMail;
  }

  /**
   * MAIL FROMを設定します。 LMSのプロパティキー「MAIL_FROM」に該当する値です。
   * 
   * @param mailFrom
   *          MAIL FROM。
   */
  public void setMailFrom(String mailFrom) {
    this._mailFrom = mailFrom;
  }

  /** {@inheritDoc} */
  public String toString() {
    // Output takes the form _smtpHost=<host>,_smtpPort=<port>,... in field order, and StringBuffer
    // prints "null" for any field not yet set.
    StringBuffer sb = new StringBuffer();

    // Only the first entry lacks a leading comma, so the list has no stray separator.
    sb.append("_smtpHost=").append(_smtpHost);
    sb.append(",_smtpPort=").append(_smtpPort);
    sb.append(",_mailFrom=").append(_mailFrom);
    sb.append(",_siteAdministratorMail=").append(_siteAdministratorMail);
    sb.append(",_siteMailerMail=").append(_siteMailerMail);
    sb.append(",_helpdeskMail=").append(_helpdeskMail);

    return sb.toString();
  }

  /** {@inheritDoc} */
  public Properties getOverwrittenProperties(InstallerValues installerValues)
      throws InstallerException {
    // A new Properties object holding only these six keys.
    Properties properties = new Properties();
    // setProperty throws NullPointerException for a null value, so each of the six setters must
    // have been called with a non-null value first.
    properties.setProperty(KEY_SMTP_HOST, _smtpHost);
    properties.setProperty(KEY_SMTP_PORT, _smtpPort);
    properties.setProperty(KEY_MAIL_FROM, _mailFrom);
    // Each key comes from the public constants above, the same ones MailInputAction passes to
    // determineInitialValue, so defaults are read and written under identical names.
    properties
        .setProperty(KEY_SITE_ADMINISTRATOR_MAIL, _siteAdministratorMail);
    properties.setProperty(KEY_SITE_MAILER_MAIL, _siteMailerMail);
    properties.setProperty(KEY_HELPDESK_MAIL, _helpdeskMail);
    return properties;
  }

  /** {@inheritDoc} */
  public String getTargetFileKey() {
    // MailInputAction.getDefaultValue uses this key to locate the file it reads defaults from.
    return KEY_FILE;
  }

  /** {@inheritDoc} */
  public String getTargetNativeFileKey() {
    // Appends ".native" to KEY_FILE, giving "mail.native".
    return KEY_FILE + ".native";
  }

}
