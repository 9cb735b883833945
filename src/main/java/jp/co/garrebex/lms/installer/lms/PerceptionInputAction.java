/*
 * Asks the user for the five connection settings of the perception option and returns them as a
 * PerceptionInputValue for the overwrite step. action first builds defaults from the file already
 * on the system and from the installer's own properties, then shows a welcome title and loops. In
 * each round readInputValue prompts for every field until the empty check passes, and
 * confirmInputValue echoes all five and asks for approval; a refusal starts the prompts again.
 * Every method logs entry and exit, rethrows InstallerException unchanged and wraps any other
 * exception in one.
 */
package jp.co.garrebex.lms.installer.lms;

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

/**
 * 「USB受講者認証装置」または「QMWiseの動作環境」に連携/設定する情報を
 * 対話形式でユーザより入力を受け付けるアクションです。
 * 
 */
public class PerceptionInputAction implements InstallerAction {
	
	//-------------------------------------------------- variable
	
	/** ロガー */
	private static Logger _logger = LoggerUtil.getLogger(PerceptionInputAction.class);
	
	//-------------------------------------------------- InstallerAction
	
	/**
	 * ラーニングオブジェクト：USB受講者が選択されていない場合に処理をスキップします。
	 */
	@Override
	public boolean isSkipped(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "isSkipped(InstallerValues)");

		boolean result = false;
		try {
			// USB受講者 が選択されてなければ処理スキップ
			result = !values.getOptionLOSelected(PerceptionInputValue.KEY_LO);
			
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "isSkipped(InstallerValues)", result);
		return result;
	}
	
	@Override
	public InstallerActionValue action(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "action(InstallerValues)");
		
		PerceptionInputValue value = null;
		// Defaults are computed once, before the loop, so a rejected round is followed by prompts
		// that offer the stored defaults again, not what the user typed in that round.
		try {
			// 初期値の決定
			PerceptionInputValue defaultValues = getDefaultValue(values);
			
			// 開始メッセージ出力
			InstallerUiUtil.outputMessageAsTitle(values, "PerceptionInputAction.welcome");

			// 入力値確認
			do {
				// ユーザ入力
				value = readInputValue(values, defaultValues);

				// 入力値の確認
			} while (!confirmInputValue(values, value));
			
		} catch (InstallerException exception) {
			// Installer errors pass through as they are; anything else is logged and wrapped
			// below.
			throw exception;
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "action(InstallerValues)", value); 
		// The loop ends only when confirmInputValue returns true, so the value returned is always
		// the one the user approved last.
		return value;
	}

	
	//-------------------------------------------------- private
	
	/**
	 * 対話によるユーザ入力の受付を行います。
	 * @param defaultValue デフォルト値の入力情報
	 * @return ユーザ入力値
	 * @throws InstallerException インストーラスクリプトで補足した例外
	 */
	private PerceptionInputValue readInputValue(InstallerValues values, PerceptionInputValue defaultValue) throws InstallerException {
		// The entry log embeds defaultValue's toString, which masks the password and security key.
		LoggerUtil.methodHead(_logger, "readInputValue(InstallerValues," + defaultValue + ")");
		
		PerceptionInputValue value = null;
		try {
			// A fresh value is built for each round, and each field is set only after its prompt
			// passes the empty check.
			value = new PerceptionInputValue();
			
			//ユーザーID
			do{
				// The prompt shows the default user ID. When isEmptyViolation reports a violation,
				// continue jumps to the while(true) test and the prompt repeats; otherwise the
				// answer is stored and break leaves the loop. The four loops below use the same
				// pattern with their own message keys.
				String userId = InstallerUiUtil.askUserInput(values, "PerceptionInputAction.prompt.userId"
						, defaultValue.getUserId());
				if(InstallerCheckUtil.isEmptyViolation(userId,values, "PerceptionInputAction.error.userId.empty")){
					continue;
				}
				value.setUserId(userId);
				break;
				
			}while(true);

			//パスワード
			do{
				// The default offered here was read from the checksum key.
				String password = InstallerUiUtil.askUserInput(values, "PerceptionInputAction.prompt.password"
						, defaultValue.getPassword());
				if(InstallerCheckUtil.isEmptyViolation(password,values, "PerceptionInputAction.error.password.empty")){
					continue;
				}
				value.setPassword(password);
				break;
			}while(true);
			

			//アクセスURL
			do{
				String accessURL = InstallerUiUtil.askUserInput(values, "PerceptionInputAction.prompt.accessURL"
						, defaultValue.getAccessURL());
				if(InstallerCheckUtil.isEmptyViolation(accessURL, values, "PerceptionInputAction.error.accessURL.empty")){
					continue;
				}
				value.setAccessURL(accessURL);
				break;
			}while(true);
			
			//セキュリティキー
			do{
				String securityKey = InstallerUiUtil.askUserInput(values, "PerceptionInputAction.prompt.securityKey"
						, defaultValue.getSecurityKey());
				if(InstallerCheckUtil.isEmptyViolation(securityKey, values, "PerceptionInputAction.error.securityKey.empty")){
					continue;
				}
				value.setSecurityKey(securityKey);
				break;
			}while(true);


			//進ちょく管理ＡＰＩのＵＲＬ
			do{
				// Last prompt; once it passes, all five fields of value have been set.
				String assessmentURL = InstallerUiUtil.askUserInput(values, "PerceptionInputAction.prompt.assessmentURL"
						, defaultValue.getAssessmentURL());
				if(InstallerCheckUtil.isEmptyViolation(assessmentURL,values, "PerceptionInputAction.error.assessmentURL.empty")){
					continue;
				}
				value.setAssessmentURL(assessmentURL);
				break;
			}while(true);
			
		} catch (InstallerException exception) {
			throw exception;
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "readInputValue(InstallerValues,PerceptionInputValue)", value);
		return value;
	}
	
	/**
	 * 入力された情報をそのまま表示して、一度この値で登録してもよいか？を問い合わせます。
	 * @param inputValue 入力値
	 * @return true:この値で登録する / false:この値では登録しない(登録し直し)。
	 * @throws InstallerException インストーラスクリプトで補足した例外
	 */
	private boolean confirmInputValue(InstallerValues values, PerceptionInputValue inputValue) throws InstallerException {
		LoggerUtil.methodHead(_logger, 	"confirmInputValue(InstallerValues, PerceptionInputValue)");
	
		boolean result = false;
		try {
			
			// Echoes the five entered values, in the same order as the prompts, under a title so
			// the user can review them before approving.
			InstallerUiUtil.outputConfirmTitle(values, "PerceptionInputAction.confirm.title");
			InstallerUiUtil.outputConfirm(values, "PerceptionInputAction.confirm.userId", inputValue.getUserId());
			InstallerUiUtil.outputConfirm(values, "PerceptionInputAction.confirm.password", inputValue.getPassword());
			InstallerUiUtil.outputConfirm(values, "PerceptionInputAction.confirm.accessURL", inputValue.getAccessURL());
			InstallerUiUtil.outputConfirm(values, "PerceptionInputAction.confirm.securityKey", inputValue.getSecurityKey());
			InstallerUiUtil.outputConfirm(values, "PerceptionInputAction.confirm.assessmentURL", inputValue.getAssessmentURL());

			// 登録するか？の問い合わせ
			result = InstallerUiUtil.askUserConfirm(values, "PerceptionInputAction.confirm");
		
		
		} catch (InstallerException exception) {
			throw exception;
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, 	"confirmInputValue(InstallerValues, PerceptionInputValue)", result);
		// True ends the loop in action; false sends the user back through readInputValue.
		return result;
	}

	
	/**
	 * 既存の設定情報から、初期値となる情報を決定します。
	 * <pre>
	 * <!-- 初期値の決定順 -->
	 * 1.インストール先プロパティ値
	 * 2.インストーラ設定プロパティ
	 * </pre>
	 * @return 初期値
	 * @throws InstallerException インストーラスクリプトで補足した例外
	 */
	private PerceptionInputValue getDefaultValue(InstallerValues values) throws InstallerException {
		LoggerUtil.methodHead(_logger, "getDefaultValue(InstallerValues)");
		
		PerceptionInputValue value = null;
		try {
			// 戻り値
			value = new PerceptionInputValue();

			// The value is created first because its getTargetFileKey, perception, names both
			// sources: the properties file already on the system and the installer's properties
			// for that key.
			Properties fileProperties = FileUtil.loadAsProperties(values.getFileOnSystem(value.getTargetFileKey()));
			Properties installerProperties = InstallerPropertiesUtil.load(values, value.getTargetFileKey());

			//ユーザーID
			value.setUserId(InstallerPropertiesUtil.determineInitialValue(
					fileProperties, installerProperties, PerceptionInputValue.KEY_USER_ID));

			//アクセスURL
			value.setAccessURL(InstallerPropertiesUtil.determineInitialValue(
					fileProperties, installerProperties, PerceptionInputValue.KEY_ACCESS_URL));

			//セキュリティキー
			value.setSecurityKey(InstallerPropertiesUtil.determineInitialValue(
					fileProperties, installerProperties, PerceptionInputValue.KEY_SCURITY_KEY));


			//パスワード
			value.setPassword(InstallerPropertiesUtil.determineInitialValue(
					fileProperties, installerProperties, PerceptionInputValue.KEY_ID_PASSWORD));

			//進ちょく管理ＡＰＩのＵＲＬ
			value.setAssessmentURL(InstallerPropertiesUtil.determineInitialValue(
					fileProperties, installerProperties, PerceptionInputValue.KEY_ASSESSMENT_URL));
			

			
		} catch (InstallerException exception) {
			throw exception;
		} catch (Exception exception) {
			LoggerUtil.throwable(_logger, exception);
			throw new InstallerException(exception);
		} 
		LoggerUtil.methodTail(_logger, "getDefaultValue(InstallerValues)", value);
		// Each field holds what determineInitialValue picked from the two sources, and these
		// become the prompt defaults.
		return value;
	}


}
