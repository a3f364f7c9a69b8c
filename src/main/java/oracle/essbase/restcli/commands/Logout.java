package oracle.essbase.restcli.commands;

import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.RestClient;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.RestUtils;

/**
 * Class for processing Logout command
 * 
 *
 */
public class Logout extends BaseCommand {

	/**
	 * False when invoked from the setpassword login path. In that case neither the message nor the
	 * credential deletion happens.
	 */
	boolean displayMsg = true;
	
	String connectionName = null;
	String userName = null;
	
	public Logout() {
		super("logout", CliConstants.COMMAND_LOGOUT_DESC, "session");
		
		// The session is ended with an HTTP DELETE on "session".
		setHttpMethod("Delete");
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addOptions()
	 */
	@Override
	public void addOptions() {
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#validateParameters(java.util.Map)
	 */
	@Override
	public boolean validateParameters(Map<String,String> parametersMap)
			throws CliException {
		
		if (parametersMap.containsKey("setpassword")){
			//once session token is deleted on server, no need to delete password from password container.
			displayMsg = false;
		} else {
			RestClient client = RestUtils.getRestClient(this, false, null);
			// get url and username and store in local variables
			// which will be used in actual operation of Command in 
			// handleSuccessResponse() method
			if (client != null) {
				String url = client.getBaseURL();
				
				if (url != null) {
					connectionName = url.substring(0, url.indexOf("/rest/v1"));
					userName = client.getUserName();
				}
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity)
			throws CliException {
		// If no client or base URL was found, connectionName and userName are still null when
		// passed to deleteCredentials.
		if (displayMsg) {
			CliUtils.printLocalizedMessage("LOGOUT_SUCCESSFUL");
		
			// Delete stored password after printing confirm message
			CliUtils.deleteCredentials(connectionName, userName);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs logout");
	}

}
