/*
 * File stream that transforms the bytes written through write(byte[], int, int). The first byte of
 * the first write decides, for the whole stream, whether data passes unchanged or every byte is
 * inverted and xored with the next key byte. The key position carries across calls, so splitting
 * the data into several writes gives the same file as a single write.
 */
package de.teldatix.android.eyeguidecf.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XorFileOutputStream extends FileOutputStream {
  /**
   * Stays null until the first write makes the decision.
   */
  private Boolean xorEnabled = null;
  private int keyPosition = 0;
  private final byte[] key;

  public XorFileOutputStream(File file, String key) throws FileNotFoundException {
    super(file);
    // Key bytes use the platform default charset.
    this.key = key.getBytes();
  }

  @Override
  public void write(byte[] input, int start, int len) throws IOException {
    // plain zip data (starting with 'P') is written unchanged, anything else is xored
    if (xorEnabled == null) {
      if (input[start] == 'P')
        xorEnabled = false;
      else
        xorEnabled = true;
    }

    byte[] output = input;
    int offset = start;
    if (xorEnabled) {
      // A copy is transformed, so the caller's buffer is left unchanged.
      output = new byte[len];
      offset = 0;
      for (int i = 0; i < len; i++) {
        // Wraps before each use: with a 4-byte key, a 6-byte write uses positions 0, 1, 2, 3, 0,
        // 1, and the next write starts at 2.
        keyPosition %= key.length;
        output[i] = (byte) ((input[start + i] ^ (byte) 0xFF ^ key[keyPosition++]) & 0xFF);
      }
    }

    super.write(output, offset, len);
  }
}
