// Stand-in for the data-source library, which no registry serves (see README): a JDBC connection.
package oracle.essbase.ds.connection;

public class DBConnectionType extends ConnectionType {
    private static final long serialVersionUID = 1L;
    private String dbURL;
    private String dbDriver;
    private String user;
    private String password;

    public String getDbURL() {
        return dbURL;
    }

    public void setDbURL(String dbURL) {
        this.dbURL = dbURL;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
