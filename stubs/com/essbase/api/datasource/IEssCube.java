// Stand-in for the server's Java API, which no registry serves (see README): a cube (database).
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

/**
 * Declares only the cube methods streaming uses; the real interface has many more, such as
 * calculation and outline access.
 */
public interface IEssCube {
    byte[] copyOlapFileObjectFromServer(int objectType, String objectName, boolean lock) throws EssException;

    void beginDataload(boolean store, boolean unlock, boolean abortOnError, String ruleName, int ruleType)
        throws EssException;

    String[][] endDataload() throws EssException;

    void beginIncrementalBuildDim() throws EssException;

    void beginStreamBuildDim(String ruleName, int ruleType, short buildOption, String tempOutlineName)
        throws EssException;

    StringBuffer endStreamBuildDim(String errorFile, boolean overwrite) throws EssException;

    void endIncrementalBuildDim(short restructureOption, String tempOutlineName, String errorFile)
        throws EssException;

    void sendString(String data) throws EssException;

    void clearActive() throws EssException;
}
