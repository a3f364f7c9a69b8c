// Stand-in for the data-source library, which no registry serves (see README): a named connection.
package oracle.essbase.ds.connection;

import java.io.Serializable;

public class ConnectionType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
