// Stand-in for the server's Java API, which no registry serves (see README): a rules file. The stand-in's
// own format is a properties file, written in the README:
//   kind=dataload | dimbuild, select=..., from=..., where=..., delimiter=comma | tab | space
package com.essbase.api.rulefile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EssRFRulesFile {

    private final Properties properties = new Properties();

    public void read(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        String kind = properties.getProperty("kind", "");
        if (!kind.equals("dataload") && !kind.equals("dimbuild")) {
            throw new IOException("Not a rules file: kind is \"" + kind + "\"");
        }
    }

    public EditorProperties getEditorProperties() {
        return new EditorProperties();
    }

    public DataSource getDatasource() {
        return new DataSource();
    }

    public class EditorProperties {
        /** 1 for a data load rules file, 2 for a dimension build rules file. */
        public int getViewMode() {
            return "dataload".equals(properties.getProperty("kind")) ? 1 : 2;
        }
    }

    public class DataSource {
        public EssRFSQLSource getSQLProperties() {
            return new EssRFSQLSource(properties.getProperty("select", ""), properties.getProperty("from", ""),
                properties.getProperty("where", ""));
        }

        public FileProperties getFileProperties() {
            return new FileProperties();
        }
    }

    public class FileProperties {
        /** 0 comma, 1 tab, 2 space. */
        public byte getColumnDelimiter() {
            String delimiter = properties.getProperty("delimiter", "comma");
            return (byte) (delimiter.equals("tab") ? 1 : delimiter.equals("space") ? 2 : 0);
        }
    }
}
