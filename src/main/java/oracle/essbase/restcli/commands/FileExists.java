/*
 * Checks whether a file is present on the server by sending a HEAD request to the files resource,
 * with the file required and the application and database optional. The answer comes from the
 * response status alone: a success sets exists to true, a client error sets it to false, and
 * callers read isExists afterwards.
 */
package oracle.essbase.restcli.commands;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliOptions;

public class FileExists extends BaseCommand {
	/**
	 * Stays false until one of the response handlers runs.
	 */
	private boolean exists;

	public FileExists() {
		super("fileexists", "", "files");
		setHttpMethod("Head");
	}

	@Override
	public void addExampleSyntaxes() {
		//not used
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
	}

	public boolean isExists() {
		return exists;
	}
	public void setExists(boolean exists) {
		this.exists = exists;
	}

	@Override
	public void handleSuccessResponse(Response response, String responseBodyString) throws CliException {
		//HEAD response has no body
		this.exists = true;
	}

	@Override
	public void handleClientErrorResponse(Response response, String responseBodyString) throws CliException {
		//HEAD response has no body
		this.exists = false;
	}
}
