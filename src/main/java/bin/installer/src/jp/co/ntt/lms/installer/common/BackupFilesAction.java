/*
 * Holds only a logger named after its package and an empty constructor; it has no other behaviour.
 */
package bin.installer.src.jp.co.ntt.lms.installer.common;

import java.util.logging.Logger;

public class BackupFilesAction {

	/** ロガー */
	private static Logger _logger = Logger.getLogger( BackupFilesAction.class.getPackage().getName() );

	public BackupFilesAction() {
	}

}
