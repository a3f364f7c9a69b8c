// Stand-in for the server's Java API, which no registry serves (see README): an application.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapApplication {
    IEssCube getCube(String cubeName) throws EssException;
}
