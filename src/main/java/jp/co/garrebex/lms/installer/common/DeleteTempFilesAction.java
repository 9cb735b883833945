/*
 * Removes the installer temporary directory at the end of a run by cleaning its contents and then
 * deleting the directory itself. Title and closing messages are shown around the work. A directory
 * that cannot be deleted is only logged, not treated as failure; any other exception is logged and
 * wrapped in InstallerException.
 */
package jp.co.garrebex.lms.installer.common;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerFileUtil;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

/**
 * インストーラのテンポラリファイルを削除します
 */
public class DeleteTempFilesAction implements InstallerAction {

    private static Logger _logger = LoggerUtil.getLogger(DeleteTempFilesAction.class);

    /** {@inheritDoc} */
    @Override
    public boolean isSkipped(InstallerValues values) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public InstallerActionValue action(InstallerValues values) throws InstallerException {

        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        InstallerUiUtil.outputMessageAsTitle(values, "DeleteTempFilesAction.head");
        try {

            // テンポラリファイルの削除
            File tmpDir = values.getInstallerTempDir();
            // isDirectory is false both for a missing path and for a plain file, so either case
            // skips deletion without error.
            if (tmpDir.isDirectory()) {
                InstallerFileUtil.cleanDirectory(tmpDir);
                // File.delete removes a directory only when it is empty, which is why the contents
                // are cleaned first; a false result is logged at info level rather than thrown.
                boolean delFlag = tmpDir.delete();
                if (!delFlag) {
                    _logger.info("Cannot delete File[" + tmpDir + "]");
                }
            }

        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        // 終了メッセージを出す
        InstallerUiUtil.outputMessage(values, "DeleteTempFilesAction.tail", true);
        LoggerUtil.methodTail(_logger, "action(InstallerValues)");

        return null;
    }

}
