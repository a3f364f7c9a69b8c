/*
 * Defines, as Apache Commons CLI Option constants, the command-line options that the commands
 * share, all built once in static initializers. Each constant goes through one of the private
 * getOption overloads. The three-argument form makes a flag without a value. The four-argument
 * form makes an option that takes one value and is marked required. A command that needs such an
 * option to be optional passes the shared constant through getOptionalOption, which builds a new
 * copy and leaves the constant as it is.
 */
package oracle.essbase.restcli.utils;

import org.apache.commons.cli.Option;

public class CliOptions {

    // General
    public static final Option HELP = getOption("h", "help", CliConstants.OPT_HELP_DESC);
    public static final Option VERBOSE = getOption("v", "verbose", CliConstants.OPT_VERBOSE_DESC);
    /**
     * The short name is "url" and the long name is "essbaseurl". RestUtils reads the connection
     * URL from its option table under "url", the same string as this option's argument name.
     */
    public static final Option URL = getOption("url", "essbaseurl", CliConstants.OPT_URL_DESC, "url");
    /**
     * RestUtils reads the credentials under "username" and "password", matching these two argument
     * names.
     */
    public static final Option USERNAME = getOption("u", "user", CliConstants.OPT_USERNAME_DESC, "username");
    public static final Option PASSWORD = getOption("p", "password", CliConstants.OPT_PASSWORD_DESC, "password");
    public static final Option APPLICATION = getOption("a", "application", CliConstants.OPT_APPLICATION_NAME_DESC, "application");
    public static final Option DATABASE = getOption("d", "db", CliConstants.OPT_DATABASE_NAME_DESC, "database");
    public static final Option SCRIPT = getOption("s", "script", CliConstants.OPT_SCRIPT_NAME_DESC, "script");
    public static final Option SKIP_DATA = getOption("skip", "skipdata", CliConstants.OPT_SKIP_DATA_DESC);
    public static final Option OVERWRITE = getOption("o", "overwrite", CliConstants.OPT_OVERWRITE_DESC);
    public static final Option SERVER = getOption("isl", "include-server-level", CliConstants.OPT_SERVER_DESC);

    // download/Upload
    public static final Option IS_FILE_SYSTEM_COPY = getOption("fsc", "filesystemcopy", CliConstants.OPT_IS_FILE_SYSTEM_COPY_DESC);
    /**
     * RestUtils skips compression for uploads and downloads when its option table holds
     * "nocompression", this flag's long name.
     */
    public static final Option NO_COMPRESSION = getOption("nc", "nocompression", "do not use compression");
    /**
     * RestUtils reads the argument name "encoding" as a key. A value equal to LZ's name in any
     * case selects LZ4, and anything else, including no value, falls back to GZIP.
     */
    public static final Option COMPRESSION_ALGORITHM = getOption("ca", "compressionalgorithm", "select compression algorithm", "encoding");
    public static final Option ZIP_FILE = getOption("z", "zipfilename", CliConstants.OPT_ZIP_FILE_DESC, "zipFileName");
    public static final Option TARGET_APPLICATION = getOption("ta", "targetappName", CliConstants.OPT_TARGET_APPNAME_DESC, "targetApplicationName");
    public static final Option LOCAL_DIRECTORY = getOption("ld", "localdirectory", CliConstants.OPT_LOCAL_DIRECTORY_DESC, "localDirectory");


    // FILES
    public static final Option FILE = getOption("f", "file", CliConstants.OPT_FILE_DESC, "fileName");
    public static final Option MAXL = getOption("m", "maxl", CliConstants.OPT_FILE_MAXL_DESC);

    public static final Option FILE_TYPE = getOption("t", "type", CliConstants.OPT_FILE_TYPE_DESC, "fileType");
    /**
     * The capital O is a different option from the lower-case o of OVERWRITE, because Commons CLI
     * short names are case-sensitive. A, R, S, D, F and T below likewise differ from their
     * lower-case forms.
     */
    public static final Option CLEAR_OPTION = getOption("O", "option", CliConstants.OPT_CLEAR_OPTION_DESC, "clearOption");
    public static final Option ACTION = getOption("A", "action", CliConstants.OPT_ACTION_DESC, "action");
    public static final Option FILE_SIZE = getOption("fs", "filesize", CliConstants.OPT_FILE_SIZE_DESC, "fileSize");
    public static final Option RULES_FILE = getOption("r", "rule", CliConstants.OPT_RULES_FILE_DESC, "rulesFile");
    public static final Option ABORT_ON_ERROR = getOption("abort", "abortonerror", "abortonerror");

    // DATABASE SPECIFIC
    public static final Option RESTRUCTURE_OPTION = getOption("R", "restructureoption", CliConstants.OPT_RESTRUCTURE_OPTION_DESC, "restructureOption");
    public static final Option FORCE_DIMBUILD = getOption("F", "forcedimbuild", CliConstants.OPT_FORCE_DIMBUILD_DESC);
    public static final Option STREAM_TO_ESSBASE_CUBE = getOption("S", "stream", CliConstants.OPT_STREAM_TO_ESSBASE_CUBE_DESC);
    /**
     * Shares the argument name "streamConnection" with STREAM_CONNECTION_NAME_REFERENCE. The two
     * differ only in their names, N/name versus conn/connection.
     */
    public static final Option STREAM_CONNECTION_NAME = getOption("N", "name", CliConstants.OPT_CONNECTION_NAME_DESC, "streamConnection");
    public static final Option STREAM_CONNECTION_STRING = getOption("cs", "connectionString", CliConstants.OPT_CONNECTION_STRING_DESC, "connectionString");
    public static final Option STREAM_JDBC_DRIVER = getOption("D", "driver", CliConstants.OPT_JDBC_DRIVER_DESC, "driver");
    public static final Option STREAM_CONNECTION_NAME_REFERENCE = getOption("conn", "connection", CliConstants.OPT_CONNECTION_REFERENCE_DESC, "streamConnection");
    public static final Option STREAM_CONNECTION_QUERY = getOption("q", "query", CliConstants.OPT_CONNECTION_QUERY_DESC, "query");
    /**
     * The short name and the long name are both "rows".
     */
    public static final Option STREAM_CONNECTION_ROWS = getOption("rows", "rows", CliConstants.OPT_CONNECTION_ROWS_DESC, "rows");
    public static final Option LOAD_DATA = getOption("l", "loaddata", CliConstants.OPT_LOAD_DATA_DESC);
    public static final Option RECREATE_APPLICATION = getOption("ra", "recreateapplication", CliConstants.OPT_RECREATE_APPLICATION_DESC);
    public static final Option CREATE_FILES = getOption("cf", "createfiles", CliConstants.OPT_CREATE_FILES_DESC);
    public static final Option EXECUTE_SCRIPT = getOption("e", "executescript", CliConstants.OPT_EXEC_SCRIPT_DESC);
    public static final Option TRUST_STORE_FILE = getOption("sf", "truststorefile", CliConstants.OPT_SSL_TRUST_STORE_FILE_DESC, "trustStoreFile");
    public static final Option TRUST_STORE_PASSWORD = getOption("sp", "truststorepassword", CliConstants.OPT_SSL_TRUST_STORE_PASSWORD_DESC, "trustStorePassword");
    public static final Option CERTIFICATE_FILE = getOption("cert", "certificatefile", CliConstants.OPT_SSL_CERTIFICATE_FILE_DESC, "certificateFile");
    /**
     * RestUtils turns host name verification off when its option table holds "ignorehostname",
     * this flag's long name.
     */
    public static final Option SSL_IGNORE_HOSTNAME = getOption("ih", "ignorehostname", CliConstants.OPT_SSL_IGNORE_HOSTNAME_DESC);
    public static final Option SSL_DEBUG = getOption("msg", "sslhandshakemsg", CliConstants.OPT_SSL_DEBUG_DESC);
    public static final Option NUMBER_OF_THREADS = getOption("T", "threads", CliConstants.OPT_NUMBER_OF_THREADS_DESC, "threadsCount");

    public static final Option OBJECT = getOption("obj", "object", CliConstants.OPT_OBJECT_DESC);
    public static final Option ASO = getOption("aso", "aggregatestorage", CliConstants.OPT_ASO_DESC);
    public static final Option REGION_SPEC = getOption("rs", "regionspec", CliConstants.OPT_REGION_SPEC_DESC, "regionSpec");
    public static final Option DETAILS = getOption("dtl", "details", CliConstants.OPT_DETAILS_DESC);
    public static final Option GENERATE_ARTIFACT_LIST = getOption("gal", "generateartifactlist", CliConstants.OPT_GENERATE_ARTIFACT_LIST_DESC);
    public static final Option ARTIFACT_LIST = getOption("al", "artifactlist", CliConstants.OPT_ARTIFACT_LIST_DESC, "artifactList");

    /**
     * Flag form: no value, not required, and the argument name is an empty string.
     */
    private static Option getOption(String optName, String optLongName, String optDesc) {
        return getOption(optName, optLongName, optDesc, false, false, "");
    }

    /**
     * Valued form: every option built through here takes one value and is marked required. A
     * parser therefore rejects a command line without it, unless the command uses the copy from
     * getOptionalOption.
     */
    private static Option getOption(String optName, String optLongName, String optDesc, String argName) {
        return getOption(optName, optLongName, optDesc, true, true, argName);
    }

    private static Option getOption(String optName, String optLongName, String optDesc, boolean required, boolean hasArgs, String argName) {
        // Because every constant is built in a static initializer, an exception thrown here
        // surfaces as ExceptionInInitializerError when the class is first used.
        return Option.builder(optName).longOpt(optLongName).desc(optDesc).required(required).hasArg(hasArgs).argName(argName).build();
    }

    /**
     * Rebuilds the option with the same names, description, argument setting and argument name,
     * but with required set to false. The shared constant stays required for other commands.
     */
    public static Option getOptionalOption(Option option) {
        return getOption(option.getOpt(), option.getLongOpt(), option.getDescription(), false, option.hasArg(), option.getArgName());
    }
}
