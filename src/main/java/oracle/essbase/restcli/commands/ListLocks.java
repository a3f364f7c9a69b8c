/*
 * Lists the locks held in an application and database. By default it queries the locks/blocks
 * context. With the object flag it queries locks/objects instead. The lockedObjects field is set
 * while the parameters are validated, and it then decides both where the request goes and how the
 * JSON reply is read. Each reply is split into one list per property, and the lists are walked
 * together by index to print one localized line per lock.
 */
package oracle.essbase.restcli.commands;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

/**
 * Class for processing List Locks command
 *
 */
public class ListLocks extends BaseCommand {

	/**
	 * False unless the object flag was given. Nothing in this class clears it again.
	 */
	private boolean lockedObjects;
	
	public ListLocks() {
		super ("listlocks", CliConstants.COMMAND_LIST_LOCKS_DESC, "locks/blocks");
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
		
		addOption(CliOptions.OBJECT);
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#validateParameters(java.util.Map)
	 */
	@Override
	public boolean validateParameters(Map<String,String> parametersMap)throws CliException {
		
		// Only the key's presence matters: -object is a flag, so its value is not read. Switching
		// the context here sends the request to locks/objects rather than the locks/blocks set in
		// the constructor.
		if (parametersMap.containsKey("object")) {
			lockedObjects = true;
			setRestContext("locks/objects");
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		// The reply has to be read with the property set of the endpoint chosen in
		// validateParameters. Reading an objects reply as blocks would find no count values.
		if (lockedObjects)
			displayLockedObjects(responseEntity);
		else
			displayLockedBlocks(responseEntity);
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listlocks -a Sample -d Basic");
		addExample("esscs listlocks -a Sample -d Basic -object");
	}

	/**
	 * Response handling for "blocks" endpoint
	 * 
	 * @param lockJson
	 */
	private void displayLockedBlocks(String lockJson) throws CliException {
		
		// The three lists are treated as parallel: index i in count, user and duration describes
		// the same lock.
		Map<String,List<String>> properties = JsonUtils.getPropertyValuesFromJson(lockJson, new String[]{"count","user","duration"});

		List<String> countList = properties.get("count");
		// An empty count list is taken to mean no locked blocks, and only the empty-locks message
		// is printed.
		if (countList.isEmpty()) {
			CliUtils.printLocalizedMessage("EMPTY_LOCKS");
			return;
		}
		
		List<String> userList = properties.get("user");
		List<String> durationList = properties.get("duration");
		
		// The loop is bounded by the count list, so the user and duration lists must hold at least
		// as many entries.
		for (int i=0; i<countList.size(); i++) {
			String count = countList.get(i);
			String user = userList.get(i);
			String duration = durationList.get(i);
			
			System.out.println();
			CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_LOCKS", new String[] {count, user, duration});
		}
	}
	
	/**
	 * Response handling for "objects" endpoint
	 * 
	 * @param lockJson
	 */
	private void displayLockedObjects(String lockJson) throws CliException {
		
		Map<String,List<String>> properties = JsonUtils.getPropertyValuesFromJson(lockJson, new String[]{"name","type","user","time"});

		List<String> nameList = properties.get("name");
		if (nameList.isEmpty()) {
			CliUtils.printLocalizedMessage("EMPTY_LOCKED_OBJECTS");
			return;
		}
		
		List<String> typeList = properties.get("type");
		List<String> userList = properties.get("user");
		List<String> timeList = properties.get("time");
		
		for (int i=0; i<nameList.size(); i++) {
			String name = nameList.get(i);
			String type = typeList.get(i);
			String user = userList.get(i);
			// The time value is read as milliseconds since the epoch. It is printed through
			// Date.toString in the JVM's default time zone. A non-numeric value throws
			// NumberFormatException.
			Date dateTime = new Date(Long.parseLong(timeList.get(i)));
			
			System.out.println();
			CliUtils.printLocalizedMessage("DISPLAY_ON_CONSOLE_LOCKED_OBJECT", new String[] {name, type, user, dateTime.toString()});
		}
	}
}
