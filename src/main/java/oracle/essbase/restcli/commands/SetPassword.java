package oracle.essbase.restcli.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliHelper;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

public class SetPassword extends BaseCommand {

	public SetPassword() {
		// The context is empty because this command sends no request of its own. Verification
		// happens through the nested login.
		super("setpassword", CliConstants.COMMAND_SET_PASSWORD_DESC, "");
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.URL);
	    addOption(CliOptions.USERNAME);
	}

	@Override
	public boolean validateParameters(Map<String,String> parametersMap)	throws CliException {
		
		String url = parametersMap.get("url");
		CliUtils.validateEssbaseURL(url);
	
		// The password is always read interactively; there is no password option.
		String password = CliUtils.readPasswordFromUser();
		
		if(password == null || password.trim().length() == 0) {
			//delete password from credentials store if password is null
			CliHelper.setCredentials(parametersMap);
		} else {
			//invoking 'login' command to verify user credentials
			parametersMap.put("password", password);
			// Rebuilds a login command line from the validated url and username plus the password
			// just read.
			List<String> argList = new ArrayList<String>();
			argList.add("-essbaseurl");
			argList.add(parametersMap.get("url"));
			argList.add("-user");
			argList.add(parametersMap.get("username"));
			argList.add("-password");
			argList.add(parametersMap.get("password"));
			
			// Forwards -verbose so the nested login logs at the same level.
			if(parametersMap.containsKey("verbose")) {
				argList.add("-verbose");
			}
			
			//adding parameter to identify this 'login' call invoked from 'SetPassword' command and to avoid invocations on 'version'
			argList.add("setpassword");
			
			// The trailing bare "setpassword" token makes Login store the password with its
			// setpassword flag and log out instead of printing a greeting and the version.
			String[] args = argList.toArray(new String[argList.size()]);
			//call login command, it will overwrite the existing password to credentials store
			CommandManager.getInstance().parseCommand("login", args);
		}
		
		return true;
	}
	
	@Override
	public void handleSuccessResponse(Response response, String responseEntity)	throws CliException {
		// no rest request will be made as part of SetPassword command
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs setpassword -essbaseurl http://localhost:9000/essbase -user weblogic");
	}
}
