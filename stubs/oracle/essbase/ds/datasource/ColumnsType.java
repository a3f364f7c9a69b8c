// Stand-in for the data-source library, which no registry serves (see README): the columns of a data source.
package oracle.essbase.ds.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ColumnsType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<ColumnType> column = new ArrayList<ColumnType>();

    public List<ColumnType> getColumn() {
        return column;
    }
}
