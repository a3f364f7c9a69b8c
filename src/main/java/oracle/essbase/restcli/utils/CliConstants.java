/*
 * Gathers the fixed values the command-line client shares: command names, option spellings with
 * their help text, argument keys, REST path segments, job parameter names, job status codes, file
 * extensions, an I/O buffer of 8 × 1024 × 1024 = 8,388,608 bytes, and tables of clear and
 * restructure choices whose rows hold a key, a localized label and then one (clear) or two
 * (restructure) further strings. Fields whose initializer calls getLocalizedMessage are filled
 * through CliUtils when the class is initialized, in declaration order, while plain literal fields
 * need no lookup. getLowercaseOptOrJobParamName translates between lowercase long option spellings
 * and their camel-case counterparts, and the nested Encoding enum pairs each compression choice
 * with the text it prints as.
 */
package oracle.essbase.restcli.utils;

/**
 * Only static members are declared, so callers reach everything through the class name. A field
 * whose initializer calls getLocalizedMessage is not a compile-time constant and is computed
 * during class initialization, top to bottom. If one of those lookups throws, initialization fails
 * with ExceptionInInitializerError and every later use of the class fails with
 * NoClassDefFoundError, so CliUtils must be ready to answer lookups the first time this class is
 * initialized.
 */
public class CliConstants {

    // Command prompt
    public static final String PROMPT = "EssCli-> ";

    // Cookie names
    public static final String JSESSIONID = "JSESSIONID";
    public static final String _WL_AUTHCOOKIE_JSESSIONID = "_WL_AUTHCOOKIE_JSESSIONID";

    /**
     * These three local file names and the storage directory name below all begin with a dot,
     * which hides them from default directory listings on Unix-like systems.
     */
    public static final String USER_INFO_FILE_NAME = ".cli";
    public static final String KEY_STORE_FILE_NAME = ".cli_cert";
    public static final String PASSWORD_STORE_FILE_NAME = ".cli_p12";
    public static final char[] PASSWORD_STORE_KEY = ("PASSWORD_STORE_KEY_PLACEHOLDER").toCharArray();
    public static final String FROM_SET_PASSWORD_KEY = "_FromSetPassword";
    public static final String CLI_STORAGE_DIR_NAME = ".esscs";
    public static final int MAX_FILE_NAME_LENGTH = 30;

    public static final String[] ESSCS_SUPPORTED_PROTOCOLS = {"http", "https"};
    /**
     * The context path starts with a slash and has no trailing slash, while the REST_CONTEXT_*
     * segments further down carry no leading slash, so joining the two needs a separator placed
     * between them.
     */
    public static final String ESSCS_CONTEXT_PATH = "/essbase";
    public static final String CIPHER_TRANSFORMATION = "AES";
    /**
     * Read once from the SKIP_ENC_SERIALIZE system property while the class initializes, with the
     * text false as the default; for example, launching with -DSKIP_ENC_SERIALIZE=true yields the
     * text true. The value stays a String, so any yes-or-no test has to parse it, and setting the
     * property after this class has initialized changes nothing here.
     */
    public static final String SKIP_ENCRYPTION_FOR_USER_INFO_SERIALIZATION =
            System.getProperty("SKIP_ENC_SERIALIZE", String.valueOf(false));

    // Command names and descriptions
    public static final String COMMAND_HELP = "help";
    /**
     * Each command name is paired with a _DESC field. Most descriptions are localized lookups
     * keyed COMMAND_DESC_ followed by the command's name in upper case, while help, exit, about,
     * jobdetails, validateupload, fileexists and sessionInfo hold literals in place of a lookup.
     */
    public static final String COMMAND_HELP_DESC = "";
    public static final String COMMAND_LOGIN = "login";
    public static final String COMMAND_LOGIN_DESC = getLocalizedMessage("COMMAND_DESC_LOGIN");
    public static final String COMMAND_LOGOUT = "logout";
    public static final String COMMAND_LOGOUT_DESC = getLocalizedMessage("COMMAND_DESC_LOGOUT");
    public static final String COMMAND_EXIT = "exit";
    public static final String COMMAND_EXIT_DESC = "";
    public static final String COMMAND_CALC = "calc";
    public static final String COMMAND_CALC_DESC = getLocalizedMessage("COMMAND_DESC_CALC");
    public static final String COMMAND_LIST_APPLICATIONS = "listapp";
    public static final String COMMAND_LIST_APPLICATIONS_DESC = getLocalizedMessage("COMMAND_DESC_LIST_APPLICATIONS");
    public static final String COMMAND_LIST_DATABASES = "listdb";
    public static final String COMMAND_LIST_DATABASES_DESC = getLocalizedMessage("COMMAND_DESC_LIST_DATABASES");
    public static final String COMMAND_LCM_EXPORT = "lcmexport";
    public static final String COMMAND_LCM_EXPORT_DESC = getLocalizedMessage("COMMAND_DESC_LCM_EXPORT");
    public static final String COMMAND_LCM_IMPORT = "lcmimport";
    public static final String COMMAND_LCM_IMPORT_DESC = getLocalizedMessage("COMMAND_DESC_LCM_IMPORT");
    public static final String COMMAND_UPLOAD = "upload";
    public static final String COMMAND_UPLOAD_DESC = getLocalizedMessage("COMMAND_DESC_UPLOAD");
    public static final String COMMAND_DOWNLOAD = "download";
    public static final String COMMAND_DOWNLOAD_DESC = getLocalizedMessage("COMMAND_DESC_DOWNLOAD");
    public static final String COMMAND_DELETE_FILE = "deletefile";
    public static final String COMMAND_DELETE_FILE_DESC = getLocalizedMessage("COMMAND_DESC_DELETE_FILE");
    public static final String COMMAND_LIST_FILES = "listfiles";
    public static final String COMMAND_LIST_FILES_DESC = getLocalizedMessage("COMMAND_DESC_LIST_FILES");
    public static final String COMMAND_CLEAR = "clear";
    public static final String COMMAND_CLEAR_DESC = getLocalizedMessage("COMMAND_DESC_CLEAR");
    public static final String COMMAND_DATALOAD = "dataload";
    public static final String COMMAND_DATALOAD_DESC = getLocalizedMessage("COMMAND_DESC_DATALOAD");
    public static final String COMMAND_DIM_BUILD = "dimbuild";
    public static final String COMMAND_DIM_BUILD_DESC = getLocalizedMessage("COMMAND_DESC_DIM_BUILD");
    public static final String COMMAND_DEPLOY = "deploy";
    public static final String COMMAND_DEPLOY_DESC = getLocalizedMessage("COMMAND_DESC_DEPLOY");
    public static final String COMMAND_SCRIPT_EXEC = "script";
    public static final String COMMAND_SCRIPT_EXEC_DESC = getLocalizedMessage("COMMAND_DESC_SCRIPT_EXEC");
    public static final String COMMAND_VERSION = "version";
    public static final String COMMAND_VERSION_DESC = getLocalizedMessage("COMMAND_DESC_VERSION");
    public static final String COMMAND_SSL = "ssl";
    public static final String COMMAND_SSL_DESC = getLocalizedMessage("COMMAND_DESC_SSL");
    public static final String COMMAND_SET_PASSWORD = "setpassword";
    public static final String COMMAND_SET_PASSWORD_DESC = getLocalizedMessage("COMMAND_DESC_SET_PASSWORD");
    public static final String COMMAND_LIST_VARIABLES = "listvariables";
    public static final String COMMAND_LIST_VARIABLES_DESC = getLocalizedMessage("COMMAND_DESC_LIST_VARIABLES");
    public static final String COMMAND_START = "start";
    public static final String COMMAND_START_DESC = getLocalizedMessage("COMMAND_DESC_START");
    public static final String COMMAND_STOP = "stop";
    public static final String COMMAND_STOP_DESC = getLocalizedMessage("COMMAND_DESC_STOP");
    public static final String COMMAND_LIST_LOCKS = "listlocks";
    public static final String COMMAND_LIST_LOCKS_DESC = getLocalizedMessage("COMMAND_DESC_LIST_LOCKS");
    public static final String COMMAND_LIST_FILTERS = "listfilters";
    public static final String COMMAND_LIST_FILTERS_DESC = getLocalizedMessage("COMMAND_DESC_LIST_FILTERS");
    /**
     * This command name and sessionInfo further down are camel-case, unlike the all-lowercase
     * names around them, so typed input has to match that exact case wherever command names are
     * compared with plain equality.
     */
    public static final String COMMAND_STREAM_CONNECTION = "createLocalConnection";
    /**
     * The message key here is COMMAND_STREAM_CONNECTION, without the COMMAND_DESC_ prefix that the
     * other command description keys use.
     */
    public static final String COMMAND_STREAM_CONNECTION_DESC = getLocalizedMessage("COMMAND_STREAM_CONNECTION");
    public static final String COMMAND_ABOUT = "about";
    public static final String COMMAND_ABOUT_DESC = "";
    public static final String COMMAND_JOB_DETAILS = "jobdetails";
    public static final String COMMAND_JOB_DETAILS_DESC = "";
    public static final String COMMAND_VALIDATE_UPLOAD = "validateupload";
    public static final String COMMAND_VALIDATE_UPLOAD_DESC = "";
    public static final String COMMAND_FILE_EXISTS = "fileexists";
    public static final String COMMAND_FILE_EXISTS_DESC = "";
    public static final String COMMAND_SESSION_INFO = "sessionInfo";
    public static final String COMMAND_SESSION_INFO_DESC = "";


    // Command option short and long names
    public static final String OPT_HELP_SHORT = "h";
    /**
     * Each option has a short name, a long name and a description. Several short names are longer
     * than one letter (url, skip, abort, rows, cert, msg and others), and letter case separates
     * distinct options: o and O, a and A, r and R, d and D, s and S, t and T, and f and F each
     * belong to two different options, so parsing has to stay case-sensitive.
     */
    public static final String OPT_HELP_LONG = "help";
    public static final String OPT_HELP_DESC = getLocalizedMessage("OPT_DESC_HELP");
    public static final String OPT_VERBOSE_SHORT = "v";
    public static final String OPT_VERBOSE_LONG = "verbose";
    public static final String OPT_VERBOSE_DESC = getLocalizedMessage("OPT_DESC_VERBOSE");
    public static final String OPT_USERNAME_SHORT = "u";
    public static final String OPT_USERNAME_LONG = "user";
    public static final String OPT_USERNAME_DESC = getLocalizedMessage("OPT_DESC_USERNAME");
    public static final String OPT_PASSWORD_SHORT = "p";
    public static final String OPT_PASSWORD_LONG = "password";
    public static final String OPT_PASSWORD_DESC = getLocalizedMessage("OPT_DESC_PASSWORD");
    /**
     * Both spellings of the URL option are multi-letter: url as the short form and essbaseurl as
     * the long form.
     */
    public static final String OPT_URL_SHORT = "url";
    public static final String OPT_URL_LONG = "essbaseurl";
    public static final String OPT_URL_DESC = getLocalizedMessage("OPT_DESC_URL");
    public static final String OPT_APPLICATION_NAME_SHORT = "a";
    public static final String OPT_APPLICATION_NAME_LONG = "application";
    public static final String OPT_APPLICATION_NAME_DESC = getLocalizedMessage("OPT_DESC_APPLICATION_NAME");
    public static final String OPT_DATABASE_NAME_SHORT = "d";
    public static final String OPT_DATABASE_NAME_LONG = "db";
    public static final String OPT_DATABASE_NAME_DESC = getLocalizedMessage("OPT_DESC_DATABASE_NAME");
    public static final String OPT_SCRIPT_NAME_SHORT = "s";
    public static final String OPT_SCRIPT_NAME_LONG = "script";
    public static final String OPT_SCRIPT_NAME_DESC = getLocalizedMessage("OPT_DESC_SCRIPT_NAME");
    public static final String OPT_SKIP_DATA_SHORT = "skip";
    public static final String OPT_SKIP_DATA_LONG = "skipdata";
    public static final String OPT_SKIP_DATA_DESC = getLocalizedMessage("OPT_DESC_SKIP_DATA");
    public static final String OPT_ZIP_FILE_SHORT = "z";
    public static final String OPT_ZIP_FILE_LONG = "zipfilename";
    public static final String OPT_ZIP_FILE_DESC = getLocalizedMessage("OPT_DESC_ZIP_FILE");
    /**
     * A _PREV field holds the camel-case spelling of the long option declared just above it;
     * getLowercaseOptOrJobParamName maps between the two, so zipFileName and zipfilename resolve
     * to one option.
     */
    public static final String OPT_ZIP_FILE_LONG_PREV = "zipFileName";
    public static final String OPT_TARGET_APPNAME_SHORT = "ta";
    public static final String OPT_TARGET_APPNAME_LONG = "targetappName";
    public static final String OPT_TARGET_APPNAME_DESC = getLocalizedMessage("OPT_DESC_TARGET_APPNAME");
    public static final String OPT_TARGET_APPNAME_LONG_PREV = "targetApplicationName";
    public static final String OPT_LOCAL_DIRECTORY_SHORT = "ld";
    public static final String OPT_LOCAL_DIRECTORY_LONG = "localdirectory";
    public static final String OPT_LOCAL_DIRECTORY_DESC = getLocalizedMessage("OPT_DESC_LOCAL_DIRECTORY");
    public static final String OPT_LOCAL_DIRECTORY_LONG_PREV = "localDirectory";
    public static final String OPT_OVERWRITE_SHORT = "o";
    public static final String OPT_OVERWRITE_LONG = "overwrite";
    public static final String OPT_OVERWRITE_DESC = getLocalizedMessage("OPT_DESC_OVERWRITE");
    public static final String OPT_SERVER_SHORT = "isl";
    public static final String OPT_SERVER_LONG = "include-server-level";
    public static final String OPT_SERVER_DESC = getLocalizedMessage("OPT_DESC_SERVER");
    public static final String OPT_IS_FILE_SYSTEM_COPY_SHORT = "fsc";
    public static final String OPT_IS_FILE_SYSTEM_COPY_LONG = "filesystemcopy";
    public static final String OPT_IS_FILE_SYSTEM_COPY_DESC = getLocalizedMessage("OPT_DESC_IS_FILE_SYSTEM_COPY");
    public static final String OPT_NO_COMPRESSION_SHORT = "nc";
    public static final String OPT_NO_COMPRESSION_LONG = "nocompression";
    /**
     * This description and the compression-algorithm one below are fixed English text rather than
     * getLocalizedMessage lookups, so they read the same in every locale.
     */
    public static final String OPT_NO_COMPRESSION_DESC = "do not use compression";
    public static final String OPT_CA_SHORT = "ca";
    public static final String OPT_CA_LONG = "compressionalgorithm";
    public static final String OPT_CA_DESC = "select compression algorithm";
    public static final String OPT_FILE_SHORT = "f";
    public static final String OPT_FILE_LONG = "file";
    public static final String OPT_FILE_DESC = getLocalizedMessage("OPT_DESC_FILE");
    public static final String OPT_FILE_MAXL_SHORT = "m";
    public static final String OPT_FILE_MAXL_LONG = "maxl";
    public static final String OPT_FILE_MAXL_DESC = getLocalizedMessage("OPT_DESC_FILE_MAXL");
    public static final String OPT_FILE_TYPE_SHORT = "t";
    public static final String OPT_FILE_TYPE_LONG = "type";
    public static final String OPT_FILE_TYPE_DESC = getLocalizedMessage("OPT_DESC_FILE_TYPE");
    public static final String OPT_CLEAR_OPTION_SHORT = "O";
    public static final String OPT_CLEAR_OPTION_LONG = "option";
    public static final String OPT_CLEAR_OPTION_DESC = getLocalizedMessage("OPT_DESC_CLEAR_OPTION");
    public static final String OPT_ACTION_SHORT = "A";
    public static final String OPT_ACTION_LONG = "action";
    public static final String OPT_ACTION_DESC = getLocalizedMessage("OPT_DESC_ACTION");
    public static final String OPT_FILE_SIZE_SHORT = "fs";
    public static final String OPT_FILE_SIZE_LONG = "filesize";
    public static final String OPT_FILE_SIZE_DESC = getLocalizedMessage("OPT_DESC_FILE_SIZE");
    public static final String OPT_FILE_SIZE_LONG_PREV = "fileSize";
    public static final String OPT_RULES_FILE_SHORT = "r";
    public static final String OPT_RULES_FILE_LONG = "rule";
    public static final String OPT_RULES_FILE_DESC = getLocalizedMessage("OPT_DESC_RULES_FILE");
    public static final String OPT_ABORT_ON_ERROR_SHORT = "abort";
    public static final String OPT_ABORT_ON_ERROR_LONG = "abortonerror";
    public static final String OPT_ABORT_ON_ERROR_DESC = getLocalizedMessage("OPT_DESC_ABORT_ON_ERROR");
    public static final String OPT_ABORT_ON_ERROR_LONG_PREV = "abortOnError";
    public static final String OPT_RESTRUCTURE_OPTION_SHORT = "R";
    public static final String OPT_RESTRUCTURE_OPTION_LONG = "restructureoption";
    public static final String OPT_RESTRUCTURE_OPTION_DESC = getLocalizedMessage("OPT_DESC_RESTRUCTURE_OPTION");
    public static final String OPT_RESTRUCTURE_OPTION_LONG_PREV = "restructureOption";
    public static final String OPT_FORCE_DIMBUILD_SHORT = "F";
    public static final String OPT_FORCE_DIMBUILD_LONG = "forcedimbuild";
    public static final String OPT_FORCE_DIMBUILD_DESC = getLocalizedMessage("OPT_DESC_FORCE_DIMBUILD");
    public static final String OPT_FORCE_DIMBUILD_LONG_PREV = "forceDimBuild";
    public static final String OPT_STREAM_TO_ESSBASE_CUBE_SHORT = "S";
    public static final String OPT_STREAM_TO_ESSBASE_CUBE_LONG = "stream";
    public static final String OPT_STREAM_TO_ESSBASE_CUBE_DESC = getLocalizedMessage("OPT_DESC_STREAM_TO_ESSBASE_CUBE");
    public static final String OPT_CONNECTION_NAME_SHORT = "N";
    public static final String OPT_CONNECTION_NAME_LONG = "name";
    public static final String OPT_CONNECTION_NAME_DESC = getLocalizedMessage("OPT_DESC_CONNECTION_NAME");
    public static final String OPT_CONNECTION_STRING_SHORT = "cs";
    public static final String OPT_CONNECTION_STRING_LONG = "connectionString";
    public static final String OPT_CONNECTION_STRING_DESC = getLocalizedMessage("OPT_DESC_CONNECTION_STRING");
    public static final String OPT_JDBC_DRIVER_SHORT = "D";
    public static final String OPT_JDBC_DRIVER_LONG = "driver";
    public static final String OPT_JDBC_DRIVER_DESC = getLocalizedMessage("OPT_DESC_JDBC_DRIVER");
    public static final String OPT_CONNECTION_REFERENCE_SHORT = "conn";
    public static final String OPT_CONNECTION_REFERENCE_LONG = "connection";
    /**
     * Uses the same message key as OPT_CONNECTION_NAME_DESC, so the name option and the connection
     * option show identical help text.
     */
    public static final String OPT_CONNECTION_REFERENCE_DESC = getLocalizedMessage("OPT_DESC_CONNECTION_NAME");
    public static final String OPT_CONNECTION_QUERY_SHORT = "q";
    public static final String OPT_CONNECTION_QUERY_LONG = "query";
    public static final String OPT_CONNECTION_QUERY_DESC = getLocalizedMessage("OPT_DESC_CONNECTION_QUERY");
    /**
     * Short and long names are both rows, so this option has only one spelling.
     */
    public static final String OPT_CONNECTION_ROWS_SHORT = "rows";
    public static final String OPT_CONNECTION_ROWS_LONG = "rows";
    public static final String OPT_CONNECTION_ROWS_DESC = getLocalizedMessage("OPT_DESC_CONNECTION_ROWS");
    public static final String OPT_LOAD_DATA_SHORT = "l";
    public static final String OPT_LOAD_DATA_LONG = "loaddata";
    public static final String OPT_LOAD_DATA_DESC = getLocalizedMessage("OPT_DESC_LOAD_DATA");
    public static final String OPT_RECREATE_APPLICATION_SHORT = "ra";
    public static final String OPT_RECREATE_APPLICATION_LONG = "recreateapplication";
    public static final String OPT_RECREATE_APPLICATION_DESC = getLocalizedMessage("OPT_DESC_RECREATE_APPLICATION");
    public static final String OPT_RECREATE_APPLICATION_LONG_PREV = "recreateApplication";
    public static final String OPT_CREATE_FILES_SHORT = "cf";
    public static final String OPT_CREATE_FILES_LONG = "createfiles";
    public static final String OPT_CREATE_FILES_DESC = getLocalizedMessage("OPT_DESC_CREATE_FILES");
    public static final String OPT_CREATE_FILES_LONG_PREV = "createFiles";
    public static final String OPT_EXEC_SCRIPT_SHORT = "e";
    public static final String OPT_EXEC_SCRIPT_LONG = "executescript";
    public static final String OPT_EXEC_SCRIPT_DESC = getLocalizedMessage("OPT_DESC_EXEC_SCRIPT");
    public static final String OPT_EXEC_SCRIPT_LONG_PREV = "executeScript";
    public static final String OPT_SSL_TRUST_STORE_FILE_SHORT = "sf";
    public static final String OPT_SSL_TRUST_STORE_FILE_LONG = "truststorefile";
    public static final String OPT_SSL_TRUST_STORE_FILE_DESC = getLocalizedMessage("OPT_DESC_SSL_TRUST_STORE_FILE");
    public static final String OPT_SSL_TRUST_STORE_FILE_LONG_PREV = "trustStoreFile";
    public static final String OPT_SSL_TRUST_STORE_PASSWORD_SHORT = "sp";
    public static final String OPT_SSL_TRUST_STORE_PASSWORD_LONG = "truststorepassword";
    public static final String OPT_SSL_TRUST_STORE_PASSWORD_DESC = getLocalizedMessage("OPT_DESC_SSL_TRUST_STORE_PASSWORD");
    public static final String OPT_SSL_TRUST_STORE_PASSWORD_LONG_PREV = "trustStorePassword";
    public static final String OPT_SSL_CERTIFICATE_FILE_SHORT = "cert";
    public static final String OPT_SSL_CERTIFICATE_FILE_LONG = "certificatefile";
    public static final String OPT_SSL_CERTIFICATE_FILE_DESC = getLocalizedMessage("OPT_DESC_SSL_CERTIFICATE_FILE");
    public static final String OPT_SSL_CERTIFICATE_FILE_LONG_PREV = "certificateFile";
    public static final String OPT_SSL_IGNORE_HOSTNAME_SHORT = "ih";
    public static final String OPT_SSL_IGNORE_HOSTNAME_LONG = "ignorehostname";
    public static final String OPT_SSL_IGNORE_HOSTNAME_DESC = getLocalizedMessage("OPT_DESC_SSL_IGNORE_HOSTNAME");
    public static final String OPT_SSL_IGNORE_HOSTNAME_LONG_PREV = "ignoreHostName";
    public static final String OPT_SSL_DEBUG_SHORT = "msg";
    public static final String OPT_SSL_DEBUG_LONG = "sslhandshakemsg";
    public static final String OPT_SSL_DEBUG_DESC = getLocalizedMessage("OPT_DESC_SSL_DEBUG");
    public static final String OPT_SSL_DEBUG_LONG_PREV = "sslHandshakeMsg";
    public static final String OPT_NUMBER_OF_THREADS_SHORT = "T";
    public static final String OPT_NUMBER_OF_THREADS_LONG = "threads";
    public static final String OPT_NUMBER_OF_THREADS_DESC = getLocalizedMessage("OPT_DESC_NUMBER_OF_THREADS");
    public static final String OPT_OBJECT_SHORT = "obj";
    public static final String OPT_OBJECT_LONG = "object";
    public static final String OPT_OBJECT_DESC = getLocalizedMessage("OPT_DESC_OBJECT");
    public static final String OPT_ASO_SHORT = "aso";
    public static final String OPT_ASO_LONG = "aggregatestorage";
    public static final String OPT_ASO_DESC = getLocalizedMessage("OPT_DESC_ASO");
    public static final String OPT_REGION_SPEC_SHORT = "rs";
    public static final String OPT_REGION_SPEC_LONG = "regionspec";
    public static final String OPT_REGION_SPEC_DESC = getLocalizedMessage("OPT_DESC_REGION_SPEC");
    public static final String OPT_DETAILS_SHORT = "dtl";
    public static final String OPT_DETAILS_LONG = "details";
    public static final String OPT_DETAILS_DESC = getLocalizedMessage("OPT_DESC_DETAILS");
    public static final String OPT_GENERATE_ARTIFACT_LIST_SHORT = "gal";
    public static final String OPT_GENERATE_ARTIFACT_LIST_LONG = "generateartifactlist";
    public static final String OPT_GENERATE_ARTIFACT_LIST_DESC = getLocalizedMessage("OPT_DESC_GENERATE_ARTIFACT_LIST");
    public static final String OPT_ARTIFACT_LIST_SHORT = "al";
    public static final String OPT_ARTIFACT_LIST_LONG = "artifactlist";
    public static final String OPT_ARTIFACT_LIST_DESC = getLocalizedMessage("OPT_DESC_ARTIFACT_LIST");

    // Argument names
    public static final String ARGUMENT_URL = "url";
    /**
     * Several argument keys equal a _PREV option spelling: zipFileName, targetApplicationName,
     * localDirectory, fileSize, restructureOption, trustStoreFile, trustStorePassword and
     * certificateFile. Passing one of them to getLowercaseOptOrJobParamName therefore hits a case
     * and returns the matching lowercase option name, for example trustStoreFile gives
     * truststorefile.
     */
    public static final String ARGUMENT_USERNAME = "username";
    public static final String ARGUMENT_PASSWORD = "password";
    public static final String ARGUMENT_APPLICATION = "application";
    public static final String ARGUMENT_DATABASE = "database";
    public static final String ARGUMENT_SCRIPT = "script";
    public static final String ARGUMENT_ZIP_FILE = "zipFileName";
    public static final String ARGUMENT_TARGET_APPLICATION = "targetApplicationName";
    public static final String ARGUMENT_LOCAL_DIRECTORY = "localDirectory";
    public static final String ARGUMENT_FILE_NAME = "fileName";
    public static final String ARGUMENT_FILE_TYPE = "fileType";
    public static final String ARGUMENT_CLEAR_OPTION = "clearOption";
    public static final String ARGUMENT_ACTION = "action";
    public static final String ARGUMENT_FILE_SIZE = "fileSize";
    public static final String ARGUMENT_RULES_FILE_NAME = "rulesFile";
    public static final String ARGUMENT_PROPERTIES_FILE_NAME = "propertiesFile";
    public static final String ARGUMENT_RESTRUCTURE_OPTION = "restructureOption";
    public static final String ARGUMENT_SSL_TRUST_STORE_FILE = "trustStoreFile";
    public static final String ARGUMENT_SSL_TRUST_STORE_PASSWORD = "trustStorePassword";
    public static final String ARGUMENT_SSL_CERTIFICATE_FILE = "certificateFile";
    public static final String ARGUMENT_NUMBER_OF_THREADS = "threadsCount";
    public static final String ARGUMENT_CONNECTION_NAME = "connectionName";
    public static final String ARGUMENT_REGION_SPECIFICATION = "regionSpec";
    public static final String ARGUMENT_STREAM_CONNECTION_NAME = "streamConnection";
    public static final String ARGUMENT_CONNECTION_STRING = "connectionString";
    public static final String ARGUMENT_JDBC_DRIVER = "driver";
    public static final String ARGUMENT_STREAM_DB_QUERY = "query";
    public static final String ARGUMENT_STREAM_DB_ROWS = "rows";
    public static final String ARGUMENT_FILE_ENCODING = "encoding";
    public static final String ARGUMENT_ARTIFACT_LIST = "artifactList";
    public static final String ARGUMENT_LIMIT = "limit";
    public static final String ARGUMENT_FIELDS = "fields";

    public static final String CONNECTED_USER_NAME = "connectedUserName";

    // HTTP method names
    public static final String HTTP_METHOD_GET = "Get";
    /**
     * The method names are written with an initial capital followed by lower case (Get, Post and
     * so on), not the all-capital tokens HTTP itself uses, so matching them against a request
     * method needs these exact spellings or a case-insensitive comparison.
     */
    public static final String HTTP_METHOD_POST = "Post";
    public static final String HTTP_METHOD_PATCH = "Patch";
    public static final String HTTP_METHOD_PUT = "Put";
    public static final String HTTP_METHOD_DELETE = "Delete";
    public static final String HTTP_METHOD_HEAD = "Head";

    // HTTP Context under Essbase context to execute commands
    public static final String REST_CONTEXT_SESSION = "session";
    /**
     * These segments are relative paths with no leading slash, and two of them, locks/blocks and
     * locks/objects, already contain an inner slash between their parts.
     */
    public static final String REST_CONTEXT_APPLICATIONS = "applications";
    public static final String REST_CONTEXT_DATABASES = "databases";
    public static final String REST_CONTEXT_JOBS = "jobs";
    public static final String REST_CONTEXT_FILES = "files";
    public static final String REST_CONTEXT_VERSION = "version";
    public static final String REST_CONTEXT_ABOUT = "about";
    public static final String REST_CONTEXT_VARIABLES = "variables";
    public static final String REST_CONTEXT_LOCKED_BLOCKS = "locks/blocks";
    public static final String REST_CONTEXT_LOCKED_OBJECTS = "locks/objects";
    public static final String REST_CONTEXT_FILTERS = "filters";

    // HTTP parameter names for jobs API
    public static final String REST_PARAM_JOBS_APPLICATION = "application";
    /**
     * Several job parameter keys share their text with option long names (db, file, rule, threads,
     * option), while the restructure choice travels under buildOption rather than any restructure
     * option spelling.
     */
    public static final String REST_PARAM_DATABASE = "db";
    public static final String REST_PARAM_JOBTYPE = "jobtype";
    public static final String REST_PARAM_PARAMETERS = "parameters";
    public static final String REST_PARAM_DATA_FILE = "file";
    public static final String REST_PARAM_RULES_FILE = "rule";
    public static final String REST_PARAM_IMPORT_EXCEL_FILENAME = "importExcelFileName";
    public static final String REST_PARAM_CATALOG_EXCEL_FILEPATH = "catalogExcelPath";
    public static final String REST_PARAM_THREADS = "threads";
    public static final String REST_PARAM_CLEAR_OPTIONS = "option";
    public static final String REST_PARAM_DATALOAD_DIMBUILD_USER = "user";
    public static final String REST_PARAM_DEPLOY_RESTRUCTURE_OPTION = "buildOption";
    public static final String REST_PARAM_PARTIAL_DATA_MDX_EXPRESSION = "partialDataExpression";

    // HTTP query parameters
    public static final String QUERY_PARAM_FILE_TYPE = "type";

    // JOB Types
    public static final String JOB_TYPE_IMPORT_EXCEL = "importExcel";
    public static final String JOB_TYPE_MAXL = "maxl";
    public static final String JOB_TYPE_GROOVY = "groovy";

    //JOB Status
    public static final String JOB_STATUS_IN_PROGRESS = "100";
    /**
     * Status codes are held as decimal strings, not ints, so they must be compared with equals;
     * 300 is declared after 400, so declaration order here is not numeric order.
     */
    public static final String JOB_STATUS_SUCCESS = "200";
    public static final String JOB_STATUS_FAILED = "400";
    public static final String JOB_STATUS_COMPLETED_WITH_WARNING = "300";

    // Supported file extensions
    public static final String EXTENSION_ZIP_FILE = "zip";
    /**
     * Extensions are stored without a leading dot, for example xlsx rather than .xlsx, so a file
     * name has to be compared using only the text after its final dot.
     */
    public static final String EXTENSION_CALC_SCRIPT = "csc";
    public static final String EXTENSION_MAXL_SCRIPT = "msh";
    public static final String EXTENSION_GROOVY_SCRIPT = "gsh";
    public static final String EXTENSION_RULES_FILE = "rul";
    public static final String EXTENSION_REPORT_SCRIPT_FILE = "rep";
    public static final String EXTENSION_TEXT_FILE = "txt";
    public static final String EXTENSION_CSV_FILE = "csv";
    public static final String EXTENSION_EXCEL_FILE = "xls";
    public static final String EXTENSION_EXCEL_EX_FILE = "xlsx";
    public static final String EXTENSION_OUTPUT_FILE = "out";
    public static final String EXTENSION_ERROR_FILE = "err";
    public static final String EXTENSION_LOG_FILE = "log";

    /**
     * Script execution accepts the msh and gsh extensions only; csc is not in this list.
     */
    public static final String[] SUPPORTED_EXTENSIONS_SCRIPT_EXEC = {EXTENSION_MAXL_SCRIPT, EXTENSION_GROOVY_SCRIPT};
    /**
     * Data load and dimension build share this one list of four extensions (txt, csv, xls, xlsx),
     * and deploy accepts xlsx alone.
     */
    public static final String[] SUPPORTED_EXTENSIONS_FOR_DATALOAD_DIM_BUILD = {EXTENSION_TEXT_FILE, EXTENSION_CSV_FILE, EXTENSION_EXCEL_FILE, EXTENSION_EXCEL_EX_FILE};
    public static final String[] SUPPORTED_EXTENSIONS_FOR_DEPLOY = {EXTENSION_EXCEL_EX_FILE};
    public static final String[] SUPPORTED_EXTENSIONS_FOR_FILE_UPLOAD = {};
    /**
     * The delete list holds twelve extensions; of the thirteen extension constants declared above,
     * gsh is the only one left out.
     */
    public static final String[] SUPPORTED_EXTENSIONS_FOR_FILE_DELETE = {EXTENSION_CALC_SCRIPT, EXTENSION_CSV_FILE, EXTENSION_EXCEL_EX_FILE, EXTENSION_EXCEL_FILE, EXTENSION_MAXL_SCRIPT, EXTENSION_RULES_FILE, EXTENSION_TEXT_FILE, EXTENSION_ZIP_FILE, EXTENSION_OUTPUT_FILE, EXTENSION_ERROR_FILE, EXTENSION_LOG_FILE, EXTENSION_REPORT_SCRIPT_FILE};

    // size of the buffer used in I/O operations
    public static final int BUFFER_SIZE = (8 * 1024 * 1024);

    // Supported encoding options
    public enum Encoding {
        /**
         * Each constant carries the text it prints as: GZIP prints gzip and LZ prints lz4. name()
         * and valueOf still work on the constant names, so Encoding.valueOf with the text lz4
         * throws IllegalArgumentException, and getting from printed text back to a constant
         * requires a search over values().
         */
        GZIP("gzip"),
        LZ("lz4");

        private final String text;

        /**
         * Enum constructors are implicitly private; each constant above calls this one once,
         * during enum initialization, with its printed text.
         */
        Encoding(String text) {
            this.text = text;
        }

        /**
         * Because toString is overridden, string concatenation and String.valueOf yield the text
         * rather than the constant name, for example "enc=" + Encoding.LZ gives enc=lz4.
         */
        @Override
        public String toString() {
            return this.text;
        }
    }

    //Supported CLEAR OPTIONS for BSO cubes
    public static final String[][] CLEAR_OPTIONS_BSO = {
            {"ALL_DATA", getLocalizedMessage("CLEAR_OPTION_ALL_DATA"), "ALL_DATA"},
            {"UPPER_LEVEL", getLocalizedMessage("CLEAR_OPTION_UPPER_LEVEL"), "UPPER_LEVEL_BLOCKS"},
            {"NON_INPUT", getLocalizedMessage("CLEAR_OPTION_NON_INPUT"), "NON_INPUT_BLOCKS"}
    };

    //Supported CLEAR OPTIONS for ASO cubes
    public static final String[][] CLEAR_OPTIONS_ASO = {
            {"ALL_DATA", getLocalizedMessage("CLEAR_OPTION_ALL_DATA"), "ALL_DATA"},
            {"ALL_AGGREGATIONS", getLocalizedMessage("CLEAR_OPTION_ALL_AGGREGATIONS"), "ALL_AGGREGATIONS"},
            {"PARTIAL_DATA", getLocalizedMessage("CLEAR_OPTION_PARTIAL_DATA"), "PARTIAL_DATA"}
    };

    //Supported RESTRUCTURE OPTIONS for BSO cubes
    public static final String[][] RESTRUCTURE_OPTIONS_BSO = {
            {"ALL_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_ALL_DATA"), "PRESERVE_ALL_DATA", "RETAIN_ALL_DATA"},
            {"NO_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_NO_DATA"), "PRESERVE_NO_DATA", "REMOVE_ALL_DATA"},
            {"LEAFLEVEL_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_LEAFLEVEL_DATA"), "PRESERVE_LEAFLEVEL_DATA", "RETAIN_LEAF_DATA"},
            {"INPUT_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_INPUT_DATA"), "PRESERVE_INPUT_DATA", "RETAIN_INPUT_DATA"}
    };

    //Supported RESTRUCTURE OPTIONS for ASO cubes
    public static final String[][] RESTRUCTURE_OPTIONS_ASO = {
            {"ALL_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_ALL_DATA"), "PRESERVE_ALL_DATA", "RETAIN_ALL_DATA"},
            {"NO_DATA", getLocalizedMessage("RESTRUCTURE_OPTION_NO_DATA"), "PRESERVE_NO_DATA", "REMOVE_ALL_DATA"}
    };

    // Maps an option name between its lowercase long form and its previous camel-case form;
    // the SSL options always map to their lowercase form.
    public static String getLowercaseOptOrJobParamName(String optionName, boolean isLowercase) {
        // The switch uses exact, case-sensitive string equality, so zipfilename and zipFileName
        // match a case but ZIPFILENAME does not, and a null name throws NullPointerException. Case
        // labels must be compile-time constants, which these literal-initialized fields are, and
        // no two labels may share a value, so a new pair added here must not repeat the text of an
        // existing case.
        switch (optionName) {
            // Both spellings of a pair fall through to one branch, where the flag alone picks the
            // result: (zipFileName, true) gives zipfilename and (zipfilename, false) gives
            // zipFileName.
            case OPT_ZIP_FILE_LONG_PREV:
            case OPT_ZIP_FILE_LONG:
                return (isLowercase) ? OPT_ZIP_FILE_LONG : OPT_ZIP_FILE_LONG_PREV;
            case OPT_TARGET_APPNAME_LONG_PREV:
            case OPT_TARGET_APPNAME_LONG:
                return (isLowercase) ? OPT_TARGET_APPNAME_LONG : OPT_TARGET_APPNAME_LONG_PREV;
            case OPT_LOCAL_DIRECTORY_LONG_PREV:
            case OPT_LOCAL_DIRECTORY_LONG:
                return (isLowercase) ? OPT_LOCAL_DIRECTORY_LONG : OPT_LOCAL_DIRECTORY_LONG_PREV;
            case OPT_FILE_SIZE_LONG_PREV:
            case OPT_FILE_SIZE_LONG:
                return (isLowercase) ? OPT_FILE_SIZE_LONG : OPT_FILE_SIZE_LONG_PREV;
            case OPT_ABORT_ON_ERROR_LONG_PREV:
            case OPT_ABORT_ON_ERROR_LONG:
                return (isLowercase) ? OPT_ABORT_ON_ERROR_LONG : OPT_ABORT_ON_ERROR_LONG_PREV;
            case OPT_RESTRUCTURE_OPTION_LONG_PREV:
            case OPT_RESTRUCTURE_OPTION_LONG:
                return (isLowercase) ? OPT_RESTRUCTURE_OPTION_LONG : OPT_RESTRUCTURE_OPTION_LONG_PREV;
            case OPT_FORCE_DIMBUILD_LONG_PREV:
            case OPT_FORCE_DIMBUILD_LONG:
                return (isLowercase) ? OPT_FORCE_DIMBUILD_LONG : OPT_FORCE_DIMBUILD_LONG_PREV;
            case OPT_RECREATE_APPLICATION_LONG_PREV:
            case OPT_RECREATE_APPLICATION_LONG:
                return (isLowercase) ? OPT_RECREATE_APPLICATION_LONG : OPT_RECREATE_APPLICATION_LONG_PREV;
            case OPT_CREATE_FILES_LONG_PREV:
            case OPT_CREATE_FILES_LONG:
                return (isLowercase) ? OPT_CREATE_FILES_LONG : OPT_CREATE_FILES_LONG_PREV;
            case OPT_EXEC_SCRIPT_LONG_PREV:
            case OPT_EXEC_SCRIPT_LONG:
                return (isLowercase) ? OPT_EXEC_SCRIPT_LONG : OPT_EXEC_SCRIPT_LONG_PREV;
            // Only the camel-case SSL spellings have cases here; the lowercase SSL long names such
            // as truststorefile reach the default branch instead.
            case OPT_SSL_TRUST_STORE_FILE_LONG_PREV:
                return OPT_SSL_TRUST_STORE_FILE_LONG;
            case OPT_SSL_TRUST_STORE_PASSWORD_LONG_PREV:
                return OPT_SSL_TRUST_STORE_PASSWORD_LONG;
            case OPT_SSL_CERTIFICATE_FILE_LONG_PREV:
                return OPT_SSL_CERTIFICATE_FILE_LONG;
            case OPT_SSL_IGNORE_HOSTNAME_LONG_PREV:
                return OPT_SSL_IGNORE_HOSTNAME_LONG;
            case OPT_SSL_DEBUG_LONG_PREV:
                return OPT_SSL_DEBUG_LONG;
            // For any name without a case, requesting the lowercase form yields an empty string
            // and requesting the other form returns the name unchanged: (truststorefile, true)
            // gives an empty string, and (verbose, false) gives verbose.
            default:
                return (isLowercase) ? "" : optionName;
        }
    }

    /**
     * Delegates every lookup to CliUtils.getLocalizedMessage. The field initializers above call it
     * while the class initializes, so each looked-up description is computed once and then reused
     * for the rest of the run.
     */
    private static String getLocalizedMessage(String key) {
        return CliUtils.getLocalizedMessage(key);
    }
}
