/*
 * Lists variables and their values for an application, or for one of its databases when a database
 * is given. It parses the name and value properties of the JSON reply into two parallel lists and
 * prints one localized line per pair. An empty reply prints a single empty-list message.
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

/**
 * Class for processing List Variables command
 *
 */
public class ListVariables extends BaseCommand {
	
	public ListVariables() {
		super ("listvariables", CliConstants.COMMAND_LIST_VARIABLES_DESC, "variables");
		// Application and database are registered together as an argument group.
		addArgsGroup(new String[]{"application", "database"});
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		// Database is optional, so a bare -application lists that application's variables.
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		Map<String,List<String>> properties = JsonUtils.getPropertyValuesFromJson(responseEntity, new String[]{"name","value"});
		
		List<String> nameList = properties.get("name");
		List<String> valueList = properties.get("value");
		
		// Only the name list is checked. With no names, the loop would print nothing, so the
		// explicit message tells the user the list is empty.
		if (nameList.isEmpty()) {
			CliUtils.printLocalizedMessage("EMPTY_VARIABLES_LIST");
			return;
		}
		
		// The value at index i pairs with the name at index i, so the value list must be at least
		// as long as the name list.
		for (int i=0; i<nameList.size(); i++) {
			String name = nameList.get(i);
			String value = valueList.get(i);
			
			System.out.println();
			CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_VARIABLES", new String[]{name, value});
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listvariables -application Sample");
		addExample("esscs listvariables -application Sample -db Basic");
	}
}
