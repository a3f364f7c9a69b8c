/*
 * Entry point of the Essbase command line client. main sets a few JVM properties, switches the ODL
 * logger off, copies proxy settings from the environment into the standard Java proxy properties,
 * and then runs one command built from the program arguments. Commands go through the
 * CommandManager singleton: by name with parseCommand for program arguments, or as a whole line
 * with parseInputLine in the interactive loop. Arguments are logged before parsing, with password
 * values masked for the commands that take one.
 */
package oracle.essbase.restcli;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.logging.Level;

import oracle.core.ojdl.logging.ODLLogger;
import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliLogger;

/**
 * EssShell is a main class for Essbase command line interface.
 */
public class EssShell {

	/**
	 * Prompts repeatedly until a line equal to "exit" (any case) is entered or the input ends.
	 * Blank or whitespace-only lines just show the prompt again; any other line is run as a
	 * command, and its error, if any, is printed before the next prompt.
	 */
	public void readFromCommandLine() {
		
		Scanner scanner = new Scanner(System.in);
		String userInput = "";
		do {
			System.out.println();
			System.out.print("EssCli-> ");
			if (!scanner.hasNextLine()) {
				break;
			}
			userInput = scanner.nextLine().trim();
			if (userInput.isEmpty()) {
				continue;
			}
			
			if (userInput.equalsIgnoreCase("exit")) {
				break;
			}
			try {
				CommandManager.getInstance().parseInputLine(userInput);
			} catch (CliException e) {
				printCliException(e);
			}
		}while (true);
		scanner.close();
	}
	
	/**
	 * Logs the arguments first, then hands them to CommandManager and ends the process: status 0
	 * after a normal return, or 1 after a CliException, which is printed first.
	 */
	public void parseInputArgs(String[] args) {
		
		logUserInput(args);
		
		int numOfArgs = args.length;
		// No arguments runs help; otherwise the first argument is the command name and the rest
		// are its arguments, e.g. [calc, -application, Sample] gives calc with [-application,
		// Sample], and a single argument gives an empty array.
		String cmdName = numOfArgs > 0 ? args[0] : "help";
		String[] cmdInputArgs = (numOfArgs > 1) ? Arrays.copyOfRange(args, 1, numOfArgs) : new String[]{};
		try {
			CommandManager.getInstance().parseCommand(cmdName, cmdInputArgs);	
			System.out.println();
			System.exit(0);
		} catch (CliException e) {
			printCliException(e);
			System.exit(1);
		}
	}

	private void printCliException(CliException e) {
		System.out.println();
		System.out.println(e.getLocalizedErrorMessage());
		String detailedErrorMsg = e.getDetailedMessage();
		if(detailedErrorMsg != null) {
			System.out.println(detailedErrorMsg);
		}
		System.out.println();
	}
	
	private void logUserInput(String[] args) {
		// mask password in user input before logging
		int numOfArgs = args.length;
		String cmdName = numOfArgs > 0 ? args[0] : "help";
		String[] logCmdArgs = args;
		
		// Only these four commands, compared ignoring case, are masked; for any other command the
		// original array is logged as is. The value after -p or -password (any case) is replaced,
		// e.g. [login, -user, admin, -p, pw1] is logged as [login, -user, admin, -p, *********].
		if (cmdName.equalsIgnoreCase("login") || cmdName.equalsIgnoreCase("dimbuild")
				|| cmdName.equalsIgnoreCase("dataload") || cmdName.equalsIgnoreCase("createLocalConnection")) {
			// initialize array with number of arguments provided by user
			logCmdArgs = new String[numOfArgs];
			
			final String MASK_PWD_SHORT = "-p";
			final String MASK_PWD_LONG = "-password";
			boolean maskPassword = false;
			
			for (int i = 0; i < numOfArgs; i++) {
				String currArg = args[i];
				if (maskPassword) {
					// if this is the argument value to password option, mask the value
					currArg = "*********";
					// The flag is cleared at once, so only the single argument after -p is masked;
					// a masked value is already the mask text, so it can't start masking of the
					// next argument.
					maskPassword = false;
				}
				
				if (currArg.equalsIgnoreCase(MASK_PWD_SHORT) || currArg.equalsIgnoreCase(MASK_PWD_LONG)) {
					maskPassword = true;
				}
				logCmdArgs[i] = currArg;
			}
		}
		CliLogger.getInstance().logInfo("Parsing user input " + Arrays.deepToString(logCmdArgs));
	}
	
	/**
	 * Each name is looked up first as an environment variable and then as a system property. The
	 * upper-case name is tried first, and the lower-case one only when the upper-case lookup
	 * yields nothing.
	 */
	public static void updateProxySettings() {
		// get proxy settings from environment variables
		String[] httpHostAndPort = getProxyHostAndPort("HTTP_PROXY");
		String[] httpsHostAndPort = getProxyHostAndPort("HTTPS_PROXY");
		
		if (httpHostAndPort.length == 0) {
			httpHostAndPort = getProxyHostAndPort("HTTP_PROXY".toLowerCase());
		}
		if (httpsHostAndPort.length == 0) {
			httpsHostAndPort = getProxyHostAndPort("HTTPS_PROXY".toLowerCase());
		}
		
		setProxyProperties(httpHostAndPort, false);
		setProxyProperties(httpsHostAndPort, true);
	}
	
	private static String[] getProxyHostAndPort(String proxyEnvVar) {
		String proxyURL = System.getenv(proxyEnvVar);
		
		if (proxyURL == null || proxyURL.trim().length() == 0) {
			proxyURL = System.getProperty(proxyEnvVar);
			if (proxyURL == null || proxyURL.trim().length() == 0) {
				return new String[]{};
			}
		}
		
		String[] hostPortArray;
		
		if (proxyURL.toLowerCase().startsWith("http")) {
			
			try {
				URL parsedURL = new URL(proxyURL);
				hostPortArray = new String[]{parsedURL.getHost(), String.valueOf(parsedURL.getPort())};
			} catch (MalformedURLException e) {
				CliLogger.getInstance().logDebug("Proxy url \"" + proxyURL + "\" parsing exception : "+e.getMessage());
				hostPortArray = new String[]{};
			}
		} else {
			hostPortArray = proxyURL.split(":");
		}
		// value[0] is host name and value[1] is port
		return hostPortArray;
	}
	
	private static void setProxyProperties(String[] hostPortArray, boolean useHTTPS) {
		int numOfElements = hostPortArray.length;
		
		if (numOfElements == 0) {
			return;
		}
		String proxyHost = hostPortArray[0];
		String proxyPortStr = "-1";
		
		if (numOfElements > 1) {
			proxyPortStr = hostPortArray[1];
		}
		
		// A missing or non-numeric port becomes -1, and then only the host property is set.
		int proxyPort = -1;
		try {
			proxyPort = Integer.parseInt(proxyPortStr);
		} catch (NumberFormatException e) {
			proxyPort = -1;
		}
		final String HTTP_PROXY_HOST_PROPERTY = "http.proxyHost";
		final String HTTP_PROXY_PORT_PROPERTY = "http.proxyPort";
		
		final String HTTPS_PROXY_HOST_PROPERTY = "https.proxyHost";
		final String HTTPS_PROXY_PORT_PROPERTY = "https.proxyPort";
		
		String hostProperty = useHTTPS ? HTTPS_PROXY_HOST_PROPERTY : HTTP_PROXY_HOST_PROPERTY;
		String portProperty =  useHTTPS ? HTTPS_PROXY_PORT_PROPERTY : HTTP_PROXY_PORT_PROPERTY;
		
		System.setProperty(hostProperty, proxyHost);
		if (proxyPort > -1) {
			System.setProperty(portProperty, proxyPortStr);
		}
	}
	
	public static void main(String[] args) {
		
		System.setProperty("suppressAPSProductInfo", "true");
		/*
		 * Disables ODL logging of warning messages on the console.
		 */
		ODLLogger odlLog = ODLLogger.getODLLogger("oracle.EPMOHPS");
		odlLog.setLevel(Level.OFF);
		System.setProperty("esscs.standalone.cli", "true");
		// Proxy properties are set before the arguments are parsed, so they are already in place
		// when the command runs.
		updateProxySettings();
		new EssShell().parseInputArgs(args);
	}
}
