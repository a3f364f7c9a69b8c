// Stand-in for the server's Java API, which no registry serves (see README): the SQL part of a rules file.
package com.essbase.api.rulefile;

public class EssRFSQLSource {
    private final String select;
    private final String from;
    private final String where;

    public EssRFSQLSource(String select, String from, String where) {
        this.select = select;
        this.from = from;
        this.where = where;
    }

    public String getSelectStatement() {
        return select;
    }

    public String getFromStatement() {
        return from;
    }

    public String getWhereStatement() {
        return where;
    }
}
