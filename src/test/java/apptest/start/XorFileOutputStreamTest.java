package apptest.start;

import static org.junit.Assert.assertArrayEquals;

import de.teldatix.android.eyeguidecf.content.XorFileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class XorFileOutputStreamTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void firstWrittenByteDecidesBetweenPlainAndXor() throws Exception {
    // a plain zip ("PK...") is stored as it comes, also when it starts inside the buffer
    File plain = folder.newFile();
    try (XorFileOutputStream out = new XorFileOutputStream(plain, "ab")) {
      out.write(new byte[] {'x', 'P', 'K', 3}, 1, 3);
      out.write(new byte[] {9}, 0, 1);
    }
    assertArrayEquals(new byte[] {'P', 'K', 3, 9}, Files.readAllBytes(plain.toPath()));

    // anything else is inverted and XORed with the key, which runs on across writes
    File xored = folder.newFile();
    try (XorFileOutputStream out = new XorFileOutputStream(xored, "ab")) {
      out.write(new byte[] {'P', 1, 2}, 1, 2);
      out.write(new byte[] {3}, 0, 1);
    }
    assertArrayEquals(new byte[] {(byte) (1 ^ 0xFF ^ 'a'), (byte) (2 ^ 0xFF ^ 'b'), (byte) (3 ^ 0xFF ^ 'a')},
        Files.readAllBytes(xored.toPath()));
  }
}
