package oracle.essbase.restcli.commands;

import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Class for processing StopApp and StopDb commands
 * 
 *
 */
public class StopAppDb extends BaseCommand {
	/**
	 * Saved in validateParameters so the success message can name what was stopped.
	 */
	private String appName;
	private String dbName;
	
	public StopAppDb() {
		super("stop", CliConstants.COMMAND_STOP_DESC, "applications");
		addArgsGroup(new String[]{"application", "database"});
		
		// The "action" query value is forced to "stop" during validation, and the request goes out
		// as PUT.
		addQueryParameter("action");
		setHttpMethod("Put");
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#addOptions()
	 */
	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#validateParameters(java.util.Map)
	 */
	@Override
	public boolean validateParameters(Map<String,String> parametersMap) throws CliException {
		
		// hard code the "action" query parameter value
		parametersMap.put("action", "stop");
		
		appName = parametersMap.get("application");
		// Null when -db is omitted, which means only the application is stopped.
		dbName = parametersMap.get("database");

		return true;
	}	
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		// The message choice depends only on whether a database was given.
		if (dbName != null)
			CliUtils.printLocalizedMessage("DATABASE_STOPPED", new String[]{dbName, appName});
		else
			CliUtils.printLocalizedMessage("APPLICATION_STOPPED", new String[]{appName});
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs stop -a Sample");
		addExample("esscs stop -a Sample -d Basic");
	}
}
