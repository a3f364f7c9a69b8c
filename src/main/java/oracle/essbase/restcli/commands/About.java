/*
 * Defines the about command, which uses the inherited GET method on the about REST context with no
 * extra options. It prints the version and build fields of the JSON reply through a localized
 * message.
 */
package oracle.essbase.restcli.commands;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

/**
 * esscs about command. This command get version and build of
 * Essbase
 */

public class About extends BaseCommand {

	public About() {
		// Sets the name about, an empty description, and about as the REST context.
		super("about", "", "about");
	}
	
	@Override
	public void addOptions() {
	}
	
	@Override
	public void handleSuccessResponse(Response response, String responseStr) throws CliException {
		String version = JsonUtils.getPropertyValueFromJson(responseStr, "version");
		String build = JsonUtils.getPropertyValueFromJson(responseStr, "build");
		CliUtils.printLocalizedMessage("ESSCS_VERSION", new String[]{version, build});
	}
	
	@Override
	public void addExampleSyntaxes() {
	}
}
