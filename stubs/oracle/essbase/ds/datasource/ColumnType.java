// Stand-in for the data-source library, which no registry serves (see README): one column of a data source.
package oracle.essbase.ds.datasource;

import java.io.Serializable;

public class ColumnType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean nullable;
    private ColumnTypeType type;
    private int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setType(ColumnTypeType type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
