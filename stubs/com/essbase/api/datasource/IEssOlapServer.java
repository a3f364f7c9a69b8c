// Stand-in for the server's Java API, which no registry serves (see README): a server of the domain.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapServer {
    void connect() throws EssException;

    boolean isConnected();

    void disconnect() throws EssException;

    IEssOlapApplication getApplication(String applicationName) throws EssException;
}
