/*
 * Carries what DataPump reads from a rules file: the source query used when none is given, whether
 * it is a data-load rules file, and the field delimiter, which is a comma unless set.
 */
package oracle.essbase.stream;

public class RuleFileInfo {
    private String query;
    
    private boolean isDataLoadRuleFile = false;
    
    //default delimiter is comma
    private char delimiter = ',';

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isDataLoadRuleFile() {
        return isDataLoadRuleFile;
    }

    public void setDataLoadRuleFile(boolean isDataLoadRuleFile) {
        this.isDataLoadRuleFile = isDataLoadRuleFile;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }
}
