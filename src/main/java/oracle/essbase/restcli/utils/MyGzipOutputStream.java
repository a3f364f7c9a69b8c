package oracle.essbase.restcli.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class MyGzipOutputStream extends GZIPOutputStream {
    /*Created just to track Gzip's deflate time*/

    public static long time = 0;

    public MyGzipOutputStream(OutputStream out) throws IOException {
        super(out);
        this.def.end();
        this.def = new Deflater(Deflater.BEST_SPEED, true);
    }

    public MyGzipOutputStream(OutputStream out, int buffer) throws IOException {
        super(out, buffer);
        this.def.end();
        this.def = new Deflater(Deflater.BEST_SPEED, true);
    }

    /**
     * Deflates the next chunk and adds the elapsed milliseconds to {@link #time}.
     * @throws IOException if an I/O error has occurred
     */
    @Override
    protected void deflate() throws IOException {
        long start = System.currentTimeMillis();
        super.deflate();
        long end = System.currentTimeMillis();
        time += (end - start);
    }

}
