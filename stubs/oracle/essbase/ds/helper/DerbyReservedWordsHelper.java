// Stand-in for the data-source library, which no registry serves (see README): turns a source column name
// into a Derby column name: a quoted identifier, so reserved words and any characters stay valid.
package oracle.essbase.ds.helper;

public class DerbyReservedWordsHelper {
    public static String getValidDerbyName(String columnName) {
        return "\"" + columnName.replace("\"", "\"\"") + "\"";
    }
}
