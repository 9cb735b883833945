/*
 * Asks the user for the Xcalat server names and a material install path, and returns them as an
 * XcalatInputValue. action first builds defaults from the properties file found on the system and
 * from the installer's own properties. It then repeats the full prompt pass and the confirmation
 * summary until the user accepts. The accepted path is passed to values.addMadeDirectory before
 * the value is returned. The whole step is skipped when the Xcalat option
 * (XcalatInputValue.KEY_LO) is not selected.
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

public class XcalatInputAction implements InstallerAction {

    private static Logger _logger =
        LoggerUtil.getLogger(XcalatInputAction.class);

    /**
     * The step is skipped exactly when the Xcalat option is not selected. Any failure is logged
     * and wrapped in an InstallerException.
     */
    public boolean isSkipped(InstallerValues values) throws InstallerException {
        LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");
        boolean result = true;
        try {
            result = !values.getOptionLOSelected(
                XcalatInputValue.KEY_LO);
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }
        LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", result);
        return result;
    }

    public InstallerActionValue action(InstallerValues values)
        throws InstallerException {

        LoggerUtil.methodHead(_logger, "action(InstallerValues)");
        XcalatInputValue value = null;
        try {

            // The defaults are loaded once, before the loop. Each new pass after a rejected
            // confirmation therefore offers the original defaults, not the answers the user just
            // rejected.
            XcalatInputValue oldValue = getDefaultValue(values);

            InstallerUiUtil.outputMessageAsTitle(
                values,
                "XcalatInputAction.welcome");

            boolean isConfirm;
            // Each pass builds a fresh value from scratch, so a rejected pass leaves no names
            // behind in the next one.
            do {
                value = readInputValue(values, oldValue);
                isConfirm = confirmInputValue(values, value);
            } while (!isConfirm);

            values.addMadeDirectory(new File(value.getMaterialInstallPath()));
        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(_logger, "action(InstallerValues)", value);
        return value;
    }


    /**
     * Prompts for the server count, then for one name per server, then for the install path. Each
     * prompt repeats until its check passes, and the result is a new XcalatInputValue.
     */
    private XcalatInputValue readInputValue(
        InstallerValues values, XcalatInputValue oldValue)
        throws InstallerException {

        LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues)");
        XcalatInputValue value = null;
        try {
            value = new XcalatInputValue();


            String[] names = oldValue.getServerNames();

            // The count is asked again while it is zero or negative, so at least one server name
            // is always collected.
            int nameSu;
            do {
                nameSu = InstallerUiUtil.askUserInputInteger(
                    values,
                    "XcalatInputAction.prompt.serverNumber");
            } while (nameSu <= 0);

            // Defaults are matched to servers by position. For example, with two saved names and a
            // count of 3, the first two prompts offer the saved names and the third offers a null
            // default.
            for (int i = 0; i < nameSu; i++) {
                String defaultName = null;
                if (i < names.length) {
                    defaultName = names[i];
                }
                String name;
                // The assignment inside the condition keeps the latest answer in name. The loop
                // body is empty because re-asking happens in the condition itself, until
                // isEmptyViolation returns false.
                while (InstallerCheckUtil.isEmptyViolation(
                    name = InstallerUiUtil.askUserInput(
                        values,
                        "XcalatInputAction.prompt.serverName",
                        defaultName),
                    values,
                    "XcalatInputAction.error.serverName.empty")) {
                    // ask again until a non-empty name is entered
                }
                value.addServerName(name);
            }

            String name = null;
            // Because || short-circuits, isFilePath is only called on a non-empty answer. The
            // prompt repeats while the answer is empty or isFilePath reports a violation.
            while (InstallerCheckUtil.isEmptyViolation(
                name = InstallerUiUtil.askUserInput(
                    values,
                    "XcalatInputAction.prompt.materialInstallPath",
                    oldValue.getMaterialInstallPath()),
                values,
                "XcalatInputAction.error.materialInstallPath.empty") ||
                InstallerCheckUtil.isFilePath(
                    name,
                    values,
                    "XcalatInputAction.error.materialInstallPath.file")) {
                // ask again until a valid directory path is entered
            }
            value.setMaterialInstallPath(name);
        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(
            _logger,
            "readInputValue(InstallerValues)",
            value);
        return value;
    }

    /**
     * Shows a summary of the entered values and returns the user's yes/no answer. A false result
     * makes action run readInputValue again.
     */
    private boolean confirmInputValue(
        InstallerValues values, XcalatInputValue value)
        throws InstallerException {

        LoggerUtil.methodHead(
            _logger,
            "confirmInputValue(InstallerValues, XcalatInputValue)");
        boolean result = false;
        try {

            InstallerUiUtil.outputConfirmTitle(
                values,
                "XcalatInputAction.confirm.title");
            
            String[] names = value.getServerNames();
            for (int i = 0; i < names.length; i++) {
                // The number shown is i + 1, so the first server appears as 1. This matches the
                // 1-based property keys used by XcalatInputValue.
                InstallerUiUtil.outputConfirm(
                    values,
                    "XcalatInputAction.confirm.serverName",
                    new Object[] {new Integer(i + 1)},
                    names[i]);
            }
                
            InstallerUiUtil.outputConfirm(
                values,
                "XcalatInputAction.confirm.materialInstallPath",
                value.getMaterialInstallPath());

            result = InstallerUiUtil.askUserConfirm(
                values,
                "XcalatInputAction.confirm");
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(
            _logger,
            "confirmInputValue(InstallerValues, XcalatInputValue)",
            result);
        return result;
    }

    /**
     * Builds the defaults from two sources: the properties file resolved on the system through the
     * target file key "xcalat", and the installer's properties loaded for the same key.
     * determineInitialValue picks each value from these two sources.
     */
    private XcalatInputValue getDefaultValue(InstallerValues values)
        throws InstallerException {

        LoggerUtil.methodHead(
            _logger,
            "getDefaultValue(InstallerValues)");
        XcalatInputValue value = null;
        try {
            value = new XcalatInputValue();

            Properties filePkg = FileUtil.loadAsProperties(
                values.getFileOnSystem(value.getTargetFileKey()));
            Properties initPkg =
                InstallerPropertiesUtil.load(
                    values, value.getTargetFileKey());

            int i = 0;
            // Only filePkg decides how many names are read. The keys are xcal_name1, xcal_name2
            // and so on, and the walk stops at the first missing or empty one. If xcal_name1 and
            // xcal_name2 are set but xcal_name3 is not, two defaults result, and any later keys
            // are ignored.
            while (!StringUtil.isEmpty(filePkg.getProperty(
                XcalatInputValue.KEY_PREFIX_SERVER_NAME + (i + 1)))) {
                
                value.addServerName(
                    InstallerPropertiesUtil.determineInitialValue(
                        filePkg,
                        initPkg,
                        XcalatInputValue.KEY_PREFIX_SERVER_NAME + (i + 1)));
                i++;
            }

            value.setMaterialInstallPath(
                InstallerPropertiesUtil.determineInitialValue(
                    filePkg,
                    initPkg,
                    XcalatInputValue.KEY_MATERIAL_INSTALL_PATH));
            

        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            LoggerUtil.throwable(_logger, e);
            throw new InstallerException(e);
        }

        LoggerUtil.methodTail(
            _logger,
            "getDefaultValue(InstallerValues)",
            value);
        return value;
    }
}
