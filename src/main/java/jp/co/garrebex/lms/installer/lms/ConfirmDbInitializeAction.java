/*
 * Runs the database-initialisation step of the console installer: it asks whether to initialise
 * the database and, if so, collects the DBA user, password and one answer per configured extension
 * property. It then echoes every answer and asks for confirmation. action repeats this
 * read-then-confirm cycle until the user accepts, and returns the last ConfirmDbInitializeValue
 * read. The two private steps share nothing except that value and the InstallerValues passed in,
 * and the step is never skipped.
 */
package jp.co.garrebex.lms.installer.lms;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerCheckUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * DB初期化の要否の確認を行う。確認する内容は以下の通りである。<br>
 * DB初期化するかどうか<br>
 * DB管理ユーザーidとパスワード<br>
 * DB拡張項目<br>
 */
public class ConfirmDbInitializeAction implements InstallerAction {

  /** ロガー */
  private static Logger _logger = LoggerUtil.getLogger(ConfirmDbInitializeAction.class);

  // Constructor
  public ConfirmDbInitializeAction() {
  }

  /**
   * @see jp.co.garrebex.lms.installer.core.InstallerAction#isSkipped(jp.co.garrebex.lms.installer.core.InstallerValues)
   */
  public boolean isSkipped(InstallerValues vals) {

    // Returning false means this step runs on every install, so the user is always asked.
    return false;
  }

  /**
   * @see jp.co.garrebex.lms.installer.core.InstallerAction#action(jp.co.garrebex.lms.installer.core.InstallerValues)
   */
  public InstallerActionValue action(InstallerValues vals) throws InstallerException {

    LoggerUtil.methodHead(_logger,"action(InstallerValues)");

    ConfirmDbInitializeValue confirmValue = null;
    try {

      // 初めにウェルカムメッセージを表示する。
      InstallerUiUtil.outputMessageAsTitle(vals,
        "ConfirmDbInitializeAction.welcome");

      // ユーザーからの入力を受け取るループ処理
      do {
        // A fresh value object is built on each pass, so the answers from a rejected round are
        // discarded rather than edited.
        confirmValue = readInputValue(vals);
        // 入力値を表示し、問題がなければループを抜ける。
        // 問題があれば再度入力して頂く
      }while (!confirmInputValue(vals, confirmValue));

    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "action(InstallerValues)", confirmValue);

    return confirmValue;
  }

  /**
   * ユーザーからの入力値を受け取る
   *
   * @param vals
   * @return
   * @throws InstallerException
   */
  private ConfirmDbInitializeValue readInputValue(InstallerValues vals)
    throws InstallerException {

    LoggerUtil.methodHead(_logger,"readInputValue(InstallerValues)");

    ConfirmDbInitializeValue confirmValue = null;
    String inputval = null;

    try {
      // A new object starts with initialise false, a null user and password, and empty extension
      // properties; when the user answers n, these defaults are what is returned.
      confirmValue = new ConfirmDbInitializeValue();


      // DB初期化要否を確認する
      boolean isConfirm = InstallerUiUtil.askUserConfirm(vals,
        "ConfirmDbInitializeAction.prompt.confirmInitialize");
      confirmValue.setConfirmInitialize(isConfirm);

      if (isConfirm) {
        // 処理対象として、選ばれた場合のみ認証ユーザーidとパスワードを入力してもらう。
        //　エンターを入力された場合や入力値エラーの場合は、入力し直させる。

        // DB管理ユーザid
        do {
          // The prompt repeats for as long as isEmptyViolation reports a violation for the answer,
          // with the dbaUser.empty message key passed in for that check.
          inputval = InstallerUiUtil.askUserInput(vals,
            "ConfirmDbInitializeAction.prompt.dbaUser");
        } while (InstallerCheckUtil.isEmptyViolation(inputval, vals,
          "ConfirmDbInitializeAction.error.dbaUser.empty"));
        confirmValue.setDbaUser(inputval);

        // DB管理ユーザパスワード
        inputval = InstallerUiUtil.askUserInput(vals,
          "ConfirmDbInitializeAction.prompt.dbaPassword");
        // The password is taken as typed, with no emptiness check and no default.
        confirmValue.setDbaPassword(inputval);

        //--------------------------------------------------------
        // DB拡張パラメータを動的に求める処理
        //--------------------------------------------------------
        String[] extendProNames = vals.getDbExtendPropetyName();
        Properties retEp = new Properties();
        String propkey = null;
        // Every extension property shares this prompt key; the message looked up by the property's
        // own name fills the prompt's {0}.
        String promptKey = "db.extend.prompt";
        String dbExPropValue = null;
        // Answers are stored under the property name, so a name listed twice keeps only the later
        // answer, and an empty answer is stored as the empty string.
        for (int i = 0; i < extendProNames.length; ++i) {
          // プロパティ名を取得
          propkey = extendProNames[i];
          // プロパティ名を元に、プロンプトに表示するためのメッセージを取得する。
          dbExPropValue = vals.getMessage(propkey);
          // DB拡張項目のユーザ入力処理
          inputval = InstallerUiUtil.askUserInput(vals, promptKey,
            new Object[] { dbExPropValue }, null);
          // プロパティに対して、プロパティ名と設定値を追加する。
          retEp.setProperty(propkey, inputval);
        }
        // 拡張プロパティを評価値に設定する。
        confirmValue.setExtendProperties(retEp);
      }
    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues)", confirmValue);

    return confirmValue;
  }

  /**
   * 入力値を表示して、正しい値かを確認する。
   *
   * @param vals
   * @param confirmValue
   */
  private boolean confirmInputValue(InstallerValues vals,
    ConfirmDbInitializeValue confirmValue) throws InstallerException {

    LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, ConfirmDbInitializeValue)");

    boolean returnValue = false;
    try {

      InstallerUiUtil.outputConfirmTitle(vals, "ConfirmDbInitializeAction.confirm.title");
      String isConfirmedValue = InstallerUiUtil
        .convertBoolToConfirmString(confirmValue.isConfirmInitialize());
      // The initialise choice is shown as y or n.
      InstallerUiUtil.outputConfirm(vals, "ConfirmDbInitializeAction.confirm.confirmInitialize", isConfirmedValue);
      if (confirmValue.isConfirmInitialize()) {
        InstallerUiUtil.outputConfirm(vals,
          "ConfirmDbInitializeAction.confirm.dbaUser", confirmValue.getDbaUser());
        InstallerUiUtil.outputConfirm(vals,
          "ConfirmDbInitializeAction.confirm.dbaPassword", confirmValue
            .getDbaPassword());
      }

      // These keys are property names that also serve as message keys, so each line prints with
      // its own label. When initialisation was declined the set is the empty default and nothing
      // is printed. Properties gives its keys in hash order, not the order in which they were
      // asked.
      Properties props = confirmValue.getExtendProperties();
      String key = null;
      for (Iterator it = props.keySet().iterator(); it.hasNext();) {

        key = (String) it.next();
        InstallerUiUtil.outputConfirm(vals, key, props.getProperty(key));
      }

      // An answer of n returns false, which makes action ask every question again from the start.
      returnValue = InstallerUiUtil.askUserConfirm(vals, "ConfirmDbInitializeAction.confirm");

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, ConfirmDbInitializeValue)", returnValue);

    return returnValue;
  }
}
