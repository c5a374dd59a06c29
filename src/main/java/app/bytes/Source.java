/*
 * A producer that reads up to byteCount bytes into a Buffer, with a timeout and close.
 */
package app.bytes;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
  long read(Buffer sink, long byteCount) throws IOException;

  Timeout timeout();

  @Override void close() throws IOException;
}
