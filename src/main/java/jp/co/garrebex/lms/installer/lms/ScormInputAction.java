/*
 * Collects the SCORM server settings from the installer user: server name, port, base URI and the
 * material install directory. action first builds defaults with getDefaultValue, which reads the
 * SCORM properties file found on the system and the installer's own copy, and splits the stored
 * start URL back into port and base URI. It then repeats readInputValue and confirmInputValue
 * until the user accepts. The accepted ScormInputValue is returned as this action's value, where
 * ScormOverwriteAction later looks it up by this class name. Every method logs its entry and exit
 * and wraps unexpected exceptions in InstallerException.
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
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * SCORMサーバの概要情報・設定ファイルのパス情報を入力するインストーラアクションです。
 * 
 */
public class ScormInputAction implements InstallerAction {
  /** ロガー */
  private static Logger _logger = LoggerUtil.getLogger(ScormInputAction.class);

  /**
   * アクションを実行すべきか否かを返します。
   * <br>アクション実行要否は以下の通りです。
   * <ul>
   * <li>Learning Object（SCORM）をインストールする必要あり・・・実行する</li>
   * <li>Learning Object（SCORM）をインストールする必要なし・・・実行しない</li>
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

    // The result is true, meaning skip, only when the LO option keyed by ScormInputValue.KEY_LO is
    // not selected. Any exception from the lookup is logged and wrapped.
    try {
      // Learning Object（SCORM）をインストールしない場合、本アクションを実行しない。
      ret = !values.getOptionLOSelected(ScormInputValue.KEY_LO);

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);

    }

    LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", ret);
    return ret;
  }

  /**
   * 入力した概要情報の確認、再入力を繰り返し行います。
   * 
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @return 概要情報
   * @throws InstallerException インストール処理に失敗した場合
   * @see InstallerAction#action(InstallerValues)
   */
  public InstallerActionValue action(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "action(InstallerValues)");

    // 変数宣言
    ScormInputValue ret = null;

    try {
      // 初期値を取得(properties・インストール済み情報)
      ScormInputValue init = this.getDefaultValue(values);

      InstallerUiUtil.outputMessageAsTitle(values, "ScormInputAction.welcome");

      // Each pass rereads every field from the same init defaults, so values typed in a rejected
      // pass are not offered again.
      while (true) {
        // 入力項目を取得(ユーザ入力受付)
        ret = this.readInputValue(values, init);
        // 入力項目の確認
        if (this.confirmInputValue(values, ret)) {
          break;
        }
      }

      // インストーラ情報に作成したディレクトリを追加
      values.addMadeDirectory(new File(ret.getMaterialInstallPath()));

    } catch (InstallerException e) {
      // InstallerException is rethrown as is, so only other exceptions are logged and wrapped
      // here.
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
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @param init 初期値
   * @return 概要情報(入力値)
   * @throws InstallerException インストール処理に失敗した場合
   */
  private ScormInputValue readInputValue(InstallerValues values, ScormInputValue init)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");

    // 変数宣言
    ScormInputValue ret = null;

    try {
      // SCORMサーバ(実際にSCORMコンテンツを格納しているサーバ)の概要情報
      ret = new ScormInputValue();

      /**************************************************
       * SCORMサーバ名
       **************************************************/
      // プロンプトに表示する初期値を取得(インストール済みの値がある場合、それを初期値とする)
      String prompt = (init.getServerNames().length > 0) ? init.getServerNames()[0] : null;
      // Only the first stored server name is offered as the default. With no stored names the
      // prompt default is null.
      String serverName;
      while (true) {
        serverName = InstallerUiUtil.askUserInput(values,
                                                  "ScormInputAction.prompt.serverName",
                                                  prompt);
        // 入力値チェック
        if (!InstallerCheckUtil.isEmptyViolation(
            serverName, values, "ScormInputAction.error.serverName.empty")) {
          // チェックがOKの場合、入力ループを抜ける。
          break;
        }
        // チェックがNGの場合、再入力を促す。
      }
      // Exactly one name is added, so the returned value always holds a single server name, which
      // is later written as scorm_name_1.
      ret.addServerName(serverName);

      /**************************************************
       * SCORMサーバポート
       **************************************************/
      String serverPort = InstallerUiUtil.askUserInput(values,
                                                       "ScormInputAction.prompt.serverPort",
                                                       init.getServerPort());
      // 入力値チェックなし
      ret.setServerPort(serverPort);

      /**************************************************
       * ベースURI
       **************************************************/
      // プロンプトに表示する初期値を取得(インストール済みの値がある場合、それを初期値とする)
      prompt = init.getApplicationBaseURI();
      String baseUri;
      while (true) {
        baseUri = InstallerUiUtil.askUserInput(values,
                                               "ScormInputAction.prompt.applicationBaseURI",
                                               prompt);
        // 入力値チェック
        if (!InstallerCheckUtil.isEmptyViolation(
            baseUri, values, "ScormInputAction.error.applicationBaseURI.empty")) {
          // チェックがOKの場合、入力ループを抜ける。
          break;
        }
        // チェックがNGの場合、再入力を促す。
      }
      ret.setApplicationBaseURI(baseUri);

      /**************************************************
       * ResourceConfigファイル格納先ディレクトリ
       **************************************************/
      String path;
      // The path is re-prompted while it is empty or while isFilePath reports a violation. Each
      // check prints its own error message.
      while (true) {
        // プロンプトに表示する初期値を取得(インストール済みの値がある場合、それを初期値とする)
        prompt = init.getMaterialInstallPath();
        path = InstallerUiUtil.askUserInput(values, "ScormInputAction.prompt.materialInstallPath", prompt);
        // 入力値チェック
        if (InstallerCheckUtil.isEmptyViolation(path, values, "ScormInputAction.error.materialInstallPath.empty")) {
          // チェックがNGの場合、再入力を促す。
          continue;
        }
        if (InstallerCheckUtil.isFilePath(path, values, "ScormInputAction.error.materialInstallPath.file")) {
          // チェックがNGの場合、再入力を促す。
          continue;
        }
        // チェックがOKの場合、入力ループを抜ける。
        break;
      }
      ret.setMaterialInstallPath(path);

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
   * 概要情報の確認を行います。
   * 
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @param value 概要情報(入力値)
   * @return 概要情報を確定とする場合、「true」
   * @throws InstallerException インストール処理に失敗した場合
   */
  private boolean confirmInputValue(InstallerValues values, ScormInputValue value)
      throws InstallerException {
    LoggerUtil.methodHead(_logger, "confirmInputValue(InstallerValues, ScormInputValue)");

    // 変数宣言
    boolean ret = false;

    try {
      // Server names are listed with a 1-based number, the same numbering used for the scorm_name_
      // keys.
      InstallerUiUtil.outputConfirmTitle(values, "ScormInputAction.confirm.title");

      // SCORMサーバ名
      String[] serverNames = value.getServerNames();
      for (int i = 0; i < serverNames.length; i++) {
        InstallerUiUtil.outputConfirm(values,
                                      "ScormInputAction.confirm.serverName",
                                      new Object[] {new Integer(i + 1)},
                                      serverNames[i]);
      }

      // SCORMサーバポート
      InstallerUiUtil.outputConfirm(values,
                                    "ScormInputAction.confirm.serverPort",
                                    value.getServerPort());

      // SCORMサーバのベースパス
      InstallerUiUtil.outputConfirm(values,
                                    "ScormInputAction.confirm.applicationBaseURI",
                                    value.getApplicationBaseURI());

      // SCORMのパッケージ化用の素材ファイル格納ディレクトリ
      InstallerUiUtil.outputConfirm(values,
                                    "ScormInputAction.confirm.materialInstallPath",
                                    value.getMaterialInstallPath());

      // 入力値の確定・再度設定時の選択
      ret = InstallerUiUtil.askUserConfirm(values, "ScormInputAction.confirm");

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "confirmInputValue(InstallerValues, ScormInputValue)", ret);
    return ret;
  }

  /**
   * SCORM情報の初期値を取得します。<br>
   * 以下をもとに値を取得します。
   * <ol>
   * <li>システムにインストールされているSCORMのプロパティファイル</li>
   * <li>以前と同じ値を設定</li>
   * </ol>
   * 
   * @param values フレームワークのLearning Object（SCORM）をインストールする
   * @return SCORM情報の初期値
   * @throws InstallerException インストール処理に失敗した場合
   */
  private ScormInputValue getDefaultValue(InstallerValues values) throws InstallerException {
    LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");

    // 変数宣言
    ScormInputValue ret = null;

    try {
      // ret is created before anything is loaded because its getTargetFileKey ("scorm") selects
      // both the system properties file and the installed properties.
      String key = null;

      ret = new ScormInputValue();

      // SCORM properties
      Properties sysProps = FileUtil.loadAsProperties(values.getFileOnSystem(ret.getTargetFileKey()));

      // Installed properties
      Properties installedProps = InstallerPropertiesUtil.load(values, ret.getTargetFileKey());

      /**************************************************
       * SCORMサーバ名
       **************************************************/
      // インストール済みの値、システム値から値を設定
      int index = 0;
      // The count of names comes only from the system file. With scorm_name_1 and scorm_name_2 set
      // and scorm_name_3 empty, two names are read, each value chosen by determineInitialValue
      // from both sources. A gap stops the scan even if later keys exist.
      key = ScormInputValue.KEY_PREFIX_SERVER_NAME + (index + 1);
      while (true) {
        if (StringUtil.isEmpty(sysProps.getProperty(key))) {
          break;
        }

        ret.addServerName(InstallerPropertiesUtil.determineInitialValue(sysProps, installedProps, key));

        // 次
        index++;
        key = ScormInputValue.KEY_PREFIX_SERVER_NAME + (index + 1);
      }

      /**************************************************
       * SCORMサーバポート連結
       **************************************************/
      // インストール済みの値、システム値から取得して内部プロパティを設定
      key = ScormInputValue.KEY_START_SERVER_URL;
      String serverUrl = InstallerPropertiesUtil.determineInitialValue(sysProps, installedProps, key);

      String serverPort = "";
      String baseUri = "";
      if (!StringUtil.isEmpty(serverUrl)) {
        try {
          // (プロトコル+サーバ指定を削除)
          int hostPartIndex = serverUrl.indexOf(ScormInputValue.START_SERVER_URL_HOST_PART);
          if (hostPartIndex >= 0) {
            serverUrl = serverUrl.substring(hostPartIndex + ScormInputValue.START_SERVER_URL_HOST_PART.length());
          }
          // (serverletパートを削除)
          int servletPartIndex = serverUrl.indexOf(ScormInputValue.START_SERVER_URL_SERVLET_PART);
          if (servletPartIndex >= 0) {
            serverUrl = serverUrl.substring(0, servletPartIndex);
          }
          // ポート指定がない場合はデフォルトのポートとする
          int firstSlash = serverUrl.indexOf("/");
          // A slash at index 0 means no ":port" was written, which getOverwrittenProperties does
          // for port 80. So "/lms/" gives port "80" and base URI "/lms/".
          if (firstSlash == 0) {
            serverPort = ScormInputValue.DEFAULT_PORT_HTTP;
            baseUri = serverUrl;

          } else {
            // 先頭の「:」を除いた部分をポートとする
            baseUri = serverUrl.substring(firstSlash);
            // Index 1 skips the leading ':'. For ":8080/lms/", firstSlash is 5, giving port "8080"
            // and base URI "/lms/". With no slash at all, firstSlash is -1, substring throws, and
            // the catch clears both values.
            serverPort = serverUrl.substring(1, firstSlash);
          }

        } catch (Exception e) {
          // ここでの例外の場合はserverUrlが不正のため無視。
          serverPort = "";
          // Both values are reset together so a partly parsed URL never supplies just one of them.
          baseUri = "";
        }

      }

      ret.setServerPort(serverPort);
      ret.setApplicationBaseURI(baseUri);

      /**************************************************
       * ResourceConfigファイル格納先ディレクトリ
       **************************************************/
      // インストール済みの値、システム値から値を設定
      key = ScormInputValue.KEY_MATERIAL_INSTALL_PATH;
      // An empty or unparsable URL leaves port and base URI as "" rather than null.
      ret.setMaterialInstallPath(InstallerPropertiesUtil.determineInitialValue(sysProps, installedProps, key));

    } catch (InstallerException e) {
      throw e;

    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(e);
    }

    LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", ret);
    return ret;
  }
}
