// Stand-in for the data-source library, which no registry serves (see README): a data source read by a query.
package oracle.essbase.ds.datasource;

public class DBDataSourceType extends DataSourceType {
    private static final long serialVersionUID = 1L;
    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
