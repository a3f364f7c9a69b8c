/*
 * Lists the filters of one database, printing each filter name from the JSON reply through a
 * localized message, or a notice when there are none.
 */
package oracle.essbase.restcli.commands;

import java.util.List;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

public class ListFilters extends BaseCommand {

	
	public ListFilters() {
		super("listfilters", CliConstants.COMMAND_LIST_FILTERS_DESC, "filters");
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listfilters -application Sample -db Basic");
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
	}

	@Override
	public void handleSuccessResponse(Response clientResponse, String responseBodyString) throws CliException {
		List<String> filterNameList = JsonUtils.getPropertyValuesFromJson(responseBodyString, "name");
		// Each filter name is preceded by a blank line; an empty list prints only the
		// empty-filters notice.
		if(filterNameList.isEmpty()) {
			CliUtils.printLocalizedMessage("EMPTY_FILTERS");
		} else {
			for (String filterName : filterNameList) {
				System.out.println();
				CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_FILTERS", new String[]{filterName});
			}
		}
	}
}
