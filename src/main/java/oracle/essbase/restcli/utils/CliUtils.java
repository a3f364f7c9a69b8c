/*
 * Static helpers shared by the CLI commands: message lookup from resource bundles, checks on
 * option maps that turn bad input into logged CliException objects, usage text for help, and local
 * storage in a .esscs folder under the user's home. Each validator logs the error through
 * CliLogger and then throws, so callers see a failure only as an exception. Per-instance user
 * options live in one serialized map in the .cli file, keyed by the id from getEssCliInstanceId
 * and encrypted unless a constant switches that off. Each change through addOrDeleteUserOptions
 * reads the whole map, edits one entry and rewrites the file. Passwords are PBE secret-key entries
 * in a PKCS12 keystore file, .cli_p12, which is created on first use and is reloaded and rewritten
 * whole on each store or delete.
 */
package oracle.essbase.restcli.utils;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.ws.rs.core.Response;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.commands.SessionInfo;
import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.UserOptions;

import org.apache.commons.cli.Option;
import org.apache.commons.io.IOUtils;

/**
 * Utility class.
 *
 */
public class CliUtils {

	private static final String RESOURCE_BASE = "oracle.essbase.restcli.resources.CliMessages";
	/**
	 * Both bundles are looked up once, when the class loads; if the bundle cannot be found,
	 * getBundle throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_BASE,
			Locale.getDefault());
	/**
	 * getMessage reads this English bundle whatever the default locale is, while
	 * getLocalizedMessage reads the default-locale bundle above.
	 */
	private static final ResourceBundle ENG_RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_BASE, Locale.ENGLISH);

	public static String getMessage(String key) {
		return getMessageFromResourceBundle(ENG_RESOURCE_BUNDLE, key, new Object[0]);
	}

	public static String getMessage(String key, Object[] params) {
		return getMessageFromResourceBundle(ENG_RESOURCE_BUNDLE, key, params);
	}

	public static String getLocalizedMessage(String key) {
		return getMessageFromResourceBundle(RESOURCE_BUNDLE, key, new Object[0]);
	}

	public static String getLocalizedMessage(String key, Object[] params) {
		return getMessageFromResourceBundle(RESOURCE_BUNDLE, key, params);
	}

	/**
	 * Any lookup or formatting failure, such as a missing key or a malformed pattern, yields the
	 * key itself, so callers never get null or an exception here. MessageFormat runs only when
	 * parameters are given, so with none the raw pattern comes back exactly as stored, doubled
	 * apostrophes and {0} placeholders included.
	 */
	private static String getMessageFromResourceBundle(ResourceBundle resourceBundle, String key, Object[] params) {
		try {
			String message = resourceBundle.getString(key);
			return (params != null && params.length > 0) ? MessageFormat.format(message, params) : message;
		} catch (Exception e) {
			return key;
		}
	}

	/**
	 * Method to check whether the filename contains wild characters
	 * 
	 * @param fileName FileName (including directory path) to be uploaded
	 * @throws CliException If the filename contains wild characters
	 */
	public static void checkWildCardsInFileName(String fileName) throws CliException {
		// Only the asterisk is rejected; a question mark passes. fileName must be non-null.
		if (fileName.contains("*")) {
			CliException ex = getCliException(0, "EXCEPTION_WILDCARDS_NOT_SUPPORTED");
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		}
	}

	/**
	 * Utility method to get filepath.
	 * 
	 * @param parameters Option values map
	 * @return filepath
	 * @throws CliException 
	 */
	public static String getFilePath(Map<String, String> parameters) throws CliException {
		String localDirectory = parameters.get("localDirectory");
		String fileName = parameters.get("fileName");
		// The wildcard check runs before any File is built. Example: localDirectory "/tmp" and
		// fileName "a.zip" give "/tmp/a.zip"; a missing or blank directory resolves the name
		// against the working directory.
		checkWildCardsInFileName(fileName);
		File file = (localDirectory == null || localDirectory.trim().length() == 0) ? 
				new File(fileName) : new File(localDirectory, fileName);
		return file.getAbsolutePath();
	}

	/**
	 * Utility method to validate the local filename for downloading.
	 * 
	 * @param filePath Local file path
	 * @param force overwrite flag
	 * @return true if the file does not exist on local system or force overwrite flag set, false otherwise.
	 * @throws CliException 
	 */
	public static boolean validateFileForDownload(String filePath, boolean force) throws CliException {
		File file = new File(filePath);
		if (file.exists()) {
			// With force an existing file is accepted and is not touched here.
			if (force) {
				return true;
			} else {
				CliException ex = getCliException(0, 
						"EXCEPTION_FILE_ALREADY_EXISTS", new String[] { file.getAbsolutePath() } );
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}
		} else {
			try {
				// The file does not exist, so it is created and deleted at once to prove the
				// location is writable, and the result is whether the delete succeeded. If
				// createNewFile returns false because the file appeared in the meantime, the
				// method returns false instead of throwing. A missing parent directory surfaces as
				// IOException and becomes a CliException.
				boolean isCreated = file.createNewFile();
				return isCreated ? file.delete() : isCreated;
			} catch (IOException e) {
				CliException ex = getCliException(0,
						"EXCEPTION_FAILED_TO_CREATE_OR_DELETE_FILE", new String[] { file.getAbsolutePath() }, e.getMessage());
				CliLogger.getInstance().logException(ex.getErrorMessage(), e);
				throw ex;
			}
		}
	}

	/**
	 * Utility method to read password from user if available.
	 * 
	 * @return password
	 */
	public static String readPasswordFromUser() {
		// Returns null when the JVM has no console, for example when input or output is
		// redirected, or when the user ends the stream, so callers must handle a null password.
		String password = null;
		Console console = System.console();
		if (console != null) {
			char[] pswd = console.readPassword("Enter Password:");
			if (pswd != null) {
				password = String.valueOf(pswd);
			}
		}
		return password;
	}

	/**
	 * Utility method to update password option value in the parameters map.
	 * 
	 * @param parameters Option values map
	 * @throws CliException
	 */
	public static void updatePasswordInParametersMap(Map<String, String> parameters) throws CliException {
		updatePasswordInParametersMap(parameters, false);
	}

	/**
	 * Utility method to update password option value in the parameters map.
	 * 
	 * @param parameters Option values map
	 * @throws CliException
	 */
	public static void updatePasswordInParametersMap(Map<String, String> parameters, boolean isSetPwdCmd) throws CliException {
		// An explicit password option always wins and is left unchanged. Without a connection name
		// the user is prompted. With one, the keystore entry for that connection and username is
		// tried first, and the prompt is only the fallback for a missing or blank entry. The value
		// stored may still be null when no console is available.
		if (!parameters.containsKey("password")) {
			String connection = parameters.get("connectionName");
			if (connection == null || connection.trim().length() == 0) {
				parameters.put("password", readPasswordFromUser());
			} else {
				String password = CliUtils.getCredentials(connection, parameters.get("username"), isSetPwdCmd);
				if (password == null || password.trim().length() == 0) {
					password = CliUtils.readPasswordFromUser();
				}
				parameters.put("password", password);
			}
		}
	}

	/**
	 * Method to get the command syntax.
	 * 
	 * @param cmd Command
	 * @return Command syntax
	 */
	public static String getCommandSyntax(BaseCommand cmd) {
		// Builds the usage line for help from the command's options in their collection order.
		// Required options appear bare, and each optional one opens a bracket. Example: a group
		// listing x then y, with optional options a and b whose arg names are x and y, gives
		// "esscs cmd [-a <x> [-b <y>]]", so the brackets nest and close together once the group is
		// used up.
		String cmdName = cmd.getName();
		StringBuilder cmdSyntax = new StringBuilder("esscs ").append(cmdName);
		StringBuilder cmdSyntaxWithFlags = new StringBuilder("esscs ").append(cmdName);

		@SuppressWarnings("unchecked")
		Collection<Option> options = cmd.getWithArgNameOptions().getOptions();
		// bracesOpened marks a bracket that must close before the next option. argsGroup holds the
		// members of the current group not yet shown; an empty array means the group's outer
		// bracket is still open.
		boolean bracesOpened = false;
		String[] argsGroup = null;
		for (Option option : options) {
			String opt = option.hasArg() ? 
					("<" + option.getArgName() + ">") : ("-" + option.getOpt());

			// Closing happens at the start of the next iteration, and once more after the loop, so
			// that a finished optional gets its ']' before the separating space.
			if (bracesOpened) {
				cmdSyntax.append("]");
				cmdSyntaxWithFlags.append("]");
				bracesOpened = false;
			}
			if (argsGroup != null && argsGroup.length == 0) {
				cmdSyntax.append("]");
				cmdSyntaxWithFlags.append("]");
				argsGroup = null;
				bracesOpened = false;
			}
			cmdSyntax.append(" ");
			cmdSyntaxWithFlags.append(" ");
			if (!option.isRequired()) {
				cmdSyntax.append("[");
				cmdSyntaxWithFlags.append("[");
				// A group is looked up only when none is being tracked, by matching this option's
				// arg name against the head of each group. With no match, this is a plain optional
				// whose bracket closes after it.
				if (argsGroup == null) {
					argsGroup = getCommandArgsGroup(cmd, option.getArgName(), true);
				}
				if (argsGroup == null) {
					bracesOpened = true;
				} else {
					// One member is dropped per optional option shown. When none remain, both the
					// inner bracket and the group's outer bracket close at the next step.
					if (argsGroup.length > 0) {
						argsGroup = Arrays.copyOfRange(argsGroup, 1, argsGroup.length);
					}
					if (argsGroup.length == 0) {
						bracesOpened = true;
					}
				}
			}
			cmdSyntax.append(opt);
			// In the flagged form an option with an argument reads "-opt <argName>", and a flag
			// without an argument is just "-opt".
			if (option.hasArg()) {
				cmdSyntaxWithFlags.append("-").append(option.getOpt()).append(" ").append(opt);
			} else {
				cmdSyntaxWithFlags.append(opt);
			}
		}

		if (bracesOpened) {
			cmdSyntax.append("]");
			cmdSyntaxWithFlags.append("]");
			bracesOpened = false;
		}
		if (argsGroup != null && argsGroup.length == 0) {
			cmdSyntax.append("]");
			cmdSyntaxWithFlags.append("]");
			bracesOpened = false;
		}

		// Example: a required option a with arg name app and an optional flag v on command list
		// give "esscs list -a <app> [-v]", followed by a blank line and "where".
		return cmdSyntaxWithFlags.toString() + "\n\nwhere";
	}

	/**
	 * Method to get the command args group for the given option.
	 * 
	 * @param cmd Command 
	 * @param option Option
	 * @param compareOptionByName if set to true, only the first option of each command args group is compared with the
	 * 		  specified option, otherwise all the options of each command args group are compared.
	 * @return command args group
	 */
	private static String[] getCommandArgsGroup(BaseCommand cmd, String option, boolean compareOptionByName) {
		// With compareOptionByName true the inner loop stops after the first member, so only a
		// group's head can match; with false any member can match. Matching ignores case, empty
		// groups are skipped, and the first matching group in list order wins. Null means the
		// option belongs to no group.
		List<String[]> argsGroupList = cmd.getArgsGroupList();
		for (String[] argsGroup : argsGroupList) {
			if (argsGroup.length > 0) {
				for (String arg : argsGroup) {
					if (arg.equalsIgnoreCase(option)) {
						return argsGroup;
					} else if (compareOptionByName) {
						break;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Renders name and description rows for help text. Each row starts a new line, indented two
	 * spaces, with the name padded with spaces to 20 columns. Example: ["csv", "Comma separated"]
	 * gives two spaces, "csv", 17 spaces, then the description. A name of 20 or more characters
	 * gets no padding, so the description follows it directly. Every row needs at least two
	 * elements.
	 */
	public static String getValidValuesOfOptionForHelp(String[][] options) {
		StringBuilder optionValues = new StringBuilder();
		int fixedLength = 20;
		for (String[] option : options) {
			int tabLength = option[0].length();
			optionValues.append("\n").append("  ").append(option[0]);
			for (int i = tabLength; i < fixedLength; i++) {
				optionValues.append(" ");
			}
			optionValues.append(option[1]);
		}
		return optionValues.toString();
	}

	/**
	 * Within an args group, an option may be given only if every option listed before it is also
	 * given. Each given parameter that belongs to a group adds that group, so one group can be
	 * checked more than once with the same outcome. Returns true or throws; it never returns
	 * false.
	 */
	public static boolean validateArgsGrpParameters(BaseCommand cmd, Map<String, String> parameters)
			throws CliException {
		
		List<String[]> argsGrpList = new ArrayList<String[]>();
		for (String opt : parameters.keySet()) {
			String[] argsGrp = getCommandArgsGroup(cmd, opt, false);
			if (argsGrp != null) {
				argsGrpList.add(argsGrp);
			}
		}
		for (String[] argsGrp : argsGrpList) {
			// Walks each group from the last member to the first. Example: for group {app, db,
			// file} with db and file set but app missing, file and db set prevParamExists, then
			// app is missing, so the error names app and db. getCommandArgsGroup skips empty
			// groups, so i starts in range.
			int i = argsGrp.length - 1;
			boolean prevParamExists = false;
			do {
				String opt = argsGrp[i];
				boolean paramExists = parameters.containsKey(opt);
				if (prevParamExists && !paramExists) {
					CliException ex = getCliException(0, "EXCEPTION_MISSING_ARGUMENT_WITHIN_GROUP", 
							new String[] { opt, argsGrp[i+1] });
					CliLogger.getInstance().logException(ex.getErrorMessage());
					throw ex;

				}
				prevParamExists = paramExists;
			} while(--i >= 0);
		}
		return true;
	}

	public static boolean isValidFileExtension(String fileName, String fileExtn) throws CliException {
		return isValidFileExtension(fileName, new String[] { fileExtn });
	}

	/**
	 * Returns true or throws; it never returns false. Extensions compare without regard to case.
	 * With several allowed extensions the error names the found extension and the full list; with
	 * one it names the file and that single extension. The array must hold at least one entry.
	 */
	public static boolean isValidFileExtension(String fileName, String[] fileExtnsAllowed) throws CliException {
		String fExtn = getFileExtension(fileName);
		for (String fileExtn : fileExtnsAllowed) {
			if (fileExtn.equalsIgnoreCase(fExtn)) {
				return true;
			}
		}
		if (fileExtnsAllowed.length > 1) {
			CliException ex = getCliException(0, "EXCEPTION_FILE_EXTENSION_NOT_SUPPORTED", 
					new String[] { fExtn, Arrays.toString(fileExtnsAllowed) });
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		} else {
			CliException ex = getCliException(0, "EXCEPTION_INVALID_FILE_EXTENSION", 
					new String[] { fileName, fileExtnsAllowed[0] });
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		}
	}

	/**
	 * Returns the text after the last dot, lower-cased: "Data.CSV" gives "csv" and "a.tar.gz"
	 * gives "gz". A name that starts with a dot, such as ".profile", gets its own error. A name
	 * with no dot, or one ending in a dot ("data", "data."), falls through to the not-specified
	 * error.
	 */
	public static String getFileExtension(String fileName) throws CliException {
		String fExtn = null;
		try {
			int index = fileName.lastIndexOf(".");
			if (index > 0) {
				fExtn = fileName.substring(index + 1).toLowerCase();
			}
			if (index == 0) {
				CliException ex = getCliException(0, "EXCEPTION_FILE_NAME_STARTS_WITH_DOT", 
						new String[] { fileName });
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}
		} catch (Exception e) {
			// Only a CliException is rethrown. Any other exception, such as one from a null name,
			// leaves fExtn null, so the not-specified error follows.
			if (e instanceof CliException) {
				throw (CliException)e;
			}
		}
		if (fExtn == null || fExtn.trim().length() == 0) {
			CliException ex = getCliException(0, "EXCEPTION_FILE_EXTENSION_NOT_SPECIFIED", 
					new String[] { fileName });
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		}
		return fExtn;
	}

	/**
	 * Utility method to check whether or not the options are set with non-empty values.
	 * 
	 * @param parameters Option values map
	 * @throws CliException
	 */
	public static void validateEmptyParameterValues(Map<String, String> parameters) throws CliException {
		// Whitespace-only values count as empty, and the first offending entry in the map's
		// iteration order is the one reported. Values must be non-null.
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (entry.getValue().trim().length() == 0) {
				String opt = entry.getKey();
				CliException ex = getCliException(0, 
						"EXCEPTION_EMPTY_VALUE_FOR_OPTION", new String[] { opt });
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}
		}
	}

	/**
	 * Utility method to validate the essbase url.
	 * 
	 * @param url The value set against the option essbaseurl
	 * @throws CliException
	 */
	public static void validateEssbaseURL(String url) throws CliException {
		try {
			URL essbaseURL = new URL(url);
			String protocol = essbaseURL.getProtocol();
			String path = essbaseURL.getPath();
			boolean isValidProtocol = false;

			for (String supportedProtocol : CliConstants.ESSCS_SUPPORTED_PROTOCOLS) {
				if (supportedProtocol.equalsIgnoreCase(protocol)) {
					isValidProtocol = true;
					break;
				}
			}

			if (!isValidProtocol || !"/essbase".equals(path)) {
				CliException ex = getCliException(0, 
						"EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[] { "essbaseurl" } , CliConstants.OPT_URL_DESC);
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}
		} catch (MalformedURLException e) {
			CliException ex = getCliException(0, 
					"EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[] { "essbaseurl" } , CliConstants.OPT_URL_DESC);
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	/**
	 * Utility method that validates the file name length. For a new or replace file
	 * (for upload and download command), the filename should not be more that 30
	 * characters (without extension) and extension should not be more than three
	 * characters.
	 * 
	 * @param fileName
	 * @throws CliException
	 */
	public static void validateFileNameLength(String fileName) throws CliException {
		 // The whole name is measured, dot and extension included: a 30-character base, a dot and
		 // a three-letter extension total 34 and pass, while 35 characters fail.
		 if (fileName.length() > 34) {
			CliException ex = getCliException(0, "EXCEPTION_FILE_NAME_IS_TOO_LONG", 
					new String[] { fileName, String.valueOf(CliConstants.MAX_FILE_NAME_LENGTH) });
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		}
	}

	/**
	 * Utility method to get the context path (path in file browser) that is used both in files list and files get commands.
	 * 
	 * @param parameters Option values map
	 * @return The context path of the file in files manager
	 */
	public static String getFilesContextPathFromParametersMap(Map<String, String> parameters) {
		// Examples: application Sample with database Basic gives
		// "files/applications/Sample/Basic", and application alone gives
		// "files/applications/Sample". The application branch is skipped when maxl is set, so
		// connectedUserName u1 then gives "files/users/u1". With neither key, the result is the
		// fixed text "user directory" rather than a path.
		StringBuilder filesContextPath = new StringBuilder("files");
		filesContextPath.append("/");
		if (parameters.containsKey("application") && !parameters.containsKey("maxl")) {
			filesContextPath.append("applications").append("/");
			filesContextPath.append(parameters.get("application"));

			if (parameters.containsKey("database")) {
				filesContextPath.append("/")
				.append(parameters.get("database"));
			}
		} else if (parameters.containsKey("connectedUserName")) {
			filesContextPath.append("users").append("/")
			.append(parameters.get("connectedUserName"));
		} else {
			filesContextPath.setLength(0);
			filesContextPath.append("user directory");
		}
		return filesContextPath.toString();
	}

	/**
	 * Returns the first value for the property, or an empty string when the key is absent or its
	 * list is empty; any later values are ignored.
	 */
	public static String getPropertyValueFromMap(Map<String, List<String>> map, String property) {
		if (map.containsKey(property)) {
			List<String> values = map.get(property);
			if (values.size() > 0) {
				return values.get(0);
			}
		}
		return "";
	}

	/**
	 * Strips server wrapping to leave the readable part, in this order: everything up to the first
	 * ": " after the last "Essbase Error", then everything up to the first "Exception: ", then
	 * everything up to "(code): ". Example with code 1051032: "Essbase Error(1051032): Application
	 * Sample does not exist" becomes "Application Sample does not exist". A blank message gives an
	 * empty string.
	 */
	public static String getActualErrorMessage(String errorCode, String errMsg) {
		if (errMsg.trim().length() != 0) {
			int index = errMsg.lastIndexOf("Essbase Error");
			if (index > -1) {
				int lastIndex = errMsg.indexOf(": ", index);
				if (lastIndex > -1) {
					errMsg = errMsg.substring(lastIndex + 2);
				}
			}
			index = errMsg.indexOf("Exception" + ": ");
			if (index > -1) {
				errMsg = errMsg.substring(index + "Exception".length() + 2);
			}
			index = errMsg.indexOf("(" + errorCode + "): ");
			if (index > -1) {
				// The 4 skips the two parentheses and the ": " that surround the code.
				errMsg = errMsg.substring(index + errorCode.length()+4);
			}
			// Remove MAXL stack trace.
			if (errorCode.equals("1030011")) {
				// For code 1030011, everything after the last ')' is cut as well.
				index = errMsg.lastIndexOf(')');
				if (index > -1) {
					errMsg = errMsg.substring(0, index+1);
				}
			}
			return errMsg;
		}
		return "";
	}

	public static CliException getCliException(String message) {
		return getCliException(0, "", new String[] {}, message);
	}

	public static CliException getCliException(int errorType, String message) {
		return getCliException(errorType, message, new String[] {}, "");
	}

	public static CliException getCliException(int errorType, String message, String actualMessage) {
		return getCliException(errorType, message, new String[] {}, actualMessage);
	}

	public static CliException getCliException(int errorType, String message, String[] params) {
		return getCliException(errorType, message, params, "");
	}

	/**
	 * The detailed message is set only when it is non-blank, so the empty actualMessage passed by
	 * the shorter overloads leaves it unset. Callers pass resource keys as message; the
	 * single-string overload passes an empty message and carries its text only as the detail.
	 */
	public static CliException getCliException(int errorType, String message, String[] params, String actualMessage) {
		CliException ex = new CliException(errorType, message, params);
		if (actualMessage != null && actualMessage.trim().length() != 0) {
			ex.setDetailedMessage(actualMessage);
		}
		return ex;
	}

	public static void printLocalizedMessage(String key) {
		printLocalizedMessage(key, new String[]{});
	}

	public static void printLocalizedMessage(String key, Object[] params) {
		// Uses the default locale; an unknown key prints the key itself.
		String message = getLocalizedMessage(key, params);
		System.out.println(message);
	}

	/**
	 * Adds (or updates) or removes the user options of the current CLI instance in the user info file.
	 * @throws CliException 
	 */
	public static void addOrDeleteUserOptions(UserOptions userOptions, boolean addOrUpdate) throws CliException {
		FileOutputStream fos;
		try {
			// The file is created with owner-only permissions before reading, so the write below
			// has a target; a missing or empty file reads as null, and a fresh map is started. The
			// map must be read before the FileOutputStream is opened, because opening it truncates
			// the file and every other instance's options would be lost.
			File essCliFile = CliUtils.getEssCliFile(".cli", true);
			Map<String, UserOptions> userOptionsMap = CliUtils.getUserOptionsMap();
			String essCliInstanceId = CliUtils.getEssCliInstanceId();
			if (userOptionsMap == null) {
				userOptionsMap = new HashMap<String, UserOptions>();
			}
			if (addOrUpdate) {
				userOptionsMap.put(essCliInstanceId, userOptions);
			} else {
				userOptionsMap.remove(essCliInstanceId);
			}
			ObjectOutputStream oos = null;
			// When encryption is on, the map is sealed with the cipher and the sealed object is
			// also written through a CipherOutputStream built on the same cipher;
			// getUserOptionsMap undoes both layers in reverse. If no cipher can be built or
			// sealing fails, the plain map is written instead.
			boolean skipEncryption = CliConstants.SKIP_ENCRYPTION_FOR_USER_INFO_SERIALIZATION.equalsIgnoreCase("TRUE");
			fos = new FileOutputStream(essCliFile);
			OutputStream os = null;
			Object userOptionsObj = null;
			if (skipEncryption) {
				os = fos;
				userOptionsObj = userOptionsMap;
			} else {
				Cipher cipher = getCipherForUserInfoSerialization(true);
				if (cipher != null) {
					os = new CipherOutputStream(fos, cipher);
					try {
						userOptionsObj = new SealedObject((Serializable) userOptionsMap, cipher);
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					}
				}
				if (userOptionsObj == null) {
					os = fos;
					userOptionsObj = userOptionsMap;
				}
			}
			oos = new ObjectOutputStream(os);
			oos.writeObject(userOptionsObj);
			// Closing the object stream also closes the cipher stream beneath it, which writes the
			// final padded block. Without this close the file would be cut short and could not be
			// read back.
			IOUtils.closeQuietly(oos);
			IOUtils.closeQuietly(fos);
		} catch (IOException e) {
			String dataLocation = CliUtils.getEssCliStorageLocation() + File.separator + ".cli";
			CliException ex = getCliException(0, 
					"EXCEPTION_FAILED_PERSIST_USER_INFO", new String[] {dataLocation});
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	public static Map<String, UserOptions> getUserOptionsMap() throws CliException {
		File essCliFile = CliUtils.getEssCliFile(".cli");
		// Reads what addOrDeleteUserOptions writes; a missing or empty file gives null. Unless
		// encryption is skipped, the stream is decrypted and then, if the object is sealed and a
		// cipher exists, unsealed. A file that is not a valid object stream is treated like no
		// data and gives null, as does any object that ends up not being a Map, such as one that
		// failed to unseal.
		if (essCliFile.exists() && essCliFile.length() != 0) {
			try {
				boolean skipEncryption = CliConstants.SKIP_ENCRYPTION_FOR_USER_INFO_SERIALIZATION.equalsIgnoreCase("TRUE");
				FileInputStream fis = new FileInputStream(essCliFile);
				InputStream is = null;
				Cipher cipher = null;
				if (skipEncryption) {
					is = fis;
				} else {
					cipher = getCipherForUserInfoSerialization(false);
					is = new CipherInputStream(fis, cipher);
				}
				ObjectInputStream ois = new ObjectInputStream(is);
				Object userOptionsObj = ois.readObject();
				if (!skipEncryption && userOptionsObj instanceof SealedObject && cipher != null) {
					try {
						userOptionsObj = ((SealedObject)userOptionsObj).getObject(cipher);
					} catch (IllegalBlockSizeException | BadPaddingException e) {
						e.printStackTrace();
					}
				}
				@SuppressWarnings("unchecked")
				Map<String, UserOptions> userOptionsMap = (userOptionsObj instanceof Map) ? (Map<String, UserOptions>)userOptionsObj : null;
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(fis);
				return userOptionsMap;
			} catch(StreamCorruptedException sce) {
				return null;
			} catch (IOException e) {
				String dataLocation = CliUtils.getEssCliStorageLocation() + File.separator + ".cli";
				CliException ex = getCliException(0, 
						"EXCEPTION_FAILED_TO_READ_USER_INFO", new String[] {dataLocation}, e.getMessage());
				CliLogger.getInstance().logException(ex.getErrorMessage(), e);
				throw ex;
			} catch (ClassNotFoundException e) {
				CliException ex = getCliException(0, 
						"EXCEPTION_USEROPTIONS_CLASS_NOT_FOUND", e.getMessage());
				CliLogger.getInstance().logException(ex.getErrorMessage(), e);
				throw ex;
			}
		}
		return null;
	}

	public static String getEssCliInstanceId() throws CliException {
		// Reads the ESSCLI_ID system property, defaulting to "1". A value without a comma, or with
		// four or fewer non-blank comma-separated tokens, is returned as is, commas included. With
		// more tokens, lastIndex is the count minus four, and tokens from lastIndex down to 0 are
		// tried against the stored options map.
		String esscliID = System.getProperty("ESSCLI_ID", "1");
		if (esscliID.contains(",")) {
			StringTokenizer st = new StringTokenizer(esscliID, ",");
			List<String> esscliIds = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				String tokenStr = st.nextToken().trim();
				if (tokenStr.length() > 0) {
					esscliIds.add(tokenStr);
				}
			}
			int idLength = esscliIds.size();
			int lastIndex = idLength - 4;

			// Example: "a,b,c,d,e,f" has six tokens, so lastIndex is 2; c, b and a are tried in
			// turn, and the first one with stored options is returned, else c.
			if (lastIndex > 0) {
				Map<String, UserOptions> userOptionsMap = CliUtils.getUserOptionsMap();
				if (userOptionsMap != null) {
					for (int i = lastIndex; i >= 0; i--) {
						String id = esscliIds.get(i);
						if (userOptionsMap.containsKey(id)) {
							return id;
						}
					}
				}
				return esscliIds.get(lastIndex);
			}
		}
		return esscliID;
	}

	/**
	 * Each call starts one more such thread, and none is returned to the caller.
	 */
	public static void keepSessionActiveInBackground() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop runs a SessionInfo command once a minute, failed or not. Interrupts and
				// command failures are only logged, and the loop goes on. The thread is not marked
				// daemon, so it inherits the daemon status of the thread that starts it.
				while (true) {
					try {
						CommandManager.getInstance().parseCommand(new SessionInfo(), new String[] {});
					} catch (CliException e) {
						CliLogger.getInstance().logException("Exception while getting session info", e);
					}
					try {
						TimeUnit.MINUTES.sleep(1L);
					} catch (InterruptedException e) {
						CliLogger.getInstance().logException("Exception while waiting", e);
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Turns an HTTP error response into text. Statuses with a mapped key give the localized
	 * message for that key; all others fall back to the entity's title, then its first h1, then
	 * its first h2, and finally the raw entity.
	 */
	public static String getErrorMessageFromHtmlResponse(Response response, String entity) {
		Response.Status status = Response.Status.fromStatusCode(response.getStatus());
		// A status that the enum lacks has no key either.
		String key = null;

		if (status != null) switch(status) {

		case BAD_REQUEST: 							key = "EXCEPTION_REPONSE_STATUS_BAD_REQUEST";
		break;

		case FORBIDDEN: 							key = "EXCEPTION_REPONSE_STATUS_FORBIDDEN";
			break;

		case NOT_FOUND: 							key = "EXCEPTION_REPONSE_STATUS_NOT_FOUND";
			break;

		case METHOD_NOT_ALLOWED: 		            key = "EXCEPTION_REPONSE_STATUS_METHOD_NOT_ALLOWED";
			break;

		case NOT_ACCEPTABLE: 			            key = "EXCEPTION_REPONSE_STATUS_NOT_ACCEPTABLE";
			break;

		case PROXY_AUTHENTICATION_REQUIRED: 	    key = "EXCEPTION_REPONSE_STATUS_PROXY_AUTHENTICATION_REQUIRED";
			break;

		case REQUEST_TIMEOUT: 			            key = "EXCEPTION_REPONSE_STATUS_REQUEST_TIMEOUT";
			break;

		case CONFLICT: 				                key = "EXCEPTION_REPONSE_STATUS_CONFLICT";
			break;

		case LENGTH_REQUIRED: 			            key = "EXCEPTION_REPONSE_STATUS_LENGTH_REQUIRED";
			break;

		case PRECONDITION_FAILED: 		            key = "EXCEPTION_REPONSE_STATUS_PRECONDITION_FAILED";
			break;

		case REQUEST_ENTITY_TOO_LARGE: 	            key = "EXCEPTION_REPONSE_STATUS_REQUEST_ENTITY_TOO_LARGE";
			break;

		case REQUEST_URI_TOO_LONG: 		            key = "EXCEPTION_REPONSE_STATUS_REQUEST_URI_TOO_LONG";
			break;

		case UNSUPPORTED_MEDIA_TYPE: 	            key = "EXCEPTION_REPONSE_STATUS_UNSUPPORTED_MEDIA_TYPE";
			break;

		case REQUESTED_RANGE_NOT_SATISFIABLE:		key = "EXCEPTION_REPONSE_STATUS_REQUESTED_RANGE_NOT_SATISFIABLE";
			break;

		case EXPECTATION_FAILED: 		            key = "EXCEPTION_REPONSE_STATUS_EXPECTATION_FAILED";
			break;

		case INTERNAL_SERVER_ERROR: 	            key = "EXCEPTION_REPONSE_STATUS_INTERNAL_SERVER_ERROR";
			break;

		case NOT_IMPLEMENTED: 			            key = "EXCEPTION_REPONSE_STATUS_NOT_IMPLEMENTED";
			break;

		case BAD_GATEWAY: 				            key = "EXCEPTION_REPONSE_STATUS_BAD_GATEWAY";
			break;

		case SERVICE_UNAVAILABLE: 	                key = "EXCEPTION_REPONSE_STATUS_SERVICE_UNAVAILABLE";
			break;

		case GATEWAY_TIMEOUT: 			            key = "EXCEPTION_REPONSE_STATUS_GATEWAY_TIMEOUT";
			break;

		case HTTP_VERSION_NOT_SUPPORTED:	        key = "EXCEPTION_REPONSE_STATUS_HTTP_VERSION_NOT_SUPPORTED";
			break;

		// Statuses without a case here, success and redirect codes included, fall back to the
		// entity's HTML.
		default:                                    key = null;

		}

		// Tags are tried only when no key matched; with a key the localized text is used even if
		// the entity has a title.
		String message = key != null ? getLocalizedMessage(key) : getResponseHtmlTagContent(entity, "<title>", "</title>");
		if (key == null && message == null) {
			message = getResponseHtmlTagContent(entity, "<h1>", "</h1>");
			if (message == null) {
				message = getResponseHtmlTagContent(entity, "<h2>", "</h2>");
				if (message == null) {
					message = entity;
				}
			}
		}
		return message;
	}

	/**
	 * Searches without regard to case but cuts from the original text, so the content keeps its
	 * case: "<HTML><TITLE>Oops</TITLE>" gives "Oops". The start tag must not sit at index 0, the
	 * first end tag anywhere is used, and the content must be non-empty; otherwise the result is
	 * null.
	 */
	private static String getResponseHtmlTagContent(String tagContent, String startTag, String endTag) {
		String str = tagContent.toLowerCase();
		int startIndex = str.indexOf(startTag.toLowerCase());
		if (startIndex > 0) {
			int contentStartIndex = startIndex + startTag.length();
			int endIndex = str.indexOf(endTag.toLowerCase());
			if (endIndex > contentStartIndex) {
				return tagContent.substring(contentStartIndex, endIndex);
			}
		}
		return null;
	}

	/**
	 * Builds an AES cipher with the provider's default mode and padding for the given direction.
	 * The key is the first 16 bytes of the store-key constant encoded in the platform charset, so
	 * the constant must encode to at least 16 bytes, and the same bytes must come out on every run
	 * for older files to decrypt. Returns null when the algorithm, padding or key is rejected.
	 */
	public static Cipher getCipherForUserInfoSerialization(boolean forEncryption) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			int mode = forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			byte[] secKey = new String(CliConstants.PASSWORD_STORE_KEY).getBytes();
			cipher.init(mode, new SecretKeySpec(secKey, 0, 16, "AES"));
			return cipher;
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getEssCliStorageLocation() throws CliException {
		// user.home wins; the temp directory and then the working directory are used only when
		// that property is absent. The .esscs folder is created once and given owner-only
		// permissions, and an existing folder is returned as is.
		String homeDir = System.getProperty("user.home", System.getProperty("java.io.tmpdir", "."));
		File essCliDir = new File(homeDir, ".esscs");
		if (!essCliDir.exists()) {
			try {
				essCliDir.mkdir();
				setPermissionForCliFiles(essCliDir); // CLI files must be created with 600 permission, and 700 for folder.
			} catch(SecurityException se) {
				CliException ex = getCliException(0, 
						"EXCEPTION_FAILED_CREATE_CLI_STORAGE_DIR", new String[] {essCliDir.getAbsolutePath()}, se.getMessage());
				CliLogger.getInstance().logException(ex.getErrorMessage(), se);
				throw ex;
			}
		}
		return essCliDir.getAbsolutePath();
	}

	public static File getEssCliFile(String fileName) throws CliException {
		return CliUtils.getEssCliFile(fileName, false);
	}

	/**
	 * With createFile true the file is created if absent (createNewFile leaves an existing one
	 * alone), and its permissions are reset to owner read and write on every call. Without it only
	 * a File is returned, which may not exist on disk.
	 */
	public static File getEssCliFile(String fileName, boolean createFile) throws CliException {
		String dirLocation = getEssCliStorageLocation();
		File file = new File(dirLocation, fileName);
		if (createFile) {
			try {
				file.createNewFile();
				setPermissionForCliFiles(file); // CLI files must be created with 600 permission, and 700 for folder.
			} catch (IOException e) {
				String dataLocation = dirLocation + File.separator + ".cli";
				CliException ex = getCliException(0, 
						"EXCEPTION_FAILED_PERSIST_USER_INFO", new String[] {dataLocation});
				CliLogger.getInstance().logException(ex.getErrorMessage(), e);
				throw ex;
			}
		}
		return file;
	}

	/**
	 * Directories get owner read, write and execute (700), and files get owner read and write
	 * (600). On file systems without POSIX attributes, such as Windows, the owner-only flags of
	 * java.io.File are set instead. An IOException is only printed.
	 */
	private static void setPermissionForCliFiles(File file) {
		Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
		if (file.isDirectory()) {
			perms.add(PosixFilePermission.OWNER_EXECUTE);
		}
		perms.add(PosixFilePermission.OWNER_READ);
		perms.add(PosixFilePermission.OWNER_WRITE); //add owners write permission
		try {
			Files.setPosixFilePermissions(file.toPath(), perms);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException uoe) {
			if (file.isDirectory()) {
				file.setExecutable(true, true); //owner only.
			}
			file.setReadable(true, true); //owner only.
			file.setWritable(true, true); //owner only.
		}
	}

	public static void setCredentials(String alias, String userName, String password) throws CliException {
		CliUtils.setCredentials(alias, userName, password, false);
	}

	/**
	 * Entry aliases are built from the alias, then "_" and the user name if one is given, then
	 * "_FromSetPassword" for the set-password command, so the two kinds of entry never overwrite
	 * each other. Example: alias conn1 with user admin gives conn1_admin, or
	 * conn1_admin_FromSetPassword.
	 */
	public static void setCredentials(String alias, String userName, String password, boolean isSetPwdCmd) throws CliException {
		storeCredentials(alias, userName, password, isSetPwdCmd);
	}

	public static String getCredentials(String alias, String userName) throws CliException {
		return getCredentials(alias, userName, false);
	}

	public static String getCredentials(String alias, String userName, boolean isSetPwdCmd) throws CliException {
		return readCredentials(alias, userName, isSetPwdCmd);
	}

	public static void deleteCredentials(String alias, String userName) throws CliException {
		deleteCredentials(alias, userName, false);
	}

	public static void deleteCredentials(String alias, String userName, boolean isSetPwdCmd) throws CliException {
		File essCliFile = getKeyStoreFile();
		KeyStore keyStore = getKeyStore();
		try {
			// The user name is always joined here, so callers must pass the same user name that
			// was used when storing.
			String keyAlias = alias+"_"+userName;
			if (isSetPwdCmd) {
				keyAlias += "_FromSetPassword";
			}
			// The removal exists only in memory until store rewrites the whole file below.
			keyStore.deleteEntry(keyAlias);
			keyStore.store(new FileOutputStream(essCliFile), CliConstants.PASSWORD_STORE_KEY);
			if (isSetPwdCmd) {
				printLocalizedMessage("USER_CREDENTIALS_DELETED");
			}
		} catch (Exception e) {
			CliException ex = getCliException(0, 
					"EXCEPTION_FAILED_TO_DELETE_KEY_STORE_ENTRY", e.getMessage());
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	private static void storeCredentials(String alias, String userName, String password, boolean isSetPwdCmd) throws CliException {
		File essCliFile = getKeyStoreFile();
		KeyStore keyStore = getKeyStore();
		try {
			// The password is held as a PBE secret key so the keystore can store it, and
			// readCredentials recovers it from the key spec. A null password throws here and
			// surfaces as the add-entry error.
			SecretKey secretKey = SecretKeyFactory.getInstance("PBE").generateSecret(new PBEKeySpec(password.toCharArray()));
			String keyAlias = alias;
			if (userName != null) {
				keyAlias += "_"+userName;
			}
			if (isSetPwdCmd) {
				keyAlias += "_FromSetPassword";
			}
			// Each entry is protected by the same constant as the store itself, and setKeyEntry
			// replaces any existing entry under that alias.
			keyStore.setKeyEntry(keyAlias, secretKey, CliConstants.PASSWORD_STORE_KEY, null);
			keyStore.store(new FileOutputStream(essCliFile), CliConstants.PASSWORD_STORE_KEY);
			if (isSetPwdCmd) {
				printLocalizedMessage("USER_CREDENTIALS_STORED");
			}
		} catch (Exception e) {
			CliException ex = getCliException(0,
					"EXCEPTION_FAILED_TO_ADD_KEY_STORE_ENTRY", e.getMessage());
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}

	}

	private static String readCredentials(String alias, String userName, boolean isSetPwdCmd) throws CliException {
		KeyStore keyStore = getKeyStore();

		try {
			String keyAlias = alias;
			if (userName != null) {
				keyAlias += "_"+userName;
			}
			if (isSetPwdCmd) {
				keyAlias += "_FromSetPassword";
			}
			// A missing alias gives null, which callers treat as nothing stored. An entry of
			// another type fails the cast and is reported as a read error.
			KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyAlias, new KeyStore.PasswordProtection(CliConstants.PASSWORD_STORE_KEY));
			if (skEntry == null) {
				return null;
			}
			// The PBEKeySpec hands back the original characters, turning the stored key into the
			// password again.
			PBEKeySpec keySpec = (PBEKeySpec) SecretKeyFactory.getInstance("PBE").getKeySpec(skEntry.getSecretKey(), PBEKeySpec.class);
			return new String(keySpec.getPassword());
		} catch (Exception e) {
			CliException ex = getCliException(0, 
					"EXCEPTION_FAILED_TO_READ_KEY_STORE_ENTRY", e.getMessage());
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	private static void createKeyStore(File keyStoreFile) throws CliException {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// load(null, null) makes an empty store, which is written at once so that later loads
			// find a valid PKCS12 file.
			keyStore.load(null, null);
			keyStore.store(new FileOutputStream(keyStoreFile), CliConstants.PASSWORD_STORE_KEY);
		} catch (Exception e) {
			CliException ex = getCliException(0, "EXCEPTION_FAILED_TO_CREATE_KEY_STORE", e.getMessage());
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	private static KeyStore getKeyStore() throws CliException {
		// Every call loads a fresh copy from disk, so each store or delete works on the current
		// file and writes it back whole. A wrong store password or a damaged file becomes a load
		// error.
		File essCliKeyStoreFile = getKeyStoreFile();
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new FileInputStream(essCliKeyStoreFile), CliConstants.PASSWORD_STORE_KEY);
			return keyStore;
		} catch (Exception e) {
			CliException ex = getCliException(0, "EXCEPTION_FAILED_TO_LOAD_KEY_STORE", e.getMessage());
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	private static File getKeyStoreFile() throws CliException {
		// The keystore file is created on first use, so lookups work before anything has been
		// stored.
		File essKeyStoreFile = getEssCliFile(".cli_p12");
		if (!essKeyStoreFile.exists()) {
			createKeyStore(essKeyStoreFile);
		}
		return essKeyStoreFile;
	}

	public static void main(String[] args) {
		// Reads the entry for alias Comp3 and user sampleUser and prints the password; on failure
		// it prints the stack trace and then null.
		String alias = "Comp3";
		String userName = "sampleUser";

		System.out.println("Getting credentials...");
		String password = null;
		try {
			password = getCredentials(alias, userName);
		} catch (CliException e) {
			e.printStackTrace();
		}
		System.out.println("Password is " + password);
	}


	/**
	 * Method that extracts specified file from zip file and copies it to the specified destination path. A new file system is
	 * created that maps to specified zip file, using that a path object is constructed for the file located in zip file, then it
	 * copies that file to the destination path, deletes it from the zip file and finally the created file system object is closed.
	 * 
	 * @param zipFileName zip file name
	 * @param fileName file name
	 * @param destPath destination path where file from zip file is extracted and created under.
	 * @return true if file extracted and created in destPath
	 * @throws CliException if the file could not be extracted
	 */
	public static boolean extractFileInZip(String zipFileName, String fileName, String destPath) throws CliException {
		// Opening the zip as a file system lets the entry be copied out and then removed from the
		// archive; the removal is written into the zip when the file system closes at the end of
		// the try. Files.copy without options fails if destPath already exists, and every failure
		// becomes the same extraction error. Returns true or throws.
		Path zipFilePath = Paths.get(zipFileName);
		try (FileSystem zipfs = FileSystems.newFileSystem(zipFilePath, null)) {
			Path filePath = zipfs.getPath(fileName);
			Files.copy(filePath, Paths.get(destPath));
			Files.delete(filePath);
			return true;
		} catch (Exception e) {
			CliException ex = getCliException(0, "ERR_MSG_FAILED_TO_EXTRACT_FILE_FROM_ZIP",
							new String[] {fileName, zipFileName});
			CliLogger.getInstance().logException(ex.getErrorMessage(), e);
			throw ex;
		}
	}

	/**
	 * Method to extract the generated list of artifacts from zip file if the generateartifactlist command option is set to true
	 * and prints the debug statement.
	 * 
	 * @param options options specified by user
	 * @throws CliException
	 */
	public static void checkIfGenerateArtifactList(Map<String,String> options) throws CliException {
		// Runs only when zipFileName is present and generateartifactlist parses as true, with
		// "true" matched without regard to case; any other value does nothing.
		if (options.containsKey("zipFileName") && options.containsKey("generateartifactlist") 
				&& Boolean.parseBoolean(options.get("generateartifactlist"))) {
			// zipFileName is put under fileName only to reuse getFilePath and its directory
			// handling, then removed, so the map ends without a fileName key even if it had one
			// before.
			options.put("fileName", options.get("zipFileName"));
			String fullPathOfDownloadedFile = getFilePath(options);
			options.remove("fileName");

			String fileNameWithExt = new File(fullPathOfDownloadedFile).getName();
			// The list name is the file name up to its first dot plus .txt: "Sample.zip" gives
			// "Sample.txt" and "my.app.zip" gives "my.txt". The list is placed beside the
			// downloaded zip.
			String extractFileName = fileNameWithExt.substring(0, fileNameWithExt.indexOf(".")) + ".txt";

			File extractedFile = (new File(new File(fullPathOfDownloadedFile).getParent(), extractFileName));

			// An older list is deleted first, because the copy in extractFileInZip will not
			// overwrite an existing file.
			if (extractedFile.exists()) {
				extractedFile.delete();
				printLocalizedMessage("DELETE_GENERATE_ARTIFACT_LIST", new String[] {extractedFile.getAbsolutePath()});
			}
			boolean isFileExtractedAndCreated = extractFileInZip(fullPathOfDownloadedFile, extractFileName, extractedFile.getAbsolutePath());
			if (isFileExtractedAndCreated) {
				printLocalizedMessage("COMPLETE_GENERATE_ARTIFACT_LIST", new String[] {options.get("application"), extractedFile.getAbsolutePath()});
			}
		}
	}
}
