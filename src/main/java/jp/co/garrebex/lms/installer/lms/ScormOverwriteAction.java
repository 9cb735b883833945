/*
 * Writes the accepted SCORM settings into the installed configuration files. It runs only when the
 * SCORM LO option is selected and the update confirmation (ConfirmUpdateValue) is true. It reads
 * the ScormInputValue stored by ScormInputAction from the shared InstallerValues, so that action
 * must have run earlier, and hands it to InstallerPropertiesUtil.overwriteProperties.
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
 * SCORMサーバに関する情報を各ファイルに設定するインストーラ実行クラスです。
 *
 */
public class ScormOverwriteAction implements InstallerAction {
  /** ロガー */
  private static Logger _logger = LoggerUtil.getLogger(ScormOverwriteAction.class);

  /**
   * アクションを実行するか否かを返します。
   * <br>アクション実行要否は以下の通りです。
   * <ul>
   * <li>Learning Object（SCORM）をインストールする必要あり	・・・実行する</li>
   * <li>Learning Object（SCORM）をインストールする必要なし・・・実行しない</li>
   * <li>インストール済み環境を上書きしない・・・実行しない</li>
   * </ul>
   *
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @return アクションを実行すべきか否か
   * @throws InstallerException インストール処理に失敗した場合
   * @see InstallerAction#isSkipped(InstallerValues)
   */
  public boolean isSkipped(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

    // 変数宣言
    boolean ret = false;

    try {
      // The cast assumes the value stored under ConfirmUpdateAction's class name is a
      // ConfirmUpdateValue. Because || short-circuits, it is dereferenced only when the LO option
      // is selected. If it is absent at that point, the resulting NullPointerException is wrapped
      // as InstallerException.
      ConfirmUpdateValue confirmUpdate =
        (ConfirmUpdateValue) values.getActionValue(ConfirmUpdateAction.class.getName());

      // Learning Object（SCORM）をインストールしない場合・インストール済み環境を上書きしない場合、本アクションを実行しない。
      ret = !values.getOptionLOSelected(ScormInputValue.KEY_LO)
                  || !confirmUpdate.isConfirm();

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", ret);
    return ret;
  }

  /**
   * インストーラの入力値をもとに設定ファイルに値を設定します。
   *
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @return アクションが保持する値
   * @throws InstallerException インストール処理に失敗した場合
   * @see InstallerAction#action(InstallerValues)
   */
  public InstallerActionValue action(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "action(InstallerValues)");

    // 変数宣言
    InstallerActionValue ret = null;

    try {
      InstallerUiUtil.outputMessageAsTitle(values, "ScormOverwriteAction.head");

      // インストーラアクションのKEYを取得
      String defKey = ScormInputAction.class.getName();
      // インストーラアクションが保持する値を取得
      ScormInputValue updateValue = (ScormInputValue) values.getActionValue(defKey);
      // インストーラアクションが保持する値が存在しない場合、例外を投げる。
      if (updateValue == null) {
        // The NullPointerException is caught below and wrapped as InstallerException, which
        // signals that ScormInputAction left no value.
        throw new NullPointerException("No Exist ActionValue[KEY:" + defKey + "]");
      }

      // 各ファイルを更新
      InstallerPropertiesUtil.overwriteProperties(values, updateValue);

      // The closing message is shown only after every file has been updated without an exception.
      InstallerUiUtil.outputMessage(values, "ScormOverwriteAction.tail", true);

    } catch (InstallerException e) {
      throw e;

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    LoggerUtil.methodTail(_logger, "action(InstallerValues)", ret);
    // This action keeps no value of its own; ret is never assigned, so null is returned.
    return ret;
  }
}
