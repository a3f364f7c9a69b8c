/*
 * Logs a user in to an Essbase URL. During validation it checks the URL, fills in a password if
 * none was given, and keeps its own copy of the parameters. That copy is the only source of URL,
 * user name and password in the response handlers. On success it stores the credentials under the
 * user id the server returns and updates the saved user name if it differs. It then either runs
 * logout, when called on behalf of setpassword, or prints a welcome with the role and runs
 * version. Client errors are turned into a CliException chosen by HTTP status.
 */
package oracle.essbase.restcli.commands;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.UserOptions;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliHelper;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

/**
 * Class to process Login command.
 * 
 *
 */
public class Login extends BaseCommand {
	
	/**
	 * Filled in validateParameters. The response handlers receive only the response, so they read
	 * the URL, user name, password and setpassword marker from here.
	 */
	private Map<String,String> parametersMap;

	public Login() {
		super("login", CliConstants.COMMAND_LOGIN_DESC, "session");
		parametersMap = new HashMap<String, String>();
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.URL);
		addOption(CliOptions.USERNAME);
		// The password is optional on the command line; validateParameters fills it in when it is
		// missing.
		addOption(CliOptions.getOptionalOption(CliOptions.PASSWORD));
		addOption(CliOptions.SSL_IGNORE_HOSTNAME);
		addOption(CliOptions.SSL_DEBUG);
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#validateParameters(java.util.Map)
	 */
	@Override
	public boolean validateParameters(Map<String,String> parametersMap)
			throws CliException {
		
		String url = parametersMap.get("url");
		
		//validate essbase connection url before prompting for the password in case of missing password
		CliUtils.validateEssbaseURL(url);
		
		// The URL is put in briefly under connectionName for the password helper. It is removed
		// right after, so that key does not stay in the caller's map.
		parametersMap.put("connectionName", url);
		CliUtils.updatePasswordInParametersMap(parametersMap, true);
		parametersMap.remove("connectionName");

		// Copies the entries rather than keeping the caller's map.
		this.parametersMap.putAll(parametersMap);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		// The id is the user name as the server reports it. It can differ from the name typed with
		// -user.
		String id = JsonUtils.getPropertyValueFromJson(responseEntity, "id");
		String role = JsonUtils.getPropertyValueFromJson(responseEntity, "role");
		
		String url = parametersMap.get("url");
		String userName = parametersMap.get("username");
		
		//set when this login was invoked by the setpassword command
		boolean setPassword = parametersMap.containsKey("setpassword");
		
		// Credentials are saved under the URL and the server's id, not the typed name. Only the
		// last flag differs between the two branches.
		if (setPassword){
			CliUtils.setCredentials(url, id, parametersMap.get("password"), true);
		} else {
			CliUtils.setCredentials(url, id, parametersMap.get("password"), false);
		}
		
		// equals is case-sensitive. For example, typing "Weblogic" when the server returns
		// "weblogic" differs, so the saved options are rewritten to "weblogic".
		if(!userName.equals(id)) {
			UserOptions optionsBean = CliHelper.retrieveUserOptions();
			optionsBean.setUsername(id);
			CliHelper.persistUserOptions(optionsBean);
		}
		
		// In the setpassword path no welcome or version is shown. The setpassword marker is passed
		// on to logout, whose validateParameters then turns off its own message and credential
		// deletion.
		if (setPassword) {
			//invoke logout to cleanup the session token on server
			CommandManager.getInstance().parseCommand("logout",
					new String[]{"setpassword"});
		} else {
			String userRole = getLocalizedUserRole(role);
			CliUtils.printLocalizedMessage("LOGIN_SUCCESSFUL", new String[]{id,userRole}); 
			
			//display Essbase version
			CommandManager.getInstance().parseCommand("version", new String[]{});
		}
	}
	
	/**
	 * Maps "service_administrator" and "power_user" to their own message keys. "user" and any
	 * other value fall through to ROLE_USER. A null role throws NullPointerException, as any
	 * switch on a null String does.
	 */
	private String getLocalizedUserRole(String role) {
		String messageKey;
		switch(role) {
		case "service_administrator":
			messageKey = "ROLE_SERVICE_ADMINISTRATOR";
			
			break;
		case "power_user":
			messageKey = "ROLE_POWER_USER";
			
			break;
		case "user":
		default:
			messageKey = "ROLE_USER";
		}
		
		return CliUtils.getMessage(messageKey);
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleClientErrorResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleClientErrorResponse(Response response, String responseEntity)
			throws CliException {
		
		CliException exception;

		// fromStatusCode returns null for codes that have no Response.Status constant.
		Response.Status status = Response.Status.fromStatusCode(response.getStatus());
		// A status that the enum lacks takes the default case, as a bad request does.
		switch (status != null ? status : Response.Status.BAD_REQUEST) {
		case UNAUTHORIZED:
			//remove password from password container in case it was previously saved for this url and user.
			if (CliUtils.getCredentials(parametersMap.get("url"), parametersMap.get("username"), true) != null){
				parametersMap.remove("password");
				CliHelper.setCredentials(parametersMap);
			}
			exception = CliUtils.getCliException(0, "EXCEPTION_UNAUTHORIZED"); 
			
			break;
		case FORBIDDEN:
			// A forbidden reply builds its exception from the server's response body rather than a
			// fixed message.
			exception = CliUtils.getCliException(responseEntity);
			
			break;
		case NOT_FOUND:
			// A not-found reply is reported as a failure to connect, naming the URL given.
			exception = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_CONNECT", new String[] {parametersMap.get("url")});
			
			break;
		default:
			// This covers every other client status, including codes with no enum constant.
			exception = CliUtils.getCliException(0, "EXCEPTION_INVALID_LOGIN_CREDENTIALS");
		}
		
		// Every path logs and then throws, so this method never returns normally.
		CliLogger.getInstance().logException(exception.getErrorMessage());
		throw exception;
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs login -user weblogic -essbaseurl http://localhost:9000/essbase");
		addExample("esscs login -user weblogic -essbaseurl https://localhost:9000/essbase");
	}

}
