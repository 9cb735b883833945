/*
 * Declares a class whose only member is a private static logger field.
 */
package bin.installer.src.jp.co.ntt.lms.installer.common;

import java.util.logging.Logger;

/**
 * ウェルカムメッセージを出力するアクションです。<br/>
 */
public class WelcomeAction {

    private static Logger _logger;

}
