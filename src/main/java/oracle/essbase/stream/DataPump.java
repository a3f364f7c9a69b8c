/*
 * Streams the rows of a JDBC source query into an Essbase cube through a rules file. stream()
 * loads a stored connection as JSON, opens the Essbase connection and cube, reads the rules file,
 * and reads the source query's column metadata. It then registers a Derby table function whose
 * columns are all text and runs it, binding the source connection details as its one parameter. A
 * Producer thread turns the resulting rows into quoted, delimited batches, and a Consumer thread
 * pushes each batch to the cube. The static ess, cube and isDataLoadRules are shared by stream,
 * endStreaming and Consumer, so connectAndGetEssbaseCube must run before any of them.
 */
package oracle.essbase.stream;

import com.essbase.api.datasource.IEssCube;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import oracle.essbase.ds.connection.ConnectionType;
import oracle.essbase.ds.connection.DBConnectionType;
import oracle.essbase.ds.datasource.ColumnType;
import oracle.essbase.ds.datasource.ColumnTypeType;
import oracle.essbase.ds.datasource.ColumnsType;
import oracle.essbase.ds.datasource.DBDataSourceType;
import oracle.essbase.ds.datasource.DataSourceType;
import oracle.essbase.ds.datasource.DatasourceTypes;
import oracle.essbase.ds.helper.DerbyReservedWordsHelper;
import oracle.essbase.ds.vti.ConnectionInfo;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.StreamConnection;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliUtils;

import org.apache.commons.lang.StringUtils;

public class DataPump {

    /**
     * Replaced by each connectAndGetEssbaseCube call and read by stream, endStreaming and
     * Consumer.run, which has no reference of its own.
     */
    private static StreamToEssbase ess                = null;
    /**
     * Set by connectAndGetEssbaseCube; endStreaming skips the Essbase end call while it is still
     * null.
     */
    private static IEssCube        cube               = null;
    /**
     * Taken from the rules file, so initStreaming and endStreaming treat the load the same way.
     */
    private static boolean         isDataLoadRules    = false;

    /**
     * Reads its inputs from the map keys streamConnection, application, database, rulesFile,
     * restructureOption, url, username, password, query and rows. A null or empty query falls back
     * to the rules file's query, and the isDataLoadRuleFile flag must match the kind of rules file
     * or a CliException is thrown. The finally block closes the Essbase and Derby connections on
     * every exit; a failure to close Derby is printed, not thrown.
     */
    public static void stream(Map<String, String> params, boolean isDebugLevel, boolean isDataLoadRuleFile) throws CliException {
        String streamConnectionName = params.get("streamConnection");
        String applicationName = params.get("application");
        String databaseName = params.get("database");
        String rulesFilePath = params.get("rulesFile");
        String restructureOption = params.get("restructureOption");
        String olapUrl = params.get("url");
        String userName = params.get("username");
        String password = params.get("password");
        String query = params.get("query");
        String rowFetch = params.get("rows");

        ConnectionType connection = null;
        Connection conn = null;
        EssbaseConnectionInfo essbaseConnInfo = null;
        String execQuery = query;
        StreamConnection streamConn;
        RuleFileInfo info = null;
        // Built up front so that a missing stored connection and a failed lookup or parse all
        // report the same message.
        CliException connectionException = CliUtils.getCliException(0,
            "EXCEPTION_INVALID_STREAM_COMMAND", CliUtils
                .getLocalizedMessage("STREAM_BUILD_NO_CONNECTION_FOUND"));
        try {
            // A null result means no connection is stored under that name.
            String connDetails = CliUtils.getCredentials(streamConnectionName, null);
            if (connDetails == null) {
                throw connectionException;
            }
            ObjectMapper mapper = new ObjectMapper();
            // The JSON supplies the source URL, user, password and optional JDBC driver used by
            // createDBConnection.
            streamConn = mapper.readValue(connDetails, StreamConnection.class);
        } catch (CliException ce1) {
            CliLogger.getInstance().logException(connectionException.getErrorMessage(), ce1);
            throw connectionException;
        } catch (IOException ie) {
            CliLogger.getInstance().logException(connectionException.getErrorMessage(), ie);
            throw connectionException;
        }

        try {
            System.out.println("Streaming to Essbase...");
            // Must come first because it sets the static ess and cube that the next line uses.
            essbaseConnInfo = connectAndGetEssbaseCube(isDebugLevel, applicationName, databaseName, olapUrl, userName,
                password, streamConn);
            info = ess.getRuleFileInfo(cube, rulesFilePath);
            // Throws before any source query runs if the stored URL, user or password is missing.
            connection = createDBConnection(streamConn);
            // If the rules file has no query either, createDBDataSource throws for the empty
            // query.
            if (query == null || query.isEmpty()) {
                execQuery = info.getQuery();
            }
            if (isDebugLevel) {
                System.out.println("Establishing Database Connection...");
            }
            // Opens the source database only to learn the query's columns, which shape the table
            // function below.
            DataSourceType config = createDBDataSource(execQuery, connection);
            conn = connect(createTableFunction(config));
            if (isDebugLevel)
                System.out.println("Database Connection established successfully");
            isDataLoadRules = info.isDataLoadRuleFile();
            // Together with the next check, makes the command kind and the rules file kind agree
            // in both directions.
            if (isDataLoadRuleFile && !isDataLoadRules) {
                String invalidDlRuleFile = CliUtils.getLocalizedMessage("STREAM_BUILD_INVALID_DL_RULES_FILE");
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", invalidDlRuleFile);
                CliLogger.getInstance().logException(invalidDlRuleFile);
                throw ce;
            }
            if (!isDataLoadRuleFile && isDataLoadRules) {
                String invalidMdlRuleFile = CliUtils.getLocalizedMessage("STREAM_BUILD_INVALID_MDL_RULES_FILE");
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", invalidMdlRuleFile);
                CliLogger.getInstance().logException(invalidMdlRuleFile);
                throw ce;
            }
            // Must precede the row pushes that executeWithParams starts.
            ess.initStreaming(cube, rulesFilePath, isDataLoadRules);
            // MyFunction is the function that connect created from config; its single ? receives
            // the connection details.
            executeWithParams("select * from table(MyFunction(?)) s", conn, connection, config, isDebugLevel,
                info.getDelimiter(), rowFetch);
            // Reached only when streaming raised nothing; an exception skips the Essbase end call
            // and goes straight to the finally block.
            endStreaming(rulesFilePath, restructureOption);
        } finally {
            if (essbaseConnInfo != null) {
                ess.closeConnection(essbaseConnInfo);
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException se1) {
                    System.out.println(se1.getLocalizedMessage());
                }
            }
        }

    }

    /**
     * Rejects an empty URL, user or password before connecting. It creates a fresh StreamToEssbase
     * in the static ess and stores the cube in the static cube. The returned connection info is
     * what the finally block in stream closes.
     */
    private static EssbaseConnectionInfo connectAndGetEssbaseCube(boolean isDebugLevel, String applicationName, String databaseName,
        String olapUrl, String userName, String password, StreamConnection streamConn) throws CliException {
        if (olapUrl.isEmpty() || userName.isEmpty() || password.isEmpty()) {
            String missingParams = "Missing details for Essbase connection";
            CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND",
                missingParams);
            CliLogger.getInstance().logException(missingParams);
            throw ce;
        }
        if (isDebugLevel)
            System.out.println("Establishing Essbase connection...");
        ess = new StreamToEssbase();
        EssbaseConnectionInfo essbaseConnInfo = ess.createConnection(olapUrl, userName, password, false);

        if (isDebugLevel)
            System.out.println("Essbase connection established");
        cube = ess.getEssbaseCube(essbaseConnInfo, applicationName, databaseName);
        return essbaseConnInfo;
    }

    /**
     * Asks Essbase to finish the stream with the chosen restructure option and rules file kind,
     * and prints any non-empty status it returns.
     */
    private static void endStreaming(String ruleFilePath, String restructureOption) throws CliException {
        String status = null;
        try {
            if (cube != null)
                status = ess.endStreaming(cube, ruleFilePath, restructureOption, isDataLoadRules);
        } catch (CliException cle) {
            throw cle;
        }
        if (status != null && !status.isEmpty()) {
            System.out.println(status);
        }
    }

    /**
     * Builds the Derby DDL for the table function from the data source's columns. For columns A
     * and B it yields "CREATE FUNCTION MyFunction(hint MyHint) RETURNS TABLE (A VARCHAR(32672), B
     * VARCHAR(32672)) ..." and ends with the Java method Derby calls to produce the rows. MyHint
     * must already exist when this runs, which connect ensures.
     */
    private static String createTableFunction(DataSourceType config) {
        StringBuilder createFunctionStr = new StringBuilder();
        createFunctionStr.append("CREATE FUNCTION MyFunction(hint MyHint) ");
        createFunctionStr.append("RETURNS TABLE (");

        List<ColumnType> columns = config.getColumns().getColumn();

        boolean isFirst = true;

        // The isFirst flag puts ", " between columns but never before the first one.
        for (ColumnType column : columns) {
            if (!isFirst) {
                createFunctionStr.append(", ");
            }
            createFunctionStr.append(column.getName() + " ");

            // every column is exposed as text regardless of its source type
            String columnType = "VARCHAR(32672)";

            createFunctionStr.append(columnType);
            isFirst = false;
        }
        // In this parameter style the external Java method returns a JDBC ResultSet, and Derby
        // reads its rows as the table's rows.
        createFunctionStr
            .append(") LANGUAGE JAVA PARAMETER STYLE derby_jdbc_result_set reads sql data ");
        createFunctionStr
            .append("EXTERNAL NAME 'oracle.essbase.ds.vti.DSVTI.getInstanceWithParams'");

        return createFunctionStr.toString();
    }

    /**
     * Runs the table-function query and passes its rows through a queue from a producer thread to
     * a consumer thread, then waits for both. An error inside either thread is logged there and
     * thrown here once both have ended, the consumer's first.
     */
    private static void executeWithParams(String sqlSt, Connection conn,
        ConnectionType connection, DataSourceType config, boolean isDebugLevel, char delimiter, String rowFetch) throws CliException {
        ResultSet rs = null;
        try {
            // Only an all-digit value replaces the default of 100; "abc" or "-5" keeps 100.
            int rowFetchCnt = 100;
            if (rowFetch != null && StringUtils.isNumeric(rowFetch))
                rowFetchCnt = Integer.parseInt(rowFetch);
            CliLogger.getInstance().logInfo(rowFetchCnt + " rows will be streamed at a time.");
            long start = System.currentTimeMillis();
            PreparedStatement stmt = conn.prepareStatement(sqlSt);
            // The ConnectionInfo is the MyHint argument, which carries the source connection and
            // column config into the table function.
            stmt.setObject(1, new ConnectionInfo(connection, config));
            rs = stmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            // Equals the number of columns declared in the function DDL, which Producer uses to
            // format each row.
            int colCnt = rsmd.getColumnCount();
            // The capacity of 10 bounds memory: once ten batches are waiting, the producer blocks
            // on put until the consumer takes one.
            BlockingQueue<Buffer> queue = new ArrayBlockingQueue<Buffer>(10);
            Producer producer = new Producer(queue, rs, rowFetchCnt, colCnt, delimiter);
            Consumer consumer = new Consumer(queue, cube);
            Thread producerThread = new Thread(producer);
            Thread consumerThread = new Thread(consumer);
            producerThread.start();
            consumerThread.start();
            // A consumer that failed takes no more batches: the producer is stopped, and the queue
            // emptied so that its last put goes through.
            consumerThread.join();
            if (consumer.exception != null) {
                producerThread.interrupt();
                queue.clear();
            }
            producerThread.join();
            if (consumer.exception != null) {
                throw consumer.exception;
            }
            if (producer.exception != null) {
                throw producer.exception;
            }
            long end = System.currentTimeMillis();
            // The elapsed milliseconds are split into seconds and a remainder, so 2345 ms logs as
            // "2 secs 345 millis".
            CliLogger.getInstance().logInfo("Total time taken for streaming " + ((end - start) / 1000)
                    + " secs " + ((end - start) % 1000) + " millis");
        } catch (SQLException ex) {
            CliException ce = CliUtils.getCliException(0,
                "EXCEPTION_INVALID_STREAM_COMMAND", CliUtils.getLocalizedMessage(
                    "DIM_BUILD_DATABASE_CONNECTION_NOT_ESTABLISHED") + "; "
                    + ex.getLocalizedMessage());
            CliLogger.getInstance().logException(ce.getErrorMessage(), ex);
            throw ce;
        } catch (InterruptedException ie) {
            CliException ce = CliUtils.getCliException(0,
                "EXCEPTION_INVALID_STREAM_COMMAND", ie.getLocalizedMessage());
            CliLogger.getInstance().logException(ce.getErrorMessage(), ie);
            throw ce;
        }
    }

    /**
     * Opens, and creates if absent, an embedded Derby database in a derby folder under the working
     * directory, with tracing to Derbytrace.out there. It then drops any MyFunction and MyHint
     * left by an earlier run, ignoring the errors when they do not exist. It creates the type and
     * then the function from the given DDL. The open connection is returned for stream to close.
     */
    private static Connection connect(String query) throws CliException {

        String curDir = System.getProperty("user.dir");
        String outputDir = curDir + File.separator + "derby";
        String url = "jdbc:derby:" + outputDir + ";create=true;traceFile=" + outputDir
                + "/Derbytrace.out;traceLevel=org.apache.derby.jdbc.ClientDataSource.TRACE_ALL";
        String hintTypeStr = "CREATE TYPE MyHint EXTERNAL NAME 'oracle.essbase.ds.vti.ConnectionInfo' LANGUAGE JAVA";
        try {
            Connection derbyConn = DriverManager.getConnection(url);
            Statement stmt = derbyConn.createStatement();
            try {
                // The function goes first because its parameter uses MyHint, and with RESTRICT the
                // type is not dropped while something still depends on it.
                stmt.executeUpdate("DROP FUNCTION MyFunction");
            } catch (Exception ignore) {
                // ignore
            }
            try {
                stmt.executeUpdate("DROP TYPE MyHint RESTRICT");
            } catch (Exception ignore) {
                // ignore
            }
            // The type comes before the function because the function DDL names MyHint.
            stmt.executeUpdate(hintTypeStr);
            stmt.executeUpdate(query);
            return derbyConn;
        } catch (SQLException se) {
            CliException ce = CliUtils.getCliException(0,
                "EXCEPTION_INVALID_STREAM_COMMAND", CliUtils.getLocalizedMessage(
                    "DIM_BUILD_DATABASE_CONNECTION_NOT_ESTABLISHED") + "; "
                    + se.getLocalizedMessage());
            CliLogger.getInstance().logException(ce.getErrorMessage(), se);
            throw ce;
        }
    }

    /**
     * Wraps the stored source URL, user and password in a connection named "testdbconn", the name
     * createDBDataSource records. If any of the three is null it throws. With no driver stored,
     * none is set, and createDBDataSource then loads the Oracle JDBC driver.
     */
    private static ConnectionType createDBConnection(StreamConnection streamConn) throws CliException {
        DBConnectionType connection = new DBConnectionType();
        connection.setName("testdbconn");
        connection.setDescription("Connection for DB datasource");
        String dbURL = streamConn.getConnectionString();
        String user = streamConn.getUser();
        String password = streamConn.getPassword();
        if (dbURL != null && user != null && password != null) {
            connection.setDbURL(dbURL);
            connection.setPassword(password);
            connection.setUser(user);
            String driver = streamConn.getJdbcDriver();
            if (driver == null) {
                CliLogger.getInstance().logInfo("No Driver found, considering Oracle database");
            } else {
                connection.setDbDriver(driver);
            }
        } else {
            String missingDbProp = CliUtils.getLocalizedMessage("STREAM_BUILD_NO_DB_PROPERTIES");
            CliException ce = CliUtils.getCliException(0,
                "EXCEPTION_INVALID_STREAM_COMMAND", missingDbProp);
            CliLogger.getInstance().logException(missingDbProp);
            throw ce;
        }
        return connection;
    }

    /**
     * Describes the query as a DB data source whose columns come from the source driver's metadata
     * for the prepared query. Names pass through the Derby reserved-word helper. VARCHAR2 maps to
     * STRING, NUMBER to DOUBLE, and any other type is left unset. Each column gets its zero-based
     * position, one less than its JDBC index. An empty or null query throws before any connection
     * is made.
     */
    private static DataSourceType createDBDataSource(String query, ConnectionType connection) throws CliException {

        DBDataSourceType dbDataSource = null;

        if (query != null && !query.isEmpty()) {
            dbDataSource = new DBDataSourceType();
            dbDataSource.setName("TestDS");
            dbDataSource.setConnection(connection.getName());
            dbDataSource.setDescription("test");
            dbDataSource.setQuery(query);
            if (connection instanceof DBConnectionType) {
                try {
                    DBConnectionType conn = (DBConnectionType) connection;
                    // An empty driver name counts as unset, so the Oracle driver is loaded.
                    if (conn.getDbDriver() == null || conn.getDbDriver().isEmpty())
                        Class.forName("oracle.jdbc.driver.OracleDriver");
                    else
                        Class.forName(conn.getDbDriver());

                    Properties props = new Properties();
                    props.put("user", conn.getUser());
                    props.put("password", conn.getPassword());
                    // This property is sent to whichever driver is loaded, along with the user and
                    // password.
                    props.put("oracle.net.networkCompression", "on");

                    Connection sourceConnection = DriverManager.getConnection(conn.getDbURL(), props);
                    if (sourceConnection == null) {
                        String invalidDBConn = CliUtils.getLocalizedMessage("STREAM_BUILD_INVALID_DATABASE_CONNECTION");
                        CliException ce = CliUtils.getCliException(0,
                            "EXCEPTION_INVALID_STREAM_COMMAND", invalidDBConn);
                        CliLogger.getInstance().logException(invalidDBConn);
                        throw ce;
                    }
                    PreparedStatement stmt = sourceConnection.prepareStatement(query);
                    ResultSetMetaData rsmd = stmt.getMetaData();
                    if (rsmd == null) {
                        String nullResultSet = CliUtils.getLocalizedMessage("STREAM_BUILD_NULL_RESULT_SET",
                            new String[]{query});
                        CliException ce = CliUtils.getCliException(0,
                            "EXCEPTION_INVALID_STREAM_COMMAND", nullResultSet);
                        CliLogger.getInstance().logException(nullResultSet);
                        throw ce;
                    }
                    List<ColumnType> columnList = new ArrayList<ColumnType>();
                    // JDBC metadata counts columns from 1, hence i + 1 in each lookup.
                    for (int i = 0; i < rsmd.getColumnCount(); i++) {
                        ColumnType column = new ColumnType();
                        column.setName(DerbyReservedWordsHelper.getValidDerbyName(rsmd.getColumnName(i + 1)));
                        column.setNullable(false);
                        if (rsmd.getColumnTypeName(i + 1).equalsIgnoreCase("VARCHAR2"))
                            column.setType(ColumnTypeType.STRING);
                        else if (rsmd.getColumnTypeName(i + 1).equalsIgnoreCase("NUMBER"))
                            column.setType(ColumnTypeType.DOUBLE);
                        column.setIndex(i);
                        columnList.add(column);
                    }

                    ColumnsType columns = new ColumnsType();
                    columns.getColumn().addAll(columnList);
                    dbDataSource.setColumns(columns);
                    dbDataSource.setType(DatasourceTypes.DB);
                    sourceConnection.close();
                } catch (Exception e) {
                    // CliExceptions raised above are rethrown unchanged so their own messages
                    // survive; anything else is wrapped with the connection-not-established
                    // message.
                    if (e instanceof CliException) {
                        throw (CliException) e;
                    } else {
                        CliException ce = CliUtils.getCliException(0,
                            "EXCEPTION_INVALID_STREAM_COMMAND", CliUtils.getLocalizedMessage(
                                "DIM_BUILD_DATABASE_CONNECTION_NOT_ESTABLISHED") + "; "
                                + e.getLocalizedMessage());
                        CliLogger.getInstance().logException(ce.getErrorMessage(), e);
                        throw ce;
                    }
                }
            }
        } else {
            String missingQuery = CliUtils.getLocalizedMessage("STREAM_BUILD_NO_QUERY");
            CliException ce = CliUtils.getCliException(0,
                "EXCEPTION_INVALID_STREAM_COMMAND", missingQuery);
            CliLogger.getInstance().logException(missingQuery);
            throw ce;
        }
        return dbDataSource;
    }

    /**
     * Takes batches off the queue and streams each one to the cube until the end marker arrives.
     * Any exception ends the loop; it is logged and kept for the caller.
     */
    static class Consumer implements Runnable {
        private BlockingQueue<Buffer> queue;

        private IEssCube cube;

        int             count = 0;

        /**
         * Read by executeWithParams only after joining this thread, and join makes the value
         * written here visible to it.
         */
        CliException    exception;

        public Consumer(BlockingQueue<Buffer> queue) {
            this.queue = queue;
        }

        public Consumer(BlockingQueue<Buffer> queue, IEssCube cube) {
            this.queue = queue;
            this.cube = cube;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until the producer puts a batch or its end marker.
                    Buffer msg = queue.take();
                    // the producer sends this same literal as the end marker
                    if (msg.getValue() == "$$exitStream$$") {
                        break;
                    } else {
                        long start = System.currentTimeMillis();
                        // Uses the outer class's static ess, since Consumer keeps only its own
                        // cube.
                        ess.streamData(cube, msg.value);
                        long end = System.currentTimeMillis();
                        CliLogger.getInstance().logDebug("Time taken for pushing to Essbase cube " + ((end - start) / 1000)
                                + " secs " + ((end - start) % 1000) + " millis");
                    }
                }
            } catch (Exception e) {
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
                CliLogger.getInstance().logException(ce.getErrorMessage(), e);
                exception = ce;
            }
        }
    }

    /**
     * One queue item: either a batch of formatted rows or the producer's end marker.
     */
    static class Buffer {
        public Buffer(String value) {
            super();
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Reads the Derby result set row by row, formats each row as text and groups the rows into
     * batches of the configured size for the queue. A partial last batch is sent after the loop,
     * so 250 rows with a batch size of 100 go as 100, 100 and 50. The end marker is then put
     * whatever happened, so the consumer's loop can finish. A failure is logged and kept in
     * exception rather than thrown.
     */
    static class Producer implements Runnable {
        private BlockingQueue<Buffer> queue;

        private ResultSet             rs;

        /**
         * Batch size, the row count at which a batch is handed to the queue.
         */
        private int                   rows;

        private int                   colCnt;

        /**
         * Rows in the batch now being built, reset after each hand-off; totalRows keeps counting
         * for progress dots and the final message.
         */
        private int                   rowCnt    = 0;

        private int                   totalRows = 0;

        private char delimiter;

        CliException exception;

        public Producer(BlockingQueue<Buffer> queue, ResultSet rs, int rows, int colCnt, char delimiter) {
            this.queue = queue;
            this.rs = rs;
            this.rows = rows;
            this.delimiter = delimiter;
            this.colCnt = colCnt;
        }

        /**
         * Wraps each non-null value in double quotes with inner quotes written as \", writes null
         * as an empty unquoted field, separates fields with the delimiter and ends with the
         * platform line separator. Values a"b, null and 5 with a comma give "a\"b",,"5". Every
         * 500th row also prints a progress dot.
         */
        private String readRow() throws IOException, SQLException {
            String retStr = "";
            StringBuilder sb = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            // Columns 1 to colCnt-1 each get a trailing delimiter, and the last column is added
            // below without one.
            for (int i = 1; i < colCnt; i++) {
                String colVal = rs.getString(i);
                if (colVal != null) {
                    sb.append("\"").append(colVal.replace("\"", "\\\"")).append("\"");
                } else {
                    sb.append("");
                }
                sb.append(delimiter);
            }
            String colVal = rs.getString(colCnt);
            if (colVal != null) {
                sb.append("\"").append(colVal.replace("\"", "\\\"")).append("\"");
            } else {
                sb.append("");
            }
            sb.append(newLine);
            retStr = sb.toString();
            rowCnt++;
            totalRows++;
            if (totalRows % 500 == 0) {
                System.out.print(".");
            }
            return retStr;
        }

        @Override
        public void run() {
            try {
                StringBuilder buff = new StringBuilder();
                while (rs.next()) {
                    String row = readRow();
                    buff.append(row);
                    // Hands over the batch once it holds exactly the configured number of rows;
                    // put waits while the queue is full.
                    if (rowCnt == rows) {
                        long start = System.currentTimeMillis();
                        queue.put(new Buffer(buff.toString()));
                        long end = System.currentTimeMillis();
                        CliLogger.getInstance().logDebug("Time taken for pushing to Essbase cube " + ((end - start) / 1000)
                                + " secs " + ((end - start) % 1000) + " millis");
                        rowCnt = 0;
                        buff = new StringBuilder();
                    }
                }
                if (buff.length() > 0)
                    queue.put(new Buffer(buff.toString()));
                System.out.println("\nStreamed " + totalRows + " rows to cube");
            } catch (SQLException e) {
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
                CliLogger.getInstance().logException(ce.getErrorMessage(), e);
                exception = ce;
            } catch (IOException e) {
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
                CliLogger.getInstance().logException(ce.getErrorMessage(), e);
                exception = ce;
            } catch (InterruptedException ie) {
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", ie.getLocalizedMessage());
                CliLogger.getInstance().logException(ce.getErrorMessage(), ie);
                exception = ce;
            }
            // Put after success or failure alike, because the consumer stops only when it sees
            // this marker.
            Buffer lastMessage = new Buffer("$$exitStream$$");
            try {
                queue.put(lastMessage);
            } catch (InterruptedException ie) {
                CliException ce = CliUtils.getCliException(0,
                    "EXCEPTION_INVALID_STREAM_COMMAND", ie.getLocalizedMessage());
                CliLogger.getInstance().logException(ce.getErrorMessage(), ie);
            }
        }

    }
}
