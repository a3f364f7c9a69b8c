// Stand-in for the data-source library, which no registry serves (see README): a data source and its columns.
package oracle.essbase.ds.datasource;

import java.io.Serializable;

public class DataSourceType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String connection;
    private String description;
    private ColumnsType columns;
    private DatasourceTypes type;

    public void setName(String name) {
        this.name = name;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ColumnsType getColumns() {
        return columns;
    }

    public void setColumns(ColumnsType columns) {
        this.columns = columns;
    }

    public void setType(DatasourceTypes type) {
        this.type = type;
    }
}
