// Stand-in for the server's Java API, which no registry serves (see README): the API's entry point.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.domain.IEssDomain;

public interface IEssbase {

    IEssDomain signOn(String user, String password, boolean passwordIsToken, Object userData, String url)
        throws EssException;

    boolean isSignedOn();

    void signOff() throws EssException;

    class Home {
        public static IEssbase create(String version) {
            return new EssRestSession();
        }
    }
}
