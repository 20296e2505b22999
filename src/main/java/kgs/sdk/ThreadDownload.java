/*
 * Copies a stream to a file on its own thread, counting written bytes in nowSize; setting exitFlag
 * stops after the current chunk.
 */
package kgs.sdk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThreadDownload extends Thread {

  public InputStream in;
  public FileOutputStream out;
  public long nowSize;
  public volatile boolean endFlag;
  public volatile boolean exitFlag;

  @Override
  public void run() {

    try {

      nowSize = 0;
      byte[] data = new byte[MAX_DL_SIZE];
      int size;

      while ((size = in.read(data)) > 0) {
        out.write(data, 0, size);
        nowSize += size;
        if (exitFlag) {
          break;
        }
      }

      endFlag = true;

    } catch (IOException e) {
      // A read or write failure leaves endFlag false; an exitFlag break still sets it true.
      endFlag = false;
    }

  }

  final private static int MAX_DL_SIZE = 16384;

}
