/*
 * Console helpers for the installer's dialogue: messages are looked up by key through
 * InstallerValues, optionally filled in with MessageFormat, and printed to standard output, while
 * answers are read one line at a time from standard input. Every askUserInput overload funnels
 * into the four-argument form, which prints the message, an optional default-value hint and the
 * common prompt, reads a line through readLine, and substitutes the default for an empty answer.
 * askUserInputInteger and askUserConfirm call askUserInput in a loop until the answer parses or is
 * y or n. All callers share one static reader, and failures surface as InstallerException.
 */
package jp.co.garrebex.lms.installer.core.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.StringUtil;

/**
 * インストーラーUI共通処理
 */
public class InstallerUiUtil {

  private static Logger _logger = LoggerUtil.getLogger(InstallerUiUtil.class);

  // 入力促し関して
  /** 入力促しメッセージのプロパティキー */
  public static final String KEY_OUTPUT_PROMPT = "common.input.prompt";
  /** デフォルト値表示用メッセージのプロパティキー */
  public static final String KEY_OUTPUT_DEFALUT_VALUE = "common.input.defaultvalue";

  /** 標準入力とその読み込み用Reader（先読みした入力を失わないよう使い回す） */
  private static InputStream _in;
  private static BufferedReader _reader;

 /**
  * 標準入力からの文字列の取得
  */
  public static String readLine() throws InstallerException {

    String text = null;
    try {
      // The reader is built only on the first call or when System.in has been replaced since then,
      // which is detected by identity against the remembered _in; otherwise the same
      // BufferedReader is reused.
      if (_reader == null || _in != System.in) {
        _in = System.in;
        _reader = new BufferedReader(new InputStreamReader(System.in));
      }
      text = _reader.readLine();
      if (text == null) {
        // 入力の終わり（これ以上回答が得られない）
        throw new InstallerException("EOF");
      }
    } catch (Exception e) {
      // Any failure, including the end-of-input case just above, is logged and rethrown wrapped in
      // a new InstallerException, so callers only ever see that one exception type.
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(
        e);
    }

    return text;
  }

  /**
   * 入力促しメッセージ表示
   *
   * @param vals
   * @param msgKey
   */
  public static void outputMessageAsTitle(InstallerValues vals, String msgKey) {

    // A blank line and a dashed rule separate the title from earlier output, and the message
    // itself ends with a newline.
    System.out.println();
    System.out.println("-----------------------------------------------");
    outputMessage(vals, msgKey, null, true);
  }

  /**
  * 設定値確認のタイトル表示
  *
  * @param vals
  * @param msgKey
  */
  public static void outputConfirmTitle(InstallerValues vals, String msgKey) {

    // Same as the title form but without the dashed rule.
    System.out.println();
    outputMessage(vals, msgKey, null, true);
  }


  /**
  * 入力促しメッセージ表示
  *
  * @param vals
  * @param msgKey
  */
 public static void outputMessage(InstallerValues vals, String msgKey) {

   // Without a newline the cursor stays on the message line, so a following prompt or value is
   // printed beside it.
   outputMessage(vals, msgKey, null, false);
 }

 /**
  * 入力促しメッセージ表示
  *
  * @param vals
  * @param msgKey
  */
 public static void outputMessage(InstallerValues vals, String msgKey,
   Object[] valueArray) {

   outputMessage(vals, msgKey, valueArray, false);
 }

 /**
  * 入力促しメッセージ表示
  *
  * @param vals
  * @param msgKey
  */
 public static void outputMessage(InstallerValues vals, String msgKey,
   boolean isNewLine) {

   outputMessage(vals, msgKey, null, isNewLine);
 }

 /**
 * 入力促しメッセージ表示
 *
 * @param vals
 * @param msgKey
 */
public static void outputMessage(InstallerValues vals, String msgKey,
  Object[] valueArray, boolean newLine) {

  String msg = vals.getMessage(msgKey);
  // Formatting happens only when arguments are given and the message is non-empty; with null
  // arguments the raw text is printed, so any {0} placeholder appears as written.
  if (!(valueArray == null || StringUtil.isEmpty(msg))) {
    msg = MessageFormat.format(msg, valueArray);
    System.out.print(msg);
  } else {
    System.out.print(msg);
  }
  if (newLine) {
    System.out.println();
  }
}

 /**
  * 設定確認用メッセージ
  *
  * @param vals
  * @param msgKey
  * @param value
  */
 public static void outputConfirm(InstallerValues vals, String msgKey,
   String value) {

   // Prints the label, then the shared prompt text, then the value on the same line, ending with a
   // newline; for example, a confirmed choice shows the label, the prompt and then y.
   outputMessage(vals, msgKey);
   outputMessage(vals, KEY_OUTPUT_PROMPT);
   System.out.println(value);
 }

 /**
  * 設定確認用メッセージ
  *
  * @param vals
  * @param msgKey
  * @param substArray
  * @param value
  */
 public static void outputConfirm(InstallerValues vals, String msgKey,
   Object[] substArray, String value) {

   // Same layout as above, except that substArray is substituted into the label first.
   outputMessage(vals, msgKey, substArray);
   outputMessage(vals, KEY_OUTPUT_PROMPT);
   System.out.println(value);
 }

  /**
   * ユーザーからの入力値受け取り
   *
   * @param vals
   * @param msgKey
   * @return
   * @throws InstallerException
   */
  public static String askUserInput(InstallerValues vals, String msgKey)
    throws InstallerException {

    String text = null;
    try {
      text = askUserInput(vals, msgKey, null, null);
    } catch (InstallerException e) {
      // InstallerException passes through unchanged; only other exception types are logged and
      // wrapped here.
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(
        e);
    }
    return text;
  }

  /**
   * ユーザーからの入力値受け取り
   *
   * @param vals
   * @param msgKey
   * @return
   * @throws InstallerException
   */
  public static String askUserInput(InstallerValues vals, String msgKey,
    String defaultValue) throws InstallerException {

    String text = null;
    try {
      text = askUserInput(vals, msgKey, null, defaultValue);
    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(
        e);
    }
    return text;
  }
  /**
   * ユーザーからの入力値受け取り
   *   エンターがリターンされた場合、デフォルト値を戻す。
   *   デフォルト値がnullの場合は、空白を戻す。
   *
   * @param vals
   * @param msgKey
   * @return
   * @throws InstallerException
   */
  public static String askUserInput(InstallerValues vals, String msgKey,
    Object[] substArray, String defaultValue) throws InstallerException {

    String text = null;
    try {
      // 入力促しの表示
      outputPrompt(vals, msgKey, substArray, defaultValue);

      text = readLine();
      // An empty answer becomes the default only when one is set; with defaultValue "8080",
      // pressing Enter returns "8080", and with no default the empty string read is returned.
      if (StringUtil.isEmpty(text) && !StringUtil.isEmpty(defaultValue)) {
        text = defaultValue;
      }
    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(
        e);
    }
    return text;
  }
  /**
   * ユーザーからの入力値受け取り（数値）
   *
   * @param vals
   * @param msgKey
   * @return
   * @throws InstallerException
   */
  public static int askUserInputInteger(InstallerValues vals, String msgKey)
    throws InstallerException {

    String text = null;
    int retValue = 0;
    try {
      // The loop ends only when Integer.parseInt succeeds; input such as "abc", "12.5" or " 5"
      // with a leading space asks the same question again, and only an InstallerException from
      // reading leaves early.
      while (true) {
        // 変換ができるまで処理を繰り返す
        text = askUserInput(vals, msgKey);
        try {
          retValue = Integer.parseInt(text);
          break;
        } catch (Exception e) {
          // 変換できなかった場合、処理を繰り返す
        }
      }
    } catch (InstallerException e) {
      throw e;
    } catch (Exception e) {
      LoggerUtil.throwable(_logger, e);
      throw new InstallerException(
        e);
    }
    return retValue;
  }

 /**
 * ユーザーからの入力値受け取り（ｙ）
 *
 * @param vals
 * @param msgKey
 * @return
 * @throws InstallerException
 */
public static boolean askUserConfirm(InstallerValues vals, String msgKey)
  throws InstallerException {

  String text = null;
  try {

   System.out.println();
   while (true) {
     text = askUserInput(vals, msgKey);
     // Only an exact lowercase y or n ends the loop; "Y", "yes" or an empty answer asks again.
     // text cannot be null here because readLine throws at end of input and no default is given.
     if (text.equals("y")) {
       return true;
     } else if (text.equals("n")) {
       return false;
     }
   }
  } catch (InstallerException e) {
    throw e;
  } catch (Exception e) {
    LoggerUtil.throwable(_logger, e);
    throw new InstallerException(
      e);
  }
}

 /**
 * ユーザーからの入力値受け取り（ｙ）
 *
 * @param vals
 * @param msgKey
 * @return
 * @throws InstallerException
 */
public static boolean askUserConfirm(InstallerValues vals, String msgKey,
    Object[] substArray)
  throws InstallerException {

  try {

   System.out.println();
   String text = null;
   while (true) {
     // Same loop as the two-argument form, with substArray filling in the question text.
     text = askUserInput(vals, msgKey, substArray, null);

     if (text.equals("y")) {
       return true;
     } else if (text.equals("n")) {
       return false;
     }
   }
  } catch (InstallerException e) {
    throw e;
  } catch (Exception e) {
    LoggerUtil.throwable(_logger, e);
    throw new InstallerException(
      e);
  }
}

  /**
   * 真偽値から、ｙまたはｎに変換する
   *
   * @param flgValue
   * @return
   */
  public static String convertBoolToConfirmString(boolean flgValue) {

    // The inverse of the y/n check in askUserConfirm, used to echo a stored choice back to the
    // user.
    return (flgValue) ? "y" : "n";
  }

  /**
   * ユーザーに対して、入力を促すメッセージを表示する。
   *
   * @param vals
   * @param msgKey
   * @param substArray
   * @param defaultValue
   */
  private static void outputPrompt(InstallerValues vals, String msgKey,
    Object[] substArray, String defaultValue) {

    // Prompt layout is the message, then the default hint only when defaultValue is non-empty,
    // then the common prompt; none of these print a newline, so the answer is typed on the same
    // line.
    outputMessage(vals, msgKey, substArray);

    // defaultValueが設定されている場合のみ、文言をリプレースする。
    if (!StringUtil.isEmpty(defaultValue)) {
      // The hint message receives defaultValue as its only argument, so its {0} placeholder is
      // replaced by the default.
      final String msg = MessageFormat.format(vals
        .getMessage(KEY_OUTPUT_DEFALUT_VALUE), defaultValue);
      System.out.print(msg);
    }
    outputMessage(vals, KEY_OUTPUT_PROMPT);
  }
}
