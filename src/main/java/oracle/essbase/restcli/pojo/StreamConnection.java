package oracle.essbase.restcli.pojo;

/**
 * A named local connection to a source database. CreateLocalConnection stores it as JSON in the
 * CLI's password store and DataPump reads it back.
 */
public class StreamConnection {
  private String name;
  private String connectionString;
  private String jdbcDriver;
  private String user;
  private String password;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getConnectionString() {
    return connectionString;
  }

  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }

  public String getJdbcDriver() {
    return jdbcDriver;
  }

  public void setJdbcDriver(String jdbcDriver) {
    this.jdbcDriver = jdbcDriver;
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
