// Stand-in for the data-source library, which no registry serves (see README): what the Derby table
// function gets: the connection and the data source (a Derby user type, so Serializable).
package oracle.essbase.ds.vti;

import java.io.Serializable;

import oracle.essbase.ds.connection.ConnectionType;
import oracle.essbase.ds.datasource.DataSourceType;

public class ConnectionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ConnectionType connection;
    private final DataSourceType dataSource;

    public ConnectionInfo(ConnectionType connection, DataSourceType dataSource) {
        this.connection = connection;
        this.dataSource = dataSource;
    }

    public ConnectionType getConnection() {
        return connection;
    }

    public DataSourceType getDataSource() {
        return dataSource;
    }
}
