/*
 * Saves a named JDBC connection in the local credential store instead of calling the server.
 * validateParameters looks up the name, flags it if credentials already exist, and copies the
 * parameters into this instance. storeConnection then builds a StreamConnection from that copy,
 * serializes it to JSON with Jackson, and stores it under the connection name. The flag affects
 * only which success message is printed, because setCredentials is called the same way in both
 * cases. Both response handlers are empty.
 */
package oracle.essbase.restcli.commands;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.StreamConnection;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

public class CreateLocalConnection extends BaseCommand {
	/**
	 * This is a marker key added to the parameter map; only its presence is checked later, never
	 * its value.
	 */
	private static String ALREADY_EXISTS_KEY = "ALREADY_EXISTS";
	/**
	 * This is the instance's own copy of the validated parameters; it stays empty until
	 * validateParameters runs.
	 */
	private Map<String,String> parametersMap = new HashMap<String,String>();

	public CreateLocalConnection() {
		super("createLocalConnection", CliConstants.COMMAND_STREAM_CONNECTION_DESC,
				"");
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.STREAM_CONNECTION_NAME);
		addOption(CliOptions.STREAM_CONNECTION_STRING);
		addOption(CliOptions.USERNAME);
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_JDBC_DRIVER));
		addOption(CliOptions.getOptionalOption(CliOptions.PASSWORD));
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		// A non-null result means something is already stored under this connection name; the same
		// name with a null second argument is used again when storing.
		if (CliUtils.getCredentials(parametersMap.get("streamConnection"), null) != null) {
			CliUtils.printLocalizedMessage("LOCAL_CONNECTION_ALREADY_EXISTS");
			// The flag is put into the caller's map before the copy below, so both maps carry it.
			parametersMap.put(ALREADY_EXISTS_KEY , "TRUE");
		}
		// putAll merges into the existing map, so a second validation on the same instance
		// overwrites keys it shares with the first and keeps the others.
		this.parametersMap.putAll(parametersMap);
		return true;
	}

	@Override
	public void handleSuccessResponse(Response response, String entityContent) throws CliException {
	}
	
	@Override
	public void handleClientErrorResponse(Response response, String entityContent) throws CliException {
	}

	@Override
	public void addExampleSyntaxes() {
		addExample(
				"esscs createLocalConnection -name sqlConn -connectionString jdbc:mysql://host:port/tbc -driver com.mysql.jdbc.Driver -user test");
		addExample("esscs createLocalConnection -name oraConn -connectionString jdbc:oracle:thin:@host:port:sid -user tbc");
	}
	
	/**
	 * This reads the copy made in validateParameters, so call that first. A null or empty password
	 * triggers the prompt, and a missing driver leaves jdbcDriver null. Serialization errors
	 * surface as CliException code 100.
	 */
	public void storeConnection() throws CliException {
		String conn = parametersMap.get("streamConnection");
		String user = parametersMap.get("username");
		String password = parametersMap.get("password");
		if (password == null || password.isEmpty()) {
			password = CliUtils.readPasswordFromUser();
		}
		StreamConnection streamConnection = new StreamConnection();
		streamConnection.setConnectionString(parametersMap.get("connectionString"));
		streamConnection.setJdbcDriver(parametersMap.get("driver"));
		streamConnection.setUser(user);
		streamConnection.setPassword(password);
		streamConnection.setName(conn);
		ObjectMapper mapper = new ObjectMapper();
		String jsonInString = null;
		try {
			jsonInString = mapper.writeValueAsString(streamConnection);
		} catch (JsonProcessingException e) {
			throw new CliException(100, e.getLocalizedMessage());
		}
		// The key is the same name that validateParameters looked up, so a later run of this
		// command with the same -name is reported as an update.
		CliUtils.setCredentials(conn, null, jsonInString);
		if (parametersMap.containsKey(ALREADY_EXISTS_KEY)) {
			CliUtils.printLocalizedMessage("LOCAL_CONNECTION_UPDATE_SUCCESSFUL" , new Object[] { conn });
		} else {
			CliUtils.printLocalizedMessage("LOCAL_CONNECTION_CREATE_SUCCESSFUL" , new Object[] { conn });
		}
	}
}
