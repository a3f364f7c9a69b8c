// Stand-in for the data-source library, which no registry serves (see README): data source kinds.
package oracle.essbase.ds.datasource;

public enum DatasourceTypes {
    DB
}
