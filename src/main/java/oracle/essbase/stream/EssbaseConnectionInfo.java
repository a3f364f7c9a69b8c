/*
 * Holds the Essbase session and the OLAP server that StreamToEssbase.createConnection returns, so
 * that DataPump can pass both back to closeConnection.
 */
package oracle.essbase.stream;

import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssbase;

public class EssbaseConnectionInfo {

    IEssbase       ess;

    IEssOlapServer olapSvr;

    public IEssbase getEss() {
        return ess;
    }

    public void setEss(IEssbase ess) {
        this.ess = ess;
    }

    public IEssOlapServer getOlapSvr() {
        return olapSvr;
    }

    public void setOlapSvr(IEssOlapServer olapSvr) {
        this.olapSvr = olapSvr;
    }

}
