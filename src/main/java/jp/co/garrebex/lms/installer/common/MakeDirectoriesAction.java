/*
 * Creates each directory that InstallerValues.getMadeDirectories lists, and reports progress
 * through InstallerUiUtil title and line messages. It runs only when the value stored for
 * ConfirmUpdateAction reports confirmation, so that action's result must already be in
 * InstallerValues when isSkipped is called.
 */
package jp.co.garrebex.lms.installer.common;

import java.io.File;
import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.InstallerAction;
import jp.co.garrebex.lms.installer.core.InstallerActionValue;
import jp.co.garrebex.lms.installer.core.InstallerException;
import jp.co.garrebex.lms.installer.core.InstallerValues;
import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;

public class MakeDirectoriesAction implements InstallerAction{

    private static Logger _logger
        = LoggerUtil.getLogger(MakeDirectoriesAction.class);

    public boolean isSkipped(InstallerValues installerValues) throws InstallerException{
        final String METHOD_NAME = "isSkipped(InstallerValues)";
        LoggerUtil.methodHead(_logger, METHOD_NAME);
        boolean isSkipped = false;

        try{
            // A missing value gives a NullPointerException, and a value of another type gives a
            // ClassCastException; both are logged and rethrown wrapped in InstallerException.
            ConfirmUpdateValue value = (ConfirmUpdateValue)installerValues.getActionValue(ConfirmUpdateAction.class.getName());

            // The action is skipped when the update was not confirmed.
            isSkipped = !value.isConfirm();

        }catch(Exception e){
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, METHOD_NAME, isSkipped);
        return isSkipped;
    }

    public InstallerActionValue action(InstallerValues installerValues) throws InstallerException{
	final String METHOD_NAME = "action(InstallerValues)";
	LoggerUtil.methodHead(_logger, METHOD_NAME);

	InstallerUiUtil.outputMessageAsTitle(installerValues,
					     "MakeDirectoriesAction.head");

	File[] files = installerValues.getMadeDirectories();

	for(int i = 0; i < files.length; i++){
	    String file = files[i].getAbsolutePath();
	    _logger.info("Make Directory:[" + file + "]");
	    InstallerUiUtil.outputMessage(installerValues,
					  "MakeDirectoriesAction.making", 
					  new Object[]{file},
					  true);
	    // Directories that already exist are left alone. mkdirs also creates missing parents, and
	    // a false result stops the loop with an InstallerException, leaving the directories
	    // already made in place.
	    if(!files[i].isDirectory()){
		if(!files[i].mkdirs()){
		    throw new InstallerException("Cannot make Directory:[" + file + "]");
		}
	    }
	}

	InstallerUiUtil.outputMessage(installerValues,
				      "MakeDirectoriesAction.tail",
				      true);

	LoggerUtil.methodTail(_logger, METHOD_NAME);
	// There is no result, so the controller stores null for this action.
	return null;
    }
}
