/*
 * Reads the installer configuration from an XML resource into an InstallerValues, then runs the
 * configured actions in order. Each action that is not skipped has its result stored, so later
 * actions can read it. On any failure it shows a common error message and runs the
 * getRestreActions list instead, with the same skip check and storing.
 */
package jp.co.garrebex.lms.installer.core;

import java.util.logging.Logger;

import jp.co.garrebex.lms.installer.core.util.InstallerUiUtil;
import jp.co.garrebex.lms.installer.util.LoggerUtil;
import jp.co.garrebex.lms.installer.util.XmlUtil;

import org.w3c.dom.Document;

public class InstallerControl{

    private static Logger _logger
        = LoggerUtil.getLogger(InstallerControl.class);

    private InstallerValues _values;

    /**
     * An InstallerException passes through unchanged; any other failure is logged and wrapped.
     */
    public InstallerControl(String confResourceName) throws InstallerException{
        final String METHOD_NAME = "InstallerControl(" + confResourceName + ")";
        LoggerUtil.methodHead(_logger, METHOD_NAME);

        try{
            Document doc = XmlUtil.convertXmlResourceToDocument(confResourceName);

            _values = new InstallerValues(doc);
        }catch(InstallerException e){
            throw e;
        }catch(Exception e){
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, METHOD_NAME);
    }

    public void install() throws InstallerException{
        LoggerUtil.methodHead(_logger, "install()");

        try{
            InstallerAction[] actions = _values.getActions();

            for(int i = 0; i < actions.length; i++){

                // isSkipped sees the values stored by every earlier action that ran.
                if(!actions[i].isSkipped(_values)){
                    InstallerActionValue value = actions[i].action(_values);
                    _values.setActionValue(actions[i], value);
                }
            }
        }catch(Throwable e){
            // Catching Throwable sends errors as well as exceptions to the restore path. The
            // failing action's value is not stored, and the remaining actions do not run.
            // Exceptions thrown by a restore action are not caught and reach the caller.
            LoggerUtil.throwable(_logger, e);
            InstallerUiUtil.outputMessage(_values, "common.error", true);
            InstallerAction[] actions = _values.getRestreActions();

            for(int i = 0; i < actions.length; i++){

                if(!actions[i].isSkipped(_values)){
                    InstallerActionValue value = actions[i].action(_values);
                    _values.setActionValue(actions[i], value);
                }
            }
        }

        // install also returns normally after a restore, so the failure shows only in the log and
        // the error message.
        LoggerUtil.methodTail(_logger, "install()");
    }
}
