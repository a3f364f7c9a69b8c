/*
 * Implements the version command, which builds no request of its own: parameter validation runs
 * the About command through the CommandManager singleton with no arguments and then returns false.
 * handleSuccessResponse reads parallel version, lifecycle and isLatest lists from a JSON response
 * and prints one localized line per entry.
 */
package oracle.essbase.restcli.commands;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

public class Version
    extends BaseCommand
{
   
    public Version()
    {
        super("version", CliConstants.COMMAND_VERSION_DESC, "version");
    }

    @Override
    public void addOptions()
    {
    }
    
    /*
     * Using CommandManager to invoke About.
     */
    @Override
    public boolean validateParameters(Map<String, String> parametersMap) throws CliException
    {
        // About is parsed with an empty argument array, so it goes through the full parse,
        // validation and REST path as if typed with no options.
        CommandManager.getInstance().parseCommand(new About(), new String[0]);
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleSuccessResponse(final Response response, final String response_msg)
        throws CliException
    {
        final List<String> versions = JsonUtils.getPropertyValuesFromJson(response_msg, "version");
        final List<String> lifecycles =
            JsonUtils.getPropertyValuesFromJson(response_msg, "lifecycle");
        final List<String> flag = JsonUtils.getPropertyValuesFromJson(response_msg, "isLatest");
        // The three lists are read independently, so entry i of each must describe the same
        // version object, and len comes from the version list alone.
        int len = versions.size();

        for (int i=0; i<len; i++)
        {
            final String restVersion = versions.get(i);
            final String lifecycle = lifecycles.get(i);
            final String isLatest = flag.get(i);
            CliUtils.printLocalizedMessage
            ("REST_VERSION",new String[]
                { restVersion,lifecycle,isLatest });
        }
    }
    
    @Override
    public void addExampleSyntaxes()
	{	
		addExample("esscs version");
	}
}
