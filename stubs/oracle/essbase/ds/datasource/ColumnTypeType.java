// Stand-in for the data-source library, which no registry serves (see README): column types.
package oracle.essbase.ds.datasource;

public enum ColumnTypeType {
    STRING, DOUBLE
}
