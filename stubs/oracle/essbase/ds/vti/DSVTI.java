// Stand-in for the data-source library, which no registry serves (see README): the Derby table function that
// runs the data source's query on the source database and returns its rows.
package oracle.essbase.ds.vti;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.essbase.ds.connection.DBConnectionType;
import oracle.essbase.ds.datasource.DBDataSourceType;

public class DSVTI {
    public static ResultSet getInstanceWithParams(ConnectionInfo info) throws SQLException, ClassNotFoundException {
        DBConnectionType connection = (DBConnectionType) info.getConnection();
        if (connection.getDbDriver() != null && !connection.getDbDriver().isEmpty()) {
            Class.forName(connection.getDbDriver());
        }
        Connection source = DriverManager.getConnection(connection.getDbURL(), connection.getUser(),
            connection.getPassword());
        return source.createStatement().executeQuery(((DBDataSourceType) info.getDataSource()).getQuery());
    }
}
