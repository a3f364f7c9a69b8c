/*
 * Lists the databases of one application, printing names or, with -details, each name with its
 * status. validateParameters saves the application name for the empty-list message and the details
 * flag that handleSuccessResponse reads.
 */
package oracle.essbase.restcli.commands;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

public class ListDb extends BaseCommand {

	
	private boolean showDetails;
	private String appName;
	public ListDb() {
		super("listdb", CliConstants.COMMAND_LIST_DATABASES_DESC, "databases");
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listdb -application Sample");
		addExample("esscs listdb -application Sample -details");
	}
	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DETAILS);
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		// Stored because the reply is printed later, when the parameters map is no longer at hand.
		this.appName = parametersMap.get("application");
		this.showDetails = parametersMap.containsKey("details");
		return true;
	}

	@Override
	public void handleSuccessResponse(Response clientResponse, String responseBodyString) throws CliException {
		
		String[] properties = {"name", "status"};
		
		Map<String, List<String>> propertyValues = JsonUtils.getPropertyValuesFromJson(responseBodyString, properties);
		List<String> dbNameList = propertyValues.get(properties[0]);
		// An empty name list prints a notice naming the application given with -application.
		if(dbNameList.size() == 0) {
			CliUtils.printLocalizedMessage("EMPTY_DATABASES_LIST_UNDER_APPLICATION", new String[]{this.appName});
		} else {
			List<String> statusList = propertyValues.get(properties[1]);
			// Names and statuses are matched by position; in detail mode each entry is preceded by
			// a blank line.
			for(int i=0; i<dbNameList.size(); i++) {
				String dbName = dbNameList.get(i);
				
				if(showDetails) {					
					String dbStatus = statusList.get(i);
					System.out.println();
					CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_DATABASES", new String[]{dbName, dbStatus});					
				} else {
					System.out.println(dbName);
				}
			}
		}
	}
}
