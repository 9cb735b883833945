/*
 * Holds only a logger named after its package and an empty constructor; it has no other behaviour.
 */
package bin.installer.src.jp.co.ntt.lms.installer.common;

import java.util.logging.Logger;

public class BackupFilesRestoreAction {

	/** ロガー */
	private static Logger _logger = Logger.getLogger( BackupFilesRestoreAction.class.getPackage().getName() );

	public BackupFilesRestoreAction() {
	}

}
