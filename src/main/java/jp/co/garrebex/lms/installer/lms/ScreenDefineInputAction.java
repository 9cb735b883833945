/*
 * Asks the user for the directory where screen CSV files are output, and returns it as a
 * ScreenDefineInputValue. It runs every time. The default comes from the installed framework
 * screen XML file, or from the installer's copy, via an XPath lookup. action repeats input and
 * confirmation until the user accepts, then records the path with the installer values as a made
 * directory.
 */
package jp.co.garrebex.lms.installer.lms;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerCheckUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerXmlUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.w3c.dom.Document;

/**
 * 出力CSVパスを入力するインストーラ実行クラスです。
 * 
 */
public class ScreenDefineInputAction implements InstallerAction {

  /** ロガー */
  private static Logger _logger = LoggerUtil.getLogger(ScreenDefineInputAction.class);

  /**
   * アクションを実行するか否かを返します。
   * <br>
   * 本アクションは常に実行します。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @return アクションを実行すべきか否か
   * @see InstallerAction#isSkipped(InstallerValues)
   */
  public boolean isSkipped(InstallerValues values) {
    // 常に実行する。
    return false;
  }

  /**
   * 入力した画面のCSV出力パスの値の確認、再入力を繰り返し行います。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @return 画面のCSV出力パスの値
   * @throws InstallerException インストール処理に失敗した場合
   * @see InstallerAction#action(InstallerValues)
   */
  public InstallerActionValue action(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "action(InstallerValues)");

    // 変数宣言
    ScreenDefineInputValue ret = null;

    try {
      // 初期値を取得(properties・インストール済み情報)
      ScreenDefineInputValue init = this.getDefaultValue(values);

      // タイトルを表示
      InstallerUiUtil.outputMessageAsTitle(values, "ScreenDefineInputAction.welcome");

      // Every retry starts from the same defaults, not from the previously rejected input.
      while (true) {
        // 入力項目を取得(ユーザ入力受付)
        ret = this.readInputValue(values, init);
        // 入力項目の確認
        if (this.confirmInputValue(values, ret)) {
          break;
        }
      }

      // インストーラ情報に作成したディレクトリを追加
      values.addMadeDirectory(new File(ret.getCsvOutputPath()));

    } catch (InstallerException e) {
      // InstallerException passes through untouched, and only other exceptions are logged and
      // wrapped.
      throw e;

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    LoggerUtil.methodTail(_logger, "action(InstallerValues)", ret);
    return ret;
  }

  /**
   * 入力値を取得します。なおバリデーションを行い、入力値が不正な場合再入力を促します。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @param init 初期値
   * @return 入力値
   * @throws InstallerException インストール処理に失敗した場合
   */
  private ScreenDefineInputValue readInputValue(InstallerValues values, ScreenDefineInputValue init)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");

    // 変数宣言
    ScreenDefineInputValue ret = null;

    try {
      // 入力値を保持するインスタンス
      ret = new ScreenDefineInputValue();

      /**************************************************
       * CSV出力パス
       **************************************************/
      String csvOutputPath;
      // The loop runs until the path is non-empty and isFilePath reports no violation. Each failed
      // check prints its own message before the prompt repeats.
      while (true) {
        // プロンプトに表示する初期値を取得(インストール済みの値がある場合、それを初期値とする)
        String prompt = init.getCsvOutputPath();
        csvOutputPath = InstallerUiUtil.askUserInput(values, "ScreenDefineInputAction.prompt.csvOutputPath", prompt);
        // 入力値チェック
        if (InstallerCheckUtil.isEmptyViolation(csvOutputPath, values, "ScreenDefineInputAction.error.csvOutputPath.empty")) {
          // チェックがNGの場合、再入力を促す。
          continue;
        }
        if (InstallerCheckUtil.isFilePath(csvOutputPath, values, "ScreenDefineInputAction.error.csvOutputPath.file")) {
          // チェックがNGの場合、再入力を促す。
          continue;
        }
        // チェックがOKの場合、入力ループを抜ける。
        break;
      }
      ret.setCsvOutputPath(csvOutputPath);

    } catch (InstallerException e) {
      throw e;

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues)", ret);
    return ret;
  }

  /**
   * 入力値の確認をします。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @param ret 入力値
   * @return 概要情報を確定とする場合、「true」
   * @throws InstallerException インストール処理に失敗した場合
   */
  private boolean confirmInputValue(InstallerValues values, ScreenDefineInputValue ret)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, ScreenDefineInputValue)");

    // 変数宣言
    boolean isStop = false;

    try {
      // CSV出力パス
      InstallerUiUtil.outputConfirmTitle(values, "ScreenDefineInputAction.confirm.title");
      InstallerUiUtil.outputConfirm(values, "ScreenDefineInputAction.confirm.csvOutputPath", ret.getCsvOutputPath());

      // 入力値の確定・再度設定時の選択
      isStop = InstallerUiUtil.askUserConfirm(values, "ScreenDefineInputAction.confirm");

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, ScreenDefineInputValue)", isStop);
    return isStop;
  }

  /**
   * 入力値の初期値を取得します。<br>
   * システムにインストールされているフレームワークの設定ファイルをもとに値を取得します。
   * 
   * @param values フレームワーク コアライブラリをインストールする
   * @return 入力値の初期値
   * @throws InstallerException インストール処理に失敗した場合
   */
  private ScreenDefineInputValue getDefaultValue(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

    // 変数宣言
    ScreenDefineInputValue ret = null;

    // The first instance serves only to supply the file key "framework.screen". The returned value
    // is a separate instance.
    try {
      // 入力値を保持するインスタンス
      ScreenDefineInputValue work = new ScreenDefineInputValue();

      // システムの値(コンフィグ)
      Document sysXml = XmlUtil.convertXmlFileToDocument(values.getFileOnSystem(work.getTargetFileKey()));

      // インストーラの設定ファイル(ドキュメント)
      Document instXml = InstallerXmlUtil.load(values, work.getTargetFileKey());

      // リターン値を初期化
      ret = new ScreenDefineInputValue();

      // インストール済みの値、システム値から取得
      ret.setCsvOutputPath(
          InstallerXmlUtil.determineInitialNodeValue(sysXml, instXml, ScreenDefineInputValue.XPATH_CSV_OUTPUT_PATH));

    } catch (InstallerException e) {
      throw e;

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    // When neither XML source supplies a value, the result is whatever determineInitialNodeValue
    // returns, and that becomes the prompt default.
    LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", ret);
    return ret;
  }

}
