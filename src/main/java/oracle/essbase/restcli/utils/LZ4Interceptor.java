/*
 * Compresses outgoing request bodies in LZ4 frame format when Content-Encoding matches LZ in any
 * case. Responses pass through undecoded. RestUtils registers it together with EncodingFilter,
 * which sets that header.
 */
package oracle.essbase.restcli.utils;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.ReaderInterceptor;
import javax.ws.rs.ext.ReaderInterceptorContext;
import javax.ws.rs.ext.WriterInterceptor;
import javax.ws.rs.ext.WriterInterceptorContext;

import net.jpountz.lz4.LZ4FrameOutputStream;

public class LZ4Interceptor implements WriterInterceptor, ReaderInterceptor {

    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {

        Object o = context.getHeaders().getFirst("Content-Encoding");

        if (o != null && CliConstants.Encoding.LZ.toString().equalsIgnoreCase(o.toString())) {
             // Uses 4 MB blocks. The stream is swapped before proceed so that the entity is
             // written through it.
             context.setOutputStream(new LZ4FrameOutputStream(context.getOutputStream(), LZ4FrameOutputStream.BLOCKSIZE.SIZE_4MB));
            CliLogger.getInstance().logInfo("Encoding using LZ4");

        }
        context.proceed();
    }

    @Override
    public Object aroundReadFrom(ReaderInterceptorContext context) throws IOException, WebApplicationException {
        return context.proceed();
    }

}
