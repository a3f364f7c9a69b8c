/*
 * Handles gzip for JAX-RS entity streams, keyed on the Content-Encoding header. An outgoing body
 * whose header matches GZIP in any case is written through MyGzipOutputStream with
 * CliConstants.BUFFER_SIZE. A response with that header is read through GZIPInputStream. RestUtils
 * registers it together with EncodingFilter, which sets the outgoing header.
 */
package oracle.essbase.restcli.utils;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.ReaderInterceptor;
import javax.ws.rs.ext.ReaderInterceptorContext;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

public class GzipInterceptor implements ReaderInterceptor, WriterInterceptor {


    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {

        Object o = context.getHeaders().getFirst("Content-Encoding");

        if (o != null && CliConstants.Encoding.GZIP.toString().equalsIgnoreCase(o.toString())) {
            context.setOutputStream(new MyGzipOutputStream(context.getOutputStream(), CliConstants.BUFFER_SIZE));
        }
        // The stream must be swapped before proceed, because proceed writes the entity through
        // whatever stream is set at that moment.
        context.proceed();

    }

    @Override
    public Object aroundReadFrom(ReaderInterceptorContext context) throws IOException, WebApplicationException {

        Object o = context.getHeaders().getFirst("Content-Encoding");

        if (o != null && CliConstants.Encoding.GZIP.toString().equalsIgnoreCase(o.toString())) {
            context.setInputStream(new GZIPInputStream(context.getInputStream()));
        }

        return context.proceed();
    }

}
