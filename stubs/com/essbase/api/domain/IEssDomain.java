// Stand-in for the server's Java API, which no registry serves (see README): a signed-on domain.
package com.essbase.api.domain;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;

public interface IEssDomain {
    IEssOlapServer getOlapServer(String serverName) throws EssException;
}
