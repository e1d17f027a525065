package jp.co.fenrovex.ic.connectstation.preview;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

// skip()が一度に全量を読み飛ばさない場合に備え、要求量に達するまで繰り返す
public final class FullSkipInputStream extends BufferedInputStream
{
    public FullSkipInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Repeats until n bytes are skipped. When the wrapped stream skips 0, one byte is read to make
     * progress, so fewer than n are returned only at end of stream.
     */
    @Override
    public final long skip(long n) throws IOException
    {
        long skipped = 0;
        while (skipped < n) {
            long skipping = in.skip(n - skipped);
            if (skipping == 0) {
                if (read() >= 0) {
                    skipping = 1;
                }
                else { // EOF
                    break;
                }
            }
            skipped += skipping;
        }
        return skipped;
    }
}
