package bin.installer.src.jp.co.ntt.lms.installer.core;

/**
 * Checked exception for a failed installer step, so callers must declare or handle it.
 */
public class InstallerException extends Exception {

    /**
     * 例外を構成します。
     */
    public InstallerException() {
        super();

    }

    /**
     * 例外を構成します。
     * 
     * @param message 例外メッセージ
     */
    public InstallerException(String message) {
        super(message);

    }

    /**
     * 例外を構成します。
     * 
     * @param cause 原因となった例外
     */
    public InstallerException(Throwable cause) {
        super(cause);

    }

    /**
     * 例外を構成します。
     * 
     * @param message 例外メッセージ
     * @param cause 原因となった例外
     */
    public InstallerException(String message, Throwable cause) {
        // Keeps both the message and the underlying cause for the stack trace.
        super(message, cause);

    }
}
