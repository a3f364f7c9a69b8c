// Stand-in for the OLAP server's REST API, which cannot be had here (see README and
// ../shared/STANDIN.md). It serves the calls the CLI makes from a data folder:
//   users.properties                  name=password,role
//   applications/<App>/               an application; .type (ASO or BSO), .status, .variables
//   applications/<App>/<Db>/          a database; .status, .variables, .filters, .locks, .lockedobjects
//   users/<name>/                     a user's files
// Every other file in those folders is one of their files; files whose names start with a dot
// are not listed. A database's loaded data is its file loaded.dat.
// Start: java -cp target/restcli-1.0.jar standin.RestServer PORT DATA_FOLDER [KEYSTORE PASSWORD]
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.jpountz.lz4.LZ4FrameInputStream;

/**
 * Serves a part of the OLAP REST API over HTTP or HTTPS from a data folder, with one handler
 * answering every call under one context path. The handler splits the URI into decoded segments
 * and a query map, lets /session log in or out, then needs a session cookie or Basic credentials
 * before routing to the about, applications, files or jobs branches. Applications, databases,
 * variables, filters and locks are read from folders and dot-files, and files are uploaded,
 * listed, downloaded and deleted under applications or users. Jobs run to their end before the
 * POST is answered, and their records are kept in memory by id, as sessions are, so both are lost
 * when the process ends. Errors travel as Fail exceptions, which the handler turns into JSON error
 * bodies.
 */
public class RestServer {

    /**
     * Every request path is cut at this prefix's length before it is split, so the handler sees
     * only the segments after it, e.g. /essbase/rest/v1/applications/Sample gives applications and
     * Sample.
     */
    public static final String CONTEXT = "/essbase/rest/v1";
    /**
     * Name of a database's loaded-data file: dataload jobs append to it, clear deletes it, and an
     * export with skipdata leaves out every file of this name.
     */
    private static final String LOADED_DATA = "loaded.dat";
    /**
     * Name of the file in the database folder to which dimbuild jobs append their data file.
     */
    private static final String DIMENSIONS = "dimensions.dat";
    /**
     * One mapper serves every thread of the pool; it is only used to read and write, never
     * reconfigured.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Root of the data folder; each request reads from or writes under it again, so edits to its
     * files show up without a restart.
     */
    private final Path data;
    /**
     * Session id to user name: a login on /session fills it, a DELETE there empties it, and every
     * other request looks up its JSESSIONID cookie here. It is concurrent because the pool handles
     * requests on several threads.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /**
     * Finished jobs by their id as text, each the map built by runJob; GET /jobs/<id> returns that
     * map as it is.
     */
    private final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<String, Map<String, Object>>();
    /**
     * Counter for job ids; incrementAndGet makes the first id 1 and keeps ids unique across
     * threads.
     */
    private final AtomicInteger jobIds = new AtomicInteger();

    private RestServer(Path data) {
        this.data = data;
    }

    /**
     * HTTPS is chosen only when four or more arguments are given; PORT and DATA_FOLDER are always
     * needed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: RestServer PORT DATA_FOLDER [KEYSTORE PASSWORD]");
            System.exit(2);
        }
        // Port 0 is allowed, so the address printed below is read back from the bound server
        // rather than from the argument.
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]),
            args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        System.out.println("Listening on " + (args.length > 3 ? "https" : "http") + "://localhost:"
            + server.getAddress().getPort() + "/essbase");
    }

    /** Starts the server on this machine's loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, Path data, String keyStore, String password) throws Exception {
        // Binding to the loopback address means only this machine can connect, whatever the port.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        // With a keystore, the one password opens both the store and its keys; passing null gives
        // the SSL context the default trust managers and random source.
        if (keyStore != null) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(keyStore)) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            // A backlog of 0 lets the system choose the queue length.
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        // One RestServer instance, and so one sessions map and one jobs map, serves every request
        // of this server; each call to start makes its own.
        server.createContext(CONTEXT, new RestServer(data)::handle);
        // A cached pool runs exchanges on their own threads, so handlers may run in parallel over
        // the shared maps and files.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** An error answer: its status and message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * HTTP status of the answer, e.g. 404 for a missing application, 400 for a bad job
         * parameter, 401 for a missing login.
         */
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Parses the path and query, authenticates, routes, and closes the exchange in every case. A
     * Fail gives its own status; any other runtime or I/O failure gives 500 with the exception's
     * toString as the message.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> path = new ArrayList<String>();
            // Empty segments from doubled or trailing slashes are dropped, e.g.
            // /essbase/rest/v1//files/ gives only files.
            for (String segment : exchange.getRequestURI().getRawPath().substring(CONTEXT.length()).split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            // A decoded segment that is exactly .. is refused before any routing, since segments
            // are later resolved as folder and file names under the data folder.
            if (path.contains("..")) {
                throw new Fail(400, "Invalid path");
            }
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            // A pair without = maps its decoded name to an empty string, and a repeated name keeps
            // its last value, e.g. a=1&a=2 gives a=2.
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String method = exchange.getRequestMethod();
            // Only /session itself is reachable without a login, since that is where a login
            // happens; its sub-paths fall through to the checks below and end as 404.
            if (path.equals(java.util.Collections.singletonList("session"))) {
                session(exchange, method);
                return;
            }
            // A known session cookie wins; Basic credentials are checked only when the cookie is
            // missing or unknown, and here they do not create a session.
            String user = session(cookie(exchange));
            if (user == null) {
                user = basicUser(exchange);
            }
            if (user == null) {
                throw new Fail(401, "Not authenticated");
            }
            // The bare context gives an empty path, so first is empty and the request ends in the
            // 404 branch.
            String first = path.isEmpty() ? "" : path.get(0);
            if (first.equals("about")) {
                Map<String, Object> about = new LinkedHashMap<String, Object>();
                about.put("version", "1.0.0");
                about.put("build", "stand-in");
                json(exchange, 200, about);
            } else if (first.equals("applications")) {
                applications(exchange, method, path, query);
            } else if (first.equals("files")) {
                files(exchange, method, path, query);
            } else if (first.equals("jobs") && method.equals("POST") && path.size() == 1) {
                // POST /jobs runs the job before answering, so the returned id already names a
                // finished record.
                json(exchange, 200, single("job_ID", runJob(user, JSON.readTree(readBody(exchange)))));
            } else if (first.equals("jobs") && path.size() == 2 && jobs.containsKey(path.get(1))) {
                json(exchange, 200, jobs.get(path.get(1)));
            } else {
                throw new Fail(404, "Not found: " + exchange.getRequestURI().getPath());
            }
        } catch (Fail f) {
            error(exchange, f.status, f.getMessage());
        } catch (RuntimeException | IOException e) {
            error(exchange, 500, e.toString());
        } finally {
            // Closing in finally ends the exchange even when error itself threw part-way.
            exchange.close();
        }
    }

    // ---- session

    private void session(HttpExchange exchange, String method) throws IOException {
        String id = cookie(exchange);
        if (method.equals("DELETE")) {
            // Logging out without a cookie, or with one already removed, is a 401, so a second
            // DELETE of the same session fails.
            if (id == null || sessions.remove(id) == null) {
                throw new Fail(401, "No such session");
            }
            json(exchange, 200, new HashMap<String, Object>());
            return;
        }
        String user = basicUser(exchange);
        // Valid Basic credentials always make a fresh session, even when the request already
        // carries a valid cookie; the old session stays in the map.
        if (user != null) {
            id = UUID.randomUUID().toString();
            sessions.put(id, user);
            // Path=/ sends the cookie with every path of the server, and HttpOnly hides it from
            // scripts.
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
        } else {
            user = session(id);
        }
        if (user == null) {
            throw new Fail(401, "Invalid user name or password");
        }
        Map<String, Object> answer = single("id", user);
        // The role is the entry's text after its last comma, because the greedy .*, removes
        // everything up to that comma, e.g. pw,admin gives admin.
        answer.put("role", users().getProperty(user).replaceAll(".*,", ""));
        json(exchange, 200, answer);
    }

    private String session(String id) {
        // Null for a missing cookie or for an id that was never issued or has been logged out.
        return id == null ? null : sessions.get(id);
    }

    private Properties users() throws IOException {
        Properties users = new Properties();
        // The file is read again on every call, so changes to it count from the next request; a
        // missing file raises an I/O error that handle turns into 500.
        try (InputStream in = Files.newInputStream(data.resolve("users.properties"))) {
            users.load(in);
        }
        return users;
    }

    /** The user of a valid HTTP Basic header, or null. */
    private String basicUser(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        // The text after "Basic " is decoded as UTF-8 and split at the first colon only, so a
        // password may contain colons, e.g. user:pa:ss gives user and pa:ss.
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String entry = users().getProperty(pair[0]);
        // The stored password is the entry's text before its last comma, e.g. the entry
        // pa,ss,admin holds password pa,ss and role admin.
        return pair.length == 2 && entry != null && entry.substring(0, entry.lastIndexOf(',')).equals(pair[1])
            ? pair[0] : null;
    }

    private static String cookie(HttpExchange exchange) {
        // Looks through every Cookie header and each of its semicolon-separated parts for the
        // first JSESSIONID, removing quotes from its value.
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    return pair[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    // ---- applications and databases

    private void applications(HttpExchange exchange, String method, List<String> path, Map<String, String> query)
        throws IOException {
        // Serves reads under /applications and one start or stop PUT: the list of applications,
        // one application's databases, and for an application or database its variables, filters
        // and locks. The method is looked at only for the PUT; missing dot-files give defaults or
        // empty lists.
        Path apps = data.resolve("applications");
        // /applications lists each subfolder with the first lines of its .type and .status,
        // defaulting to BSO and stopped.
        if (path.size() == 1) {
            List<Object> items = new ArrayList<Object>();
            for (Path app : folders(apps)) {
                Map<String, Object> item = single("name", app.getFileName().toString());
                item.put("type", firstLine(app.resolve(".type"), "BSO"));
                item.put("status", firstLine(app.resolve(".status"), "stopped"));
                items.add(item);
            }
            json(exchange, 200, single("items", items));
            return;
        }
        // An application and, below, a database must each exist as a path, or the answer is 404
        // naming it, e.g. Database Sample.Basic does not exist.
        Path target = existing(apps.resolve(path.get(1)), "Application " + path.get(1));
        // next is where the sub-resource starts: index 2 after the application, index 4 after
        // databases and the database name.
        int next = 2;
        if (path.size() > 2 && path.get(2).equals("databases")) {
            if (path.size() == 3) {
                List<Object> items = new ArrayList<Object>();
                for (Path db : folders(target)) {
                    Map<String, Object> item = single("name", db.getFileName().toString());
                    item.put("status", firstLine(db.resolve(".status"), "stopped"));
                    items.add(item);
                }
                json(exchange, 200, single("items", items));
                return;
            }
            target = existing(target.resolve(path.get(3)), "Database " + path.get(1) + "." + path.get(3));
            next = 4;
        }
        // rest joins the remaining segments, e.g. applications/Sample/databases/Basic/locks/blocks
        // gives locks/blocks, read from the database folder.
        String rest = String.join("/", path.subList(next, path.size()));
        List<Object> items = new ArrayList<Object>();
        // A PUT with an action on the application or database itself writes its .status: start
        // gives started and any other action gives stopped.
        if (rest.isEmpty() && method.equals("PUT") && query.containsKey("action")) {
            Files.write(target.resolve(".status"),
                (query.get("action").equals("start") ? "started" : "stopped").getBytes(StandardCharsets.UTF_8));
            json(exchange, 200, new HashMap<String, Object>());
            return;
        } else if (rest.equals("variables")) {
            Properties variables = new Properties();
            if (Files.exists(target.resolve(".variables"))) {
                try (InputStream in = Files.newInputStream(target.resolve(".variables"))) {
                    variables.load(in);
                }
            }
            // Copying into a TreeMap sorts the variable names, so items come in name order
            // whatever their order in the file.
            for (String name : new TreeMap<Object, Object>(variables).keySet().toArray(new String[0])) {
                Map<String, Object> item = single("name", name);
                item.put("value", variables.getProperty(name));
                items.add(item);
            }
        } else if (rest.equals("filters")) {
            // Filters, block locks and locked objects each come from a file of one comma-separated
            // record a line; a missing file gives an empty list.
            items = records(target.resolve(".filters"), "name");
        } else if (rest.equals("locks/blocks")) {
            items = records(target.resolve(".locks"), "count", "user", "duration");
        } else if (rest.equals("locks/objects")) {
            items = records(target.resolve(".lockedobjects"), "name", "type", "user", "time");
        } else {
            // Anything else, including a GET on the application or database itself, is a 404
            // naming the unmatched rest.
            throw new Fail(404, "Not found: " + rest);
        }
        json(exchange, 200, single("items", items));
    }

    /** One item a line of the file, its comma-separated fields under the given names. */
    private static List<Object> records(Path file, String... names) throws IOException {
        List<Object> items = new ArrayList<Object>();
        for (String line : lines(file)) {
            // The split limit equals the field count, so the last field keeps any further commas
            // and missing fields become empty, e.g. with name, type, user, time the line a,b gives
            // a, b and two empty strings.
            String[] fields = line.split(",", names.length);
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            for (int i = 0; i < names.length; i++) {
                item.put(names[i], i < fields.length ? fields[i].trim() : "");
            }
            items.add(item);
        }
        return items;
    }

    // ---- files

    private void files(HttpExchange exchange, String method, List<String> path, Map<String, String> query)
        throws IOException {
        // Serves uploads, tests, deletes, folder listings, size checks and downloads under
        // /files/applications and /files/users, mapping the segments after files straight onto
        // folders of the data folder. At least an area and one name under it are needed, so the
        // areas themselves cannot be listed.
        if (path.size() < 3 || !(path.get(1).equals("applications") || path.get(1).equals("users"))) {
            throw new Fail(404, "Not found");
        }
        if (path.get(1).equals("users")) {
            // A user's folder is made on first use, so a new user can upload or list without
            // setup; applications get no such folder.
            Files.createDirectories(data.resolve("users").resolve(path.get(2)));
        }
        Path target = data;
        for (String segment : path.subList(1, path.size())) {
            target = target.resolve(segment);
        }
        String where = "/" + String.join("/", path.subList(1, path.size()));
        if (method.equals("PUT")) {
            // An upload needs its parent folder to exist already and refuses to replace a file
            // unless overwrite=true is given.
            existing(target.getParent(), "Folder " + where.substring(0, where.lastIndexOf('/')));
            if (Files.exists(target) && !"true".equals(query.get("overwrite"))) {
                throw new Fail(400, "File " + where + " exists already");
            }
            Files.write(target, readBody(exchange));
            json(exchange, 200, new HashMap<String, Object>());
            return;
        }
        if (method.equals("HEAD")) {
            // HEAD answers 200 only for a regular file and 404 for a folder or nothing; -1 tells
            // the server there is no body.
            exchange.sendResponseHeaders(Files.isRegularFile(target) ? 200 : 404, -1);
            return;
        }
        // Every later branch, DELETE included, needs the path to exist.
        existing(target, "File " + where);
        if (method.equals("DELETE")) {
            // Files.delete throws on a folder that is not empty, which ends as a 500.
            Files.delete(target);
            json(exchange, 200, new HashMap<String, Object>());
        } else if (Files.isDirectory(target)) {
            List<Object> items = new ArrayList<Object>();
            String type = query.get("type");
            try (Stream<Path> list = Files.list(target)) {
                for (Path file : list.sorted().collect(Collectors.toList())) {
                    String name = file.getFileName().toString();
                    // The type is folder for a subfolder and otherwise the text after the last
                    // dot, or the whole name when there is none, e.g. data.txt gives txt and
                    // README gives README.
                    String extension = Files.isDirectory(file) ? "folder" : name.substring(name.lastIndexOf('.') + 1);
                    // Dot-files such as .status are hidden, and a type query keeps only entries of
                    // that type ignoring case, e.g. type=TXT keeps data.txt and type=folder keeps
                    // subfolders.
                    if (name.startsWith(".") || (type != null && !type.equalsIgnoreCase(extension))) {
                        continue;
                    }
                    Map<String, Object> item = single("name", name);
                    item.put("type", extension);
                    // Times are epoch milliseconds; a size is given only for files.
                    item.put("modifiedTime", Files.getLastModifiedTime(file).toMillis());
                    if (!Files.isDirectory(file)) {
                        item.put("sizeInBytes", Files.size(file));
                    }
                    items.add(item);
                }
            }
            json(exchange, 200, single("items", items));
        } else if ("validateUpload".equals(query.get("action"))) {
            // The stored length is compared with fileSize as decimal text, so 0100 does not match
            // 100, and a missing fileSize fails too.
            if (!String.valueOf(Files.size(target)).equals(query.get("fileSize"))) {
                throw new Fail(400, "File " + where + " has " + Files.size(target) + " bytes, not " + query.get("fileSize"));
            }
            json(exchange, 200, new HashMap<String, Object>());
        } else {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The length is sent ahead of the body, and the file is then streamed whole after the
            // headers.
            exchange.sendResponseHeaders(200, Files.size(target));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(target, out);
            }
        }
    }

    /** The request body, decoded when it came gzip or LZ4 compressed. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = exchange.getRequestBody();
        // Any other Content-Encoding, or none, passes the body through as it was sent.
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(in);
        } else if ("lz4".equalsIgnoreCase(encoding)) {
            in = new LZ4FrameInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        // Reading runs to the end of the stream, holding the whole body in memory.
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    // ---- jobs

    /** Runs a job to its end and records it; a failed job records status 400 and the reason. */
    private String runJob(String user, JsonNode request) throws IOException {
        Map<String, Object> job = new LinkedHashMap<String, Object>();
        // The id is taken before the job runs, so a failed job still has one and is recorded under
        // it.
        String id = String.valueOf(jobIds.incrementAndGet());
        String app = request.path("application").asText("");
        String db = request.path("db").asText("");
        JsonNode parameters = request.path("parameters");
        job.put("job_ID", id);
        job.put("jobtype", request.path("jobtype").asText());
        job.put("appName", app);
        job.put("dbName", db);
        job.put("startTime", System.currentTimeMillis());
        try {
            // On success the record gets the result fields, such as scriptOutputFileName or
            // infoMessage; statusCode is text, 200 or 400.
            job.putAll(execute(user, request.path("jobtype").asText(), app, db, parameters));
            job.put("statusCode", "200");
        } catch (Fail f) {
            job.put("statusCode", "400");
            job.put("errorMessage", f.getMessage());
        }
        job.put("endTime", System.currentTimeMillis());
        jobs.put(id, job);
        return id;
    }

    /**
     * Carries out one job type against the data folder and returns the fields to add to its
     * record, throwing Fail when a check fails. calc only checks its script, clear removes loaded
     * data, dataload and dimbuild append a file, scripts are echoed line by line, and the LCM
     * types zip or unzip an application.
     */
    private Map<String, Object> execute(String user, String type, String app, String db, JsonNode parameters)
        throws IOException {
        Map<String, Object> result = new HashMap<String, Object>();
        Path userFolder = data.resolve("users").resolve(user);
        switch (type) {
            case "calc":
                // calc needs the database and its script file but changes nothing.
                required(database(app, db), parameters, "script");
                break;
            case "clear":
                Files.deleteIfExists(database(app, db).resolve(LOADED_DATA));
                break;
            case "dataload":
            case "dimbuild": {
                Path folder = database(app, db);
                // A rule, when given, must exist in the database folder; a file, when given, is
                // appended to loaded.dat for dataload or dimensions.dat for dimbuild, which is
                // created first if needed.
                if (parameters.has("rule")) {
                    required(folder, parameters, "rule");
                }
                if (parameters.has("file")) {
                    Files.write(folder.resolve(type.equals("dataload") ? LOADED_DATA : DIMENSIONS),
                        Files.readAllBytes(required(folder, parameters, "file")),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else if (!parameters.has("rule") || !parameters.has("user") || !parameters.has("password")) {
                    throw new Fail(400, "A data file, or a rule file with a user and password, is missing");
                }
                break;
            }
            case "importExcel": {
                // catalogExcelPath is a data-folder path starting with a slash, which is dropped
                // before resolving; it defaults to the user's folder, e.g. /users/admin gives
                // users/admin.
                Path workbook = data.resolve(parameters.path("catalogExcelPath").asText("/users/" + user).substring(1));
                required(workbook, parameters, "importExcelFileName");
                if (app.isEmpty() || db.isEmpty()) {
                    throw new Fail(400, "The application or database name is missing");
                }
                Path appFolder = data.resolve("applications").resolve(app);
                // recreateApplication removes the whole application folder first; the database
                // folder is then made, so that database starts empty.
                if (parameters.path("recreateApplication").asBoolean()) {
                    delete(appFolder);
                }
                Files.createDirectories(appFolder.resolve(db));
                break;
            }
            case "maxl":
            case "groovy": {
                // Without an application, maxl and groovy scripts are read from the user's folder,
                // otherwise from the database folder, and the output goes beside the script.
                Path folder = app.isEmpty() ? userFolder : database(app, db);
                Path script = required(folder, parameters, "script");
                // The output is named after the script plus .out, e.g. calc.msh gives
                // calc.msh.out, and each run replaces it.
                Path output = folder.resolve(script.getFileName() + ".out");
                List<String> ran = new ArrayList<String>();
                // Each non-blank trimmed line becomes one executed line; nothing is evaluated.
                for (String statement : lines(script)) {
                    ran.add("executed: " + statement);
                }
                Files.write(output, ran, StandardCharsets.UTF_8);
                result.put("scriptOutputFileName",
                    "/" + data.relativize(output).toString().replace(java.io.File.separatorChar, '/'));
                break;
            }
            case "lcmexport":
                result.put("infoMessage", export(app, userFolder, parameters));
                break;
            case "lcmimport":
                result.put("infoMessage", importZip(userFolder, parameters));
                break;
            default:
                throw new Fail(400, "Unknown job type " + type);
        }
        return result;
    }

    /** Zips the application into the user's folder; with generateartifactlist the list goes in too. */
    private String export(String app, Path userFolder, JsonNode parameters) throws IOException {
        Path appFolder = existing(data.resolve("applications").resolve(app), "Application " + app);
        // Without zipFileName the zip is named after the application, and an existing zip of that
        // name is replaced.
        String zipName = parameters.path("zipFileName").asText(app + ".zip");
        boolean skipData = parameters.path("skipdata").asBoolean();
        List<String> entries = new ArrayList<String>();
        Files.createDirectories(userFolder);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(userFolder.resolve(zipName)));
            Stream<Path> walk = Files.walk(appFolder)) {
            // Files go in sorted path order, named relative to the application folder, e.g.
            // Basic/.status; dot-files are included, and folders only through their files.
            for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // skipdata leaves out loaded.dat at every level.
                if (skipData && file.getFileName().toString().equals(LOADED_DATA)) {
                    continue;
                }
                String entry = appFolder.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                entries.add(entry);
                zip.putNextEntry(new ZipEntry(entry));
                Files.copy(file, zip);
                zip.closeEntry();
            }
            if (parameters.path("generateartifactlist").asBoolean()) {
                // The list is named after the zip up to its first dot, e.g. Sample.zip gives
                // Sample.txt, and holds one entry path a line.
                zip.putNextEntry(new ZipEntry(zipName.substring(0, zipName.indexOf('.')) + ".txt"));
                zip.write((String.join("\n", entries) + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The count covers the application's files, not the list entry.
        return "Exported application " + app + (skipData ? " without data" : "") + ": " + entries.size()
            + " artifacts to /users/" + userFolder.getFileName() + "/" + zipName;
    }

    /** Unzips an uploaded export into the target application, only the listed entries with a list. */
    private String importZip(Path userFolder, JsonNode parameters) throws IOException {
        Path zipFile = required(userFolder, parameters, "zipFileName");
        String zipName = zipFile.getFileName().toString();
        // The target application defaults to the zip's name up to its first dot, e.g. Sample.zip
        // gives Sample.
        String app = parameters.path("targetApplicationName").asText(zipName.substring(0, zipName.indexOf('.')));
        // An artifactList file in the user's folder limits the import to entry names equal to one
        // of its trimmed lines.
        List<String> wanted = parameters.has("artifactList") ? lines(required(userFolder, parameters, "artifactList"))
            : null;
        Path appFolder = data.resolve("applications").resolve(app);
        // An existing application is refused unless overwrite is true, and then it is removed
        // whole before unzipping, so none of its files remain.
        if (Files.exists(appFolder)) {
            if (!parameters.path("overwrite").asBoolean()) {
                throw new Fail(400, "Application " + app + " exists already");
            }
            delete(appFolder);
        }
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                // Folder entries and names containing .. are skipped; folders are made from the
                // files' own paths.
                if (entry.isDirectory() || entry.getName().contains("..")
                    || (wanted != null && !wanted.contains(entry.getName()))) {
                    continue;
                }
                Path file = appFolder.resolve(entry.getName());
                Files.createDirectories(file.getParent());
                // Files.copy reads the current entry to its end from the zip stream and throws if
                // the target file already exists.
                Files.copy(zip, file);
                count++;
            }
        }
        // The application folder exists afterwards even when no entry was taken.
        Files.createDirectories(appFolder);
        return "Imported " + count + " artifacts into application " + app;
    }

    private Path database(String app, String db) {
        // The application is checked first, so a missing one is reported by name ahead of the
        // database.
        existing(data.resolve("applications").resolve(app), "Application " + app);
        return existing(data.resolve("applications").resolve(app).resolve(db), "Database " + app + "." + db);
    }

    /** The file that a job parameter names in the folder; the job fails naming it when it is missing. */
    private static Path required(Path folder, JsonNode parameters, String parameter) {
        if (!parameters.hasNonNull(parameter)) {
            throw new Fail(400, "The parameter " + parameter + " is missing");
        }
        String name = parameters.get(parameter).asText();
        Path file = folder.resolve(name);
        // A name containing .. fails as a missing file does, and so does a folder.
        if (name.contains("..") || !Files.isRegularFile(file)) {
            throw new Fail(400, "The file " + name + " does not exist in " + folder.getFileName());
        }
        return file;
    }

    // ---- helpers

    private static Path existing(Path path, String what) {
        // The path is returned unchanged so checks can be written inline; any existing path, file
        // or folder, passes.
        if (!Files.exists(path)) {
            throw new Fail(404, what + " does not exist");
        }
        return path;
    }

    private static List<Path> folders(Path folder) throws IOException {
        // Gives subfolders in sorted order; a missing folder gives an empty list, so a data folder
        // without applications lists none.
        if (!Files.isDirectory(folder)) {
            return new ArrayList<Path>();
        }
        try (Stream<Path> list = Files.list(folder)) {
            return list.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
    }

    /** The file's non-blank lines, trimmed; none when it is missing. */
    private static List<String> lines(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return new ArrayList<String>();
        }
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream().map(String::trim)
            .filter(line -> !line.isEmpty()).collect(Collectors.toList());
    }

    private static String firstLine(Path file, String otherwise) throws IOException {
        // First non-blank trimmed line, or the default when the file is missing or blank.
        List<String> lines = lines(file);
        return lines.isEmpty() ? otherwise : lines.get(0);
    }

    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                // Walking in reverse path order deletes children before their parents; the walk's
                // UncheckedIOException is unwrapped so callers see an IOException.
                for (Path path : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        }
    }

    private static Map<String, Object> single(String key, Object value) {
        // Insertion order is kept, so keys added later follow the first one in the JSON.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The exact byte length is sent ahead, and the body stream is closed here, so nothing more
        // can be written.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        // The error body holds errorCode as text and errorMessage; a HEAD answer gets the status
        // only, since it carries no body.
        Map<String, Object> body = single("errorCode", String.valueOf(status));
        body.put("errorMessage", message);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            json(exchange, status, body);
        }
    }
}
