/*
 * Turns a typed command line into a run of one CLI command. A lazily created singleton keeps a
 * table from lower-case command names to command classes. parseInputLine splits the line,
 * parseCommand(String, ...) handles help or looks up the class and creates a fresh object, and
 * parseCommand(BaseCommand, ...) fills a parameter map and takes one path. That path prints help,
 * stops after validation, echoes verbose parameters, saves SSL settings, streams dimbuild or
 * dataload data through DataPump, stores a local connection, or hands the command to the shared
 * RestHandler.
 */
package oracle.essbase.restcli.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.commands.Calc;
import oracle.essbase.restcli.commands.Clear;
import oracle.essbase.restcli.commands.ConfigureSSL;
import oracle.essbase.restcli.commands.CreateLocalConnection;
import oracle.essbase.restcli.commands.Dataload;
import oracle.essbase.restcli.commands.DeleteFile;
import oracle.essbase.restcli.commands.Deploy;
import oracle.essbase.restcli.commands.DimBuild;
import oracle.essbase.restcli.commands.Download;
import oracle.essbase.restcli.commands.LcmExport;
import oracle.essbase.restcli.commands.LcmImport;
import oracle.essbase.restcli.commands.ListApp;
import oracle.essbase.restcli.commands.ListDb;
import oracle.essbase.restcli.commands.ListFiles;
import oracle.essbase.restcli.commands.ListFilters;
import oracle.essbase.restcli.commands.ListLocks;
import oracle.essbase.restcli.commands.ListVariables;
import oracle.essbase.restcli.commands.Login;
import oracle.essbase.restcli.commands.Logout;
import oracle.essbase.restcli.commands.ScriptExec;
import oracle.essbase.restcli.commands.SetPassword;
import oracle.essbase.restcli.commands.StartAppDb;
import oracle.essbase.restcli.commands.StopAppDb;
import oracle.essbase.restcli.commands.Upload;
import oracle.essbase.restcli.commands.Version;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.RestClient;
import oracle.essbase.restcli.pojo.SSLConfiguration;
import oracle.essbase.restcli.utils.CliHelper;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.RestUtils;
import oracle.essbase.stream.DataPump;

import org.apache.commons.cli.DefaultParser;

public class CommandManager
{
    /**
     * Keys must be lower case because parseCommand lower-cases the typed name before lookup;
     * values are classes rather than instances, so each run gets a new object.
     */
    private Map<String, Class<? extends BaseCommand>> supportedCommandsMap =
        new HashMap<String, Class<? extends BaseCommand>>();
    /**
     * Created once with the singleton and reused for every command that reaches the REST path, so
     * any state RestHandler keeps is shared across those runs.
     */
    private RestHandler restHandler = new RestHandler();
    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static CommandManager cmdMgr = null;


    private CommandManager()
    {
        //Private constructor initializing the command list map.
        initialize();
    }

    private void initialize()
    {

        supportedCommandsMap.put("login".toLowerCase(), Login.class);
        supportedCommandsMap.put("logout".toLowerCase(), Logout.class);
        supportedCommandsMap.put("upload".toLowerCase(), Upload.class);
        supportedCommandsMap.put("download".toLowerCase(), Download.class);
        supportedCommandsMap.put("lcmimport".toLowerCase(), LcmImport.class);
        supportedCommandsMap.put("lcmexport".toLowerCase(), LcmExport.class);
        supportedCommandsMap.put("listapp".toLowerCase(), ListApp.class);
        supportedCommandsMap.put("listdb".toLowerCase(), ListDb.class);
        supportedCommandsMap.put("listfiles".toLowerCase(), ListFiles.class);
        supportedCommandsMap.put("deletefile".toLowerCase(), DeleteFile.class);
        supportedCommandsMap.put("calc".toLowerCase(), Calc.class);
        supportedCommandsMap.put("clear".toLowerCase(), Clear.class);
        supportedCommandsMap.put("dataload".toLowerCase(), Dataload.class);
        supportedCommandsMap.put("dimbuild".toLowerCase(), DimBuild.class);
        supportedCommandsMap.put("deploy".toLowerCase(), Deploy.class);
        // The typed name script maps to ScriptExec and start and stop map to StartAppDb and
        // StopAppDb, so a command name need not match its class name.
        supportedCommandsMap.put("script".toLowerCase(), ScriptExec.class);
        supportedCommandsMap.put("version".toLowerCase(), Version.class);
        supportedCommandsMap.put("setpassword".toLowerCase(), SetPassword.class);
        supportedCommandsMap.put("listvariables".toLowerCase(), ListVariables.class);
        supportedCommandsMap.put("start".toLowerCase(), StartAppDb.class);
        supportedCommandsMap.put("stop".toLowerCase(), StopAppDb.class);
        supportedCommandsMap.put("listlocks".toLowerCase(), ListLocks.class);
        supportedCommandsMap.put("listfilters".toLowerCase(), ListFilters.class);
        // The literal is lower-cased so the stored key, createlocalconnection, matches what
        // parseCommand looks up after lower-casing the typed name.
        supportedCommandsMap.put("createLocalConnection".toLowerCase(), CreateLocalConnection.class);
        supportedCommandsMap.put("ssl".toLowerCase(), ConfigureSSL.class);
    }

    /**
     * @return an instance of CommandManager
     */
    public static CommandManager getInstance()
    {
        // The first call builds the manager and its command table; later calls, including the one
        // Version makes to run About, return the same object.
        if (cmdMgr == null)
        {
            cmdMgr = new CommandManager();
        }
        return cmdMgr;
    }


    /**
     * @param cmdLineStr
     *        A String of one line command on the command line.
     */
    public void parseInputLine(final String cmdLineStr)
        throws CliException
    {
        // Runs of whitespace count as one separator, so 'listapp   -v' gives ['listapp', '-v']; a
        // leading space gives an empty first token, which is then rejected as unsupported.
        final String[] cmdLineArr = cmdLineStr.split("\\s+"); //Split on white space
        // When only a name was typed the array has length 1, and copyOfRange(1, 1) on the next
        // line yields an empty argument array.
        final String commandName = cmdLineArr[0]; //Command name is always the first one.
        //@formatter:off
        final String[] commandArgs = Arrays.copyOfRange(cmdLineArr, 1, cmdLineArr.length);// Rest of the info are the arguments
        //@formatter:on
        parseCommand(commandName, commandArgs);
    }

    /**
     * @param commandName
     *        Name of command.
     * @param commandArgs
     *        Arguments for command
     */
    public void parseCommand(final String commandName, final String[] commandArgs)
        throws CliException
    {
        //If CMD is HELP ; print supported commands and return.
        if (commandName.equalsIgnoreCase("HELP") || commandName.startsWith("-h")
            || commandName.contains("help"))
        {
            // Help takes priority over lookup: HELP in any case, anything starting with -h, or any
            // name containing lower-case help prints the list instead of running a command.
            printSupportedCommands();
            return;
        }
        //Get the corresponding command Object
        final BaseCommand cmdObject = getCommandObject(commandName.toLowerCase());
        // Null covers both an unknown name and a class that could not be instantiated; either way
        // the name as typed, not lower-cased, goes into the error, which is logged before it is
        // thrown.
        if (cmdObject == null)
        {
            final CliException cliException =
                CliUtils.getCliException(0, "EXCEPTION_COMMAND_NOT_SUPPORTED", new String[] { commandName });
            CliLogger.getInstance().logException(cliException.getErrorMessage());
            throw cliException;
        }
        // Continues in the command-object overload, which Version also calls directly to run
        // About.
        parseCommand(cmdObject, commandArgs);
    }


    /**
     * @param cmdObject
     *        Command object.
     * @param commandArgs
     *        Command arguments.
     */
    public void parseCommand(final BaseCommand cmdObject, final String[] commandArgs)
        throws CliException
    {
        // A new parser and an empty map are used for each run; CliHelper fills the map from the
        // arguments, including the DISPLAY_HELP, verbose and stream keys checked below.
        final DefaultParser parser = new DefaultParser();
        final Map<String, String> parametersMap = new HashMap<String, String>();
        CliHelper.populateParametersMap(parser, cmdObject, commandArgs, parametersMap);

        // Help output replaces execution entirely, so no validation or request happens when
        // DISPLAY_HELP is present.
        if (parametersMap.containsKey("DISPLAY_HELP"))
        {
            //Only help.
            CliLogger.getInstance().logInfo(cmdObject.getName() + " : Display command help ");
            cmdObject.printHelp();
            return;
        }
        //If the command is login or logout and the last command arg is setpassword ,
        //then insert the key "setpassword" to point to true.
        if ((cmdObject instanceof Login || cmdObject instanceof Logout) && commandArgs.length > 0
            && "setpassword".equalsIgnoreCase(commandArgs[commandArgs.length - 1]))
        {
            // Only the last argument is checked, so 'login ... setpassword' sets the flag but
            // setpassword earlier in the argument list does not.
            parametersMap.put("setpassword", "true");
        }
        // A false result ends the run with no further output from this method.
        if (!cmdObject.validateInputParameters(parametersMap))//If its false then return.
        {
            return;
        }

        // SetPassword stops after validation, before the verbose echo and before any REST request.
        if (cmdObject instanceof SetPassword)
        {
            return;
        }
        // The echo runs after validation and before any request, printing each parameter on its
        // own indented line in HashMap order.
        if (parametersMap.containsKey("verbose"))
        {
            CliUtils.printLocalizedMessage("INITIALIZING_COMMAND", new String[] { cmdObject.getName() });
            for (Map.Entry<String, String> entry : parametersMap.entrySet())
            {
                String key = entry.getKey();
                String val = entry.getValue();
                // Only these two keys are masked, and only in the printout; the map keeps the real
                // values for the request.
                if (key.equals("password") || key.equals("trustStorePassword"))
                {
                    val = "*******";
                }
                System.out.println("  " + key + " : " + val);
            }
            System.out.println();
        }

        // SSL settings are saved through CliHelper and never reach RestHandler.
        if (cmdObject instanceof ConfigureSSL)
        {
            CliHelper.updateSSLConfiguration(parametersMap);
            return;
        }
        // Streaming applies only to DimBuild and Dataload; a stream key on any other command falls
        // through to the normal REST path.
        if (parametersMap.containsKey("stream")
            && ((cmdObject instanceof DimBuild) || (cmdObject instanceof Dataload)))
        {

            // Datapump requires the baseURL to be in appropriate format. Add "/agent" and remove "/rest/v1"

            final RestClient restClient = RestUtils.getRestClient(cmdObject, false, parametersMap);
            // The client is built with the non-login flag; if either the wrapper or its underlying
            // client is missing, the user is asked to log in instead.
            if (restClient != null && restClient.getClient() != null)
            {
                // Set SSL certificate details to System Properties
                if (restClient.isSSL())
                {
                    // DataPump is not given the client, so the truststore file and password are
                    // passed as JVM-wide system properties, which stay set for the rest of the
                    // process.
                    SSLConfiguration sslConfig = restClient.getSslConfiguration();
                    System.setProperty("javax.net.ssl.trustStore", sslConfig.getKeyStoreFile());
                    System.setProperty("javax.net.ssl.trustStorePassword",
                        sslConfig.getKeyStorePassword());
                }

                String baseUrl = restClient.getBaseURL();
                // A base URL ending in /rest/v1 becomes the same URL ending in /agent; URLs with
                // any other ending are passed unchanged.
                if (baseUrl.endsWith("/rest/v1"))
                {
                    baseUrl = baseUrl.replace("/rest/v1", "/agent");
                }
                String userName = restClient.getUserName();
                parametersMap.put("url", baseUrl);
                parametersMap.put("username", userName);
                // connectionName is the URL up to its last slash, for example the URL without its
                // /agent ending, and exists only around the updatePasswordInParametersMap call;
                // the next lines remove it so DataPump never receives it.
                parametersMap.put("connectionName", baseUrl.substring(0, baseUrl.lastIndexOf("/")));
                CliUtils.updatePasswordInParametersMap(parametersMap);
                parametersMap.remove("connectionName");

                // Keep session active till DataPump command completes

                CliUtils.keepSessionActiveInBackground();
                // True for Dataload and false for DimBuild, the only two command types that reach
                // this branch.
                boolean dataloadCommand = cmdObject instanceof Dataload;
                // Invoke DataPump
                DataPump.stream(parametersMap, parametersMap.containsKey("verbose"),
                    dataloadCommand);
                return;
            }
            else
            {
                System.out.println("Please Login");
                return;
            }

        }
        // Local connections are stored directly and never go through RestHandler.
        if (cmdObject instanceof CreateLocalConnection)
        {
            ((CreateLocalConnection) cmdObject).storeConnection();
            return;
        }
        // Every command not claimed by an earlier branch ends here, where RestHandler builds the
        // client, sends the request and processes the response.
        restHandler.handleRestCommand(cmdObject, parametersMap);
    }


    //@formatter:off
    /**
     * Prints the sorted list of supported command names.
     */
    private void printSupportedCommands()
    {
        CliLogger.getInstance().logInfo("Display list of supported commands");
        CliUtils.printLocalizedMessage("SUPPORTED_COMMANDS");
        // The keys are copied into a TreeSet so they print in alphabetical order, since HashMap
        // iteration order is unspecified.
        for (final String cmd : new TreeSet<String>(supportedCommandsMap.keySet()))
        {
            System.out.println(" "  + cmd);
        }
        CliUtils.printLocalizedMessage("USE_COMMAND_HELP");
        System.out.println();
    }

    //@formatter:on

    //@formatter:off
    /**
     * @param cmdName
     *        Lower-case command name.
     * @return a new command object, or null if the command is not supported or cannot be created
     */
    private BaseCommand getCommandObject(final String cmdName)
    {
        // Expects an already lower-cased name so that it matches the map keys.
        if (supportedCommandsMap.containsKey(cmdName))
        {
            final Class<? extends BaseCommand> cmdCls = supportedCommandsMap.get(cmdName);
            BaseCommand cmdObject = null;
            try
            {
                CliLogger.getInstance().logDebug(cmdName + " : Instantiating command object");
                // Class.newInstance needs an accessible no-argument constructor, and creating a
                // fresh object on every call means command fields start at their defaults on each
                // run.
                cmdObject = cmdCls.newInstance();
            }
            catch (InstantiationException | IllegalAccessException e)
            {
                // The failure is logged and swallowed, so the caller receives null and reports the
                // command as unsupported.
                CliLogger.getInstance().logException("Failed to instantiate command object", e);
            }
            //Null: if InstantiationException or IllegalAccessException occurs.
            return cmdObject;
        }
        //Not a supported command.
        return null;
    }

    //@formatter:on
}
