/*
 * Lists all applications, printing either just the names or, with -details, each name with its
 * type and status. validateParameters records the details flag and fixes the query values;
 * handleSuccessResponse then reads the name, type and status lists from the JSON reply.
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

public class ListApp extends BaseCommand {

	
	private boolean showDetails;
	
	public ListApp() {
		super("listapp", CliConstants.COMMAND_LIST_APPLICATIONS_DESC, "applications");
		
		// Both values are filled in by validateParameters, not taken from the command line.
		addQueryParameter("limit");
		addQueryParameter("fields");
		
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listapp");
		addExample("esscs listapp -details");
	}
	@Override
	public void addOptions() {
		addOption(CliOptions.DETAILS);
	}
	
	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		
		// Kept in a field because the reply is printed later, in handleSuccessResponse.
		this.showDetails = parametersMap.containsKey("details");
		
		parametersMap.put("limit", "-1");
		parametersMap.put("fields", "all");
		return true;
	}

	@Override
	public void handleSuccessResponse(Response clientResponse, String responseBodyString) throws CliException {
		String[] properties = {"name", "type", "status"};
		
		Map<String, List<String>> propertyValues = JsonUtils.getPropertyValuesFromJson(responseBodyString, properties);
		List<String> appNameList = propertyValues.get(properties[0]);
		
		if(appNameList.size() == 0) {
			CliUtils.printLocalizedMessage("EMPTY_APPLICATION_LIST");
		} else {
			List<String> appTypeList = propertyValues.get(properties[1]);
			List<String> statusList = propertyValues.get(properties[2]);
			// The three lists are read by position, so index i of each belongs to the same
			// application.
			for(int i=0; i<appNameList.size(); i++) {
				String appName = appNameList.get(i);
				if(showDetails) {
					// Any type other than ASO, compared case-insensitively, gets the BSO label.
					String appTypeLiteral = appTypeList.get(i).equalsIgnoreCase("ASO") ? CliUtils.getLocalizedMessage("APPLICATION_TYPE_ASO") : CliUtils.getLocalizedMessage("APPLICATION_TYPE_BSO");

					String status = statusList.get(i);
					// In detail mode each application is preceded by a blank line; plain mode
					// prints one bare name per line.
					System.out.println();
					CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_APPLICATIONS", new String[]{appName, appTypeLiteral, status});
				} else {
					System.out.println(appName);
				}
			}
		}
	}
}
