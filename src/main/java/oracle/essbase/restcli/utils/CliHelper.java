/*
 * Turns command-line arguments into a string map of named values, then uses that map to build each
 * REST call: the target URL, the request entity (a JSON body or a file stream) and an
 * Invocation.Builder carrying session cookies and query parameters. populateParametersMap has to
 * run first, because getRestTargetUrl, getEntity and getRequestBuilder read keys it writes, such
 * as application, database, fileName and verbose. The class also saves SSL settings and
 * credentials through CliUtils and deletes local CLI files. Each failure it detects is logged
 * through CliLogger before a CliException is thrown.
 */
package oracle.essbase.restcli.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.commands.Clear;
import oracle.essbase.restcli.commands.Download;
import oracle.essbase.restcli.commands.Login;
import oracle.essbase.restcli.commands.Upload;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.RestClient;
import oracle.essbase.restcli.pojo.UserOptions;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.glassfish.jersey.client.RequestEntityProcessing;

public class CliHelper {
	/**
	 * Fills map with argument values keyed by the arg names in command.getOptionNameArgNameMap().
	 * If map holds DEFAULT_OPTS on entry, positional args are taken in that map's iteration order;
	 * otherwise the named option values are used. When help is requested, only DISPLAY_HELP is set
	 * to true and no values are filled in.
	 */
	public static void populateParametersMap(CommandLineParser parser, BaseCommand command, String[] arguments, Map<String, String> map) throws CliException {
		// A null line means a help flag was detected, and nothing more is filled in then.
		CommandLine line = getCommandLine(parser, command, arguments, map);
		if (line == null)
			return;

		String[] args = line.getArgs();
		int argsCount = args.length;
		
		// Required options may be given as plain positional arguments
		boolean isRequiredOptionsAsArgs = map.containsKey("DEFAULT_OPTS");
		if (isRequiredOptionsAsArgs) {
			// Removed so the marker is not left in map beside the real parameter values.
			map.remove("DEFAULT_OPTS");
			int requiredOptionsCount = command.getRequiredOptionsCount();

			if (line.hasOption(CliOptions.HELP.getOpt())) {
				map.put("DISPLAY_HELP", "true");
				return;
			}
			else if (argsCount < requiredOptionsCount) {
				String tryHelpMsg = CliUtils.getLocalizedMessage("TRY_HELP_MESSAGE", new String[]{command.getName()});
				CliException ce = CliUtils.getCliException(0, "EXCEPTION_MISSING_REQUIRED_ARGUMENTS", tryHelpMsg);
				CliLogger.getInstance().logException(ce.getErrorMessage());
				throw ce;
			}
			else if (requiredOptionsCount == 0 && argsCount == 0) {
				addBooleanOptions(command, line, map);
				return;
			}
		}
		
		if (line.hasOption(CliOptions.HELP.getOpt())) {
			map.put("DISPLAY_HELP", "true");
			return;
		}

		// index walks args in step with the map's entries, and it is only used when positional
		// input was chosen.
		int index = 0;
		for (Entry<String, String> entry : command.getOptionNameArgNameMap().entrySet()) {
			String mappedWith = entry.getValue();
			String str = null;
			if (isRequiredOptionsAsArgs) {
				str = args[index++];
			}
			else {
				String option = entry.getKey();
				if (line.hasOption(option)) {
					str = line.getOptionValue(option);
				}
			}
			// Options absent from the line leave no key at all, so later code tests for them with
			// containsKey.
			if (str != null) {
				map.put(mappedWith, str);
			}
			// Stops once every positional arg is used, so args[index] never runs past the array;
			// for example, three entries and two args fill only the first two entries. Args beyond
			// the entry count are ignored.
			if (isRequiredOptionsAsArgs && index == argsCount) {
				break;
			}
		}
		// Flags without values are added in both the positional and the named input styles.
		addBooleanOptions(command, line, map);
	}

	/**
	 * Returns null without parsing when a help flag is the first argument. Each parse failure is
	 * logged and rethrown as a CliException with a localized message.
	 */
	private static CommandLine getCommandLine(CommandLineParser parser, BaseCommand command, String[] arguments, Map<String, String> map) throws CliException {
		CommandLine commandLine = null;

		// Help is recognized here only as the first argument; a help flag in a later position goes
		// through normal parsing and is caught by hasOption in the caller.
		if ((Arrays.asList(arguments).indexOf("-h") == 0)
				|| (Arrays.asList(arguments).indexOf("-help") == 0)
				|| (Arrays.asList(arguments).indexOf("--help") == 0)) {
			map.put("DISPLAY_HELP", "true");
		}

		if (!map.containsKey("DISPLAY_HELP")) {
			try {

				// Option tokens are rewritten to their canonical names before parsing so that the
				// parser's option set matches them.
				String[] args = getOptionsInLowercase(command, arguments);

				commandLine = parser.parse(command.getWithArgNameOptions(), args);

			} catch (ParseException pe) {
				String tryHelpMsg = CliUtils.getLocalizedMessage("TRY_HELP_MESSAGE", new String[]{command.getName()});

				// Missing required options are reported by their long names, joined with commas,
				// for example application, database.
				if (pe instanceof MissingOptionException) {
					MissingOptionException moe = (MissingOptionException) pe;
					List missingOptions = moe.getMissingOptions();

					StringBuilder builder = new StringBuilder();
					for (Iterator<String> it = missingOptions.iterator(); it.hasNext();) {
						if (builder.length() > 0)
							builder.append(", ");
						String opt = it.next();
						String longOpt = getOptionLongName(command, opt);
						builder.append(longOpt);
					}

					String str = builder.toString();
					CliException ce = CliUtils.getCliException(0, "EXCEPTION_MISSING_REQUIRED_OPTIONS", new String[]{str}, tryHelpMsg);
					CliLogger.getInstance().logException(ce.getErrorMessage());
					throw ce;
				}

				if (pe instanceof MissingArgumentException) {
					MissingArgumentException mae = (MissingArgumentException) pe;
					Option option = mae.getOption();
					CliException ce = CliUtils.getCliException(0, "EXCEPTION_MISSING_ARGUMENT_FOR_OPTION", new String[]{option.getLongOpt()}, tryHelpMsg);
					CliLogger.getInstance().logException(ce.getErrorMessage());
					throw ce;
				}

				if (pe instanceof UnrecognizedOptionException) {
					UnrecognizedOptionException unse = (UnrecognizedOptionException) pe;
					String option = unse.getOption();
					CliException ce = CliUtils.getCliException(0, "EXCEPTION_UNRECOGNIZED_OPTION", new String[]{option}, tryHelpMsg);
					CliLogger.getInstance().logException(ce.getErrorMessage());
					throw ce;
				}

				// Any other parse failure carries the parser's own message.
				CliException ce = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_PARSE", pe.getMessage());
				CliLogger.getInstance().logException(ce.getErrorMessage());
				throw ce;
			}
		}
		return commandLine;
	}

	/**
	 * Relies on getOptionsNameList holding each short name directly followed by its long name, and
	 * returns the element after option; for example, in [a, application, d, database], d gives
	 * database. When option is the last element, it is returned unchanged.
	 */
	private static String getOptionLongName(BaseCommand command, String option) {
		List<String> optionsList = command.getOptionsNameList();
		int index = optionsList.indexOf(option) + 1;
		if (index < optionsList.size()) {
			return optionsList.get(index);
		}
		return option;
	}

	/**
	 * Records each option from getDefaultOptions that takes no argument and is present on the
	 * line, storing it under its long name with the value "true".
	 */
	private static void addBooleanOptions(BaseCommand command, CommandLine line, Map<String, String> map) {
		Collection<Option> opts = command.getDefaultOptions().getOptions();
		for (Option option : opts) {
			if (!option.hasArg() && line.hasOption(option.getOpt())) {
				map.put(option.getLongOpt(), String.valueOf(Boolean.TRUE));
			}
		}
	}

	/**
	 * Builds the URL from the client's base URL according to the command's REST context,
	 * URL-encoding application and database first. For example, a base ending in /rest/v1 with
	 * context applications, application Sample and database Basic gives
	 * .../rest/v1/applications/Sample/databases/Basic.
	 */
	public static String getRestTargetUrl(RestClient restClient, BaseCommand command, Map<String, String> map) throws CliException {
		StringBuilder restSb = new StringBuilder(restClient.getBaseURL());

		String restApplication = null;
		if (map.containsKey("application")) {
			restApplication = getURLEncodedString(map.get("application"));
		}
		String restDatabase = null;
		if (map.containsKey("database")) {
			restDatabase = getURLEncodedString(map.get("database"));
		}

		String restContext = command.getRestContext();
		switch (restContext) {
		case "version":
			// version replaces the base URL's last path segment instead of appending, so
			// .../rest/v1 becomes .../rest/version.
			restSb.replace(restSb.lastIndexOf("/") + 1, restSb.length(), restContext);
			break;
		case "applications":
			restSb.append("/").append(restContext);
			if (restApplication != null) {
				restSb.append("/").append(restApplication);
			}
			if (restDatabase != null) {
				restSb.append("/").append("databases").append("/").append(restDatabase);
			}
			break;
		case "databases":
			restSb.append("/").append("applications").append("/").append(restApplication).append("/").append(restContext);
			break;
		case "files":
			UpdateTargetUrlForFilesContext(restSb, restContext, command.getHttpMethod(), restClient.getUserName(), map);
			break;
		case "variables":
		case "filters":
		case "locks/blocks":
		case "locks/objects":
			// These cases have no break: after the optional application and database segments they
			// fall through to default, which appends the context, for example
			// .../applications/Sample/databases/Basic/variables.
			if (restApplication != null) {
				restSb.append("/").append("applications").append("/").append(restApplication);
			}
			if (restDatabase != null) {
				restSb.append("/").append("databases").append("/").append(restDatabase);
			}
		default:;
			restSb.append("/").append(restContext);
		}

		String targetUrl = restSb.toString();

		// In verbose mode, the final URL is echoed to the user.
		if (map.containsKey("verbose")) {
			CliUtils.printLocalizedMessage("REST_REQUEST", new String[] { targetUrl });
		}

		return targetUrl;
	}

	/**
	 * When maxl is absent and application or database is given, the path is
	 * files/applications/App/Db. Otherwise it is files/users/<encoded user name>. For any method
	 * other than Post, the last name element of fileName is appended, so /tmp/data.txt adds
	 * /data.txt.
	 */
	private static void UpdateTargetUrlForFilesContext(StringBuilder restSb, String restContext, String httpMethod, String userName, Map<String, String> map) throws CliException {
		boolean isApplicationPath = false;
		restSb.append("/").append(restContext);

		if (!map.containsKey("maxl")) {
			if (map.containsKey("application")) {
				String restApplication = getURLEncodedString(map.get("application"));
				restSb.append("/").append("applications");
				restSb.append("/").append(restApplication);
				isApplicationPath = true;
			}

			if (map.containsKey("database")) {
				String restDatabase = getURLEncodedString(map.get("database"));
				// The database follows the application segment directly, with no databases segment
				// in between.
				restSb.append("/").append(restDatabase);
				isApplicationPath = true;
			}
		}

		if (!isApplicationPath) {
			restSb.append("/").append("users").append("/").append(getURLEncodedString(userName));
		}

		if (!httpMethod.equals("Post") && map.containsKey("fileName")) {
			String fileName = map.get("fileName");
			fileName = getURLEncodedString(new File(fileName).getName());
			restSb.append("/").append(fileName);
		}
	}

	/**
	 * Upload and Download start a status thread before the entity is built. Upload then sends the
	 * file stream, while Download and every other command send a JSON body.
	 */
	public static Entity<?> getEntity(RestClient restClient, BaseCommand command, Map<String, String> map) throws CliException {
		if (command instanceof Upload || command instanceof Download) {
			UploadDownloadStatusThread t = new UploadDownloadStatusThread(command, map);
			t.start();

			if (command instanceof Upload) {
				return getEntityToUpload(restClient, map);
			}
		}

		return getEntityToPost(restClient, command, map);
	}

	private static Entity<String> getEntityToPost(RestClient restClient, BaseCommand command, Map<String, String> map) {
		// The connected user name is added to map before the command is asked for its REST
		// parameters, and it stays in map afterwards.
		map.put("connectedUserName", restClient.getUserName());
		Map<String, Object> postObj = command.getRestParametersMap(map);

		String postData = JsonUtils.toJson(postObj);

		if (map.containsKey("verbose")) {
			if (!postObj.isEmpty()) {
				CliUtils.printLocalizedMessage("POSTING_DATA", new String[]{ postData });
			}
			// Under verbose, a blank line is printed even when there is no data to show.
			System.out.println();
		}
		CliLogger.getInstance().logDebug(command.getName() + " : Posting data - " + postData);
		return Entity.entity(postData, MediaType.APPLICATION_JSON_TYPE);
	}

	/**
	 * Sends the file named by fileName as an octet stream. The FileInputStream opened here is
	 * handed to the entity and is not closed in this method.
	 */
	private static Entity<InputStream> getEntityToUpload(RestClient restClient, Map<String, String> map) throws CliException {
		String fileName = map.get("fileName");
		try {
			File file = new File(fileName);
			Client client = restClient.getClient();
			// BUFFER_SIZE is 8 MiB. These properties change the shared client,
			// so they stay in effect for later requests made through it.
			client.property("jersey.config.client.chunkedEncodingSize", CliConstants.BUFFER_SIZE);
			client.property("jersey.config.client.contentLength.buffer", CliConstants.BUFFER_SIZE);

			// Chunked processing lets the body be sent without first knowing its full length.
			client.property("jersey.config.client.request.entity.processing", RequestEntityProcessing.CHUNKED);

			client.property("jersey.config.io.bufferSize", CliConstants.BUFFER_SIZE);

			return Entity.entity(new FileInputStream(file), MediaType.APPLICATION_OCTET_STREAM_TYPE);
		} catch (FileNotFoundException fnfe) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_FILE_DOESNOT_EXIST", new String[]{fileName}, fnfe.getMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), fnfe);
			throw ce;
		}
	}

	public static Invocation.Builder getRequestBuilder(RestClient restClient, String targetURL, BaseCommand command, Map<String, String> map) {
		WebTarget webTarget = restClient.getClient().target(targetURL);
		if (command.hasQueryParameters()) {
			webTarget = populateQueryParameters(webTarget, command, map);
		}

		// links=none is added to every request, after any command-specific query parameters.
		webTarget = webTarget.queryParam("links", "none");

		Invocation.Builder builder = webTarget.request();
		String jsessionId = restClient.getJsessionId();
		String wlAuthCookieJsessionId = restClient.getWlAuthCookieJsessionId();

		// Each session cookie is sent only when the client holds a value for it.
		if (jsessionId != null) {
			builder.cookie("JSESSIONID", restClient.getJsessionId());
		}
		if (wlAuthCookieJsessionId != null) {
			builder.cookie("_WL_AUTHCOOKIE_JSESSIONID", restClient.getWlAuthCookieJsessionId());
		}
		// Every command except Login gets an Authorization header.
		if ( (!(command instanceof Login)) ) {
			builder.header(HttpHeaders.AUTHORIZATION, "Session" + " " + "Session");
		}

		// The logged URI includes the query string built above.
		CliLogger.getInstance().logInfo(command.getName() + " : Request URL - " + webTarget.getUri().toString());
		return builder;
	}

	/**
	 * Adds each of the command's query parameters with its value from map, sending fileType under
	 * the name type. For example, fileType csv is added as type=csv and logged as type = csv.
	 */
	private static WebTarget populateQueryParameters(WebTarget webTarget, BaseCommand command, Map<String, String> map) {
		StringBuilder sb = new StringBuilder();

		List<String> options = command.getQueryParameters();
		for (String option : options) {
			String queryParam = option;
			String queryParamVal = map.get(queryParam);

			switch (queryParam) {
			case "fileType":
				queryParam = "type";
				break;
			}

			webTarget = webTarget.queryParam(queryParam, queryParamVal);
			sb.append(queryParam + " = " + queryParamVal);
		}

		if (sb.length() > 0) {
			CliLogger.getInstance().logDebug(command.getName() + " : Query params - " + sb.toString());
		}

		return webTarget;
	}

	public static void removeUserOptions() throws CliException {
		// Passing null with false selects the delete branch of the shared add-or-delete call.
		CliUtils.addOrDeleteUserOptions(null, false);
	}

	public static void persistUserOptions(UserOptions userOptions) throws CliException {
		CliLogger.getInstance().logDebug("Persisting user options");
		CliUtils.addOrDeleteUserOptions(userOptions, true);
	}

	/**
	 * Returns the options stored under this CLI instance's id, or null when there is no stored map
	 * or no entry for the id.
	 */
	public static UserOptions retrieveUserOptions() throws CliException {
		UserOptions userOptions = null;
		Map<String, UserOptions> userOptionsMap = CliUtils.getUserOptionsMap();
		if (userOptionsMap != null) {
			userOptions = userOptionsMap.get(CliUtils.getEssCliInstanceId());
		}

		return userOptions;
	}
	/**
	 * Returns true whenever the .cli file existed, whatever File.delete reports.
	 */
	public static boolean deleteUserOptions() throws CliException {
		File cliFile = CliUtils.getEssCliFile(".cli");

		if (cliFile.exists()) {
			cliFile.delete();
			return true;
		}
		return false;
	}

	public static boolean deleteKeyStore() {

		// The relative path resolves against the process's working directory, unlike .cli, which
		// is located through CliUtils.
		File keyStoreFile = new File(".cli_cert");

		if (keyStoreFile.exists()) {
			keyStoreFile.delete();
			return true;
		}
		return false;
	}

	/**
	 * Turns SSL mode on and saves the trust store, password, certificate and two flags into this
	 * instance's stored options, creating new options with empty first four fields when none
	 * exist. Absent keys are saved as null, and each flag is false unless its value is "true",
	 * ignoring case.
	 */
	public static void updateSSLConfiguration(Map<String, String> map) throws CliException {
		boolean isSSL = true;
		String trustStoreFile = map.get("trustStoreFile");
		String trustStorePassword = map.get("trustStorePassword");
		String certificateFile = map.get("certificateFile");

		String ignoreHostName = map.get("ignorehostname");
		String sslhandshakemsgstr = map.get("sslhandshakemsg");

		boolean ignoreHostNameflg=Boolean.parseBoolean(ignoreHostName);
		boolean sslhandshakemsgflg=Boolean.parseBoolean(sslhandshakemsgstr);
		UserOptions userOptions = retrieveUserOptions();
		if (userOptions == null) {
			userOptions = new UserOptions("", "", "", "", isSSL, trustStoreFile,
					trustStorePassword, certificateFile, ignoreHostNameflg, sslhandshakemsgflg);
		} else {
			userOptions.setIsSSL(isSSL);
			userOptions.setTrustStoreFile(trustStoreFile);
			userOptions.setTrustStorePassword(trustStorePassword);
			userOptions.setCertificateFile(certificateFile);
			userOptions.setIgnoreHostName(ignoreHostNameflg);
			userOptions.setSslHandshakeMsg(sslhandshakemsgflg);
		}

		CliHelper.persistUserOptions(userOptions);

		// Nulls become empty strings only for the printed message, after the options have already
		// been saved.
		if (trustStoreFile == null) {
			trustStoreFile = "";
		}
		if (certificateFile == null) {
			certificateFile = "";
		}
		CliUtils.printLocalizedMessage("SSL_MODE_ENABLED_WITH_SETTINGS", new String[]{trustStoreFile, certificateFile, Boolean.toString(ignoreHostNameflg), Boolean.toString(sslhandshakemsgflg)});
		System.out.println();
	}

	/**
	 * A missing or blank password deletes the stored credentials for url and username; any other
	 * password stores them.
	 */
	public static void setCredentials(Map<String, String> map) throws CliException {
		String url = map.get("url");
		String username = map.get("username");
		String password = map.get("password");

		if (password == null || password.trim().length() == 0) {
			CliUtils.deleteCredentials(url, username, true);
		} else {
			CliUtils.setCredentials(url, username, password, true);
		}
	}

	/**
	 * Strips one or two leading dashes from each option token and maps the name through
	 * getLowercaseOptOrJobParamName when that returns a non-blank result. The token is then
	 * rewritten with a single dash, so --x and -x reach the parser in the same form. Tokens that
	 * are not options are copied unchanged.
	 */
	private static String[] getOptionsInLowercase(BaseCommand command, String[] arguments) throws CliException {
		String[] newArgs = new String[arguments.length];
		List<String> list = command.getOptionsNameList();
		for (int i = 0; i < arguments.length; i++) {
			String argName = arguments[i];
			if (argName.startsWith("-")) {
				String optionName = argName.substring(1);
				if (optionName.startsWith("-")) {
					optionName = optionName.substring(1);
				}
				String option = CliConstants.getLowercaseOptOrJobParamName(optionName, true);
				if (!option.trim().isEmpty()) {
					optionName = option;
				}
				// A name the command does not know throws an error, except for the tolerated names
				// blanked below.
				if (!list.contains(optionName)) {
					// Options not known to the command but tolerated are blanked out
					if (command instanceof Clear && (optionName.equals("aso") || optionName.equals("aggregatestorage"))) {
						newArgs[i] = "";
						continue;
					}else if(optionName.equals("m")||optionName.equals("maxl")){
						newArgs[i] = "";
						continue;
					}else {
						String tryHelpMsg = CliUtils.getLocalizedMessage("TRY_HELP_MESSAGE", new String[]{command.getName()});
						CliException ce = CliUtils.getCliException(0, "EXCEPTION_UNRECOGNIZED_OPTION", new String[]{optionName}, tryHelpMsg);
						CliLogger.getInstance().logException(ce.getErrorMessage());
						throw ce;
					}
				}
				argName = "-" + optionName;
			}
			newArgs[i] = argName;
		}
		return newArgs;
	}

	/**
	 * Uses form encoding, so a space becomes + and a slash becomes %2F, which keeps each value
	 * inside a single path segment.
	 */
	private static String getURLEncodedString(String value) throws CliException {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_FAILED_ENCODE_FILE_NAME", new String[]{ value }, uee.getMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), uee);
			throw ce;
		}
	}

}
