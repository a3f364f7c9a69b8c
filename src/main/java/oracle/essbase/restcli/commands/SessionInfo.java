/*
 * Defines a sessionInfo command on the session context. It has no description, options or
 * examples, and its success handler ignores the response.
 */
package oracle.essbase.restcli.commands;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;

public class SessionInfo extends BaseCommand {

	public SessionInfo() {
		super("sessionInfo", "", "session");
	}

	@Override
	public void addOptions() {
		//this command doesn't accept any options.
	}
	
	@Override
	public void handleSuccessResponse(Response response, String responseEntity)	throws CliException {
	}

	@Override
	public void addExampleSyntaxes() {
		//no examples
	}
}
