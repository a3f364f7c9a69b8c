/*
 * Request filter that turns the client property jersey.config.client.useEncoding, set by
 * RestUtils.getRestClient, into headers: Content-Encoding on requests with a body and
 * Accept-Encoding on those without.
 */
package oracle.essbase.restcli.utils;

import java.io.IOException;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;

public final class EncodingFilter implements ClientRequestFilter {

    public void filter(ClientRequestContext context) throws IOException {

        final String encoding = (String) context.getConfiguration().getProperty("jersey.config.client.useEncoding");
        CliLogger.getInstance().logInfo("Use encoding = " + encoding);
        if (encoding != null) {
            if (context.hasEntity()) {

                // A Content-Encoding header already on the request is kept.
                if (context.getHeaders().getFirst("Content-Encoding") == null) {
                    context.getHeaders().putSingle("Content-Encoding", encoding);
                }
            } else {
                context.getHeaders().putSingle("Accept-Encoding", encoding);
            }
        }
    }
}
