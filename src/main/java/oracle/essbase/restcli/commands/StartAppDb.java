package oracle.essbase.restcli.commands;

import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Class for processing StartApp and StartDb commands
 * 
 *
 */
public class StartAppDb extends BaseCommand {
	/**
	 * Captured during validation because the success handler only receives the response.
	 */
	private String appName;
	private String dbName;
	
	public StartAppDb() {
		super("start", CliConstants.COMMAND_START_DESC, "applications");
		addArgsGroup(new String[]{"application", "database"});
		
		// The "action" query parameter is filled with "start" in validateParameters, and the
		// request is sent as PUT on "applications".
		addQueryParameter("action");
		setHttpMethod("Put");
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addOptions()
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
		parametersMap.put("action", "start");
		
		appName = parametersMap.get("application");
		// Database is optional. A null value means the whole application is started.
		dbName = parametersMap.get("database");

		return true;
	}	
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		// A database name selects the database message, with arguments in
		// database-then-application order.
		if (dbName != null)
			CliUtils.printLocalizedMessage("DATABASE_STARTED", new String[]{dbName, appName});
		else
			CliUtils.printLocalizedMessage("APPLICATION_STARTED", new String[]{appName});
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs start -a Sample");
		addExample("esscs start -a Sample -d Basic");
	}
}
