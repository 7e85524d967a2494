/*
 * Small file helpers for whole-file byte and UTF-8 text reads and writes, deletion and directory
 * creation. readFile and writeFile build on readBytes and writeBytes.
 */
package app.util2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class FileUtils {

  /**
   * Creates or truncates the file. I/O errors are printed and swallowed, so the caller cannot tell
   * that a write failed.
   */
  public static void writeBytes(byte[] buffer, String filePath) {
    File file = new File(filePath);

    try (FileOutputStream outputStream = new FileOutputStream(file);
         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {

      bufferedOutputStream.write(buffer);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false both when the file is missing and when deletion fails.
   */
  public static boolean deleteFile(String filePath) {
    File file = new File(filePath);
    if (file.exists()) {
      return file.delete();
    }
    return false;
  }

  public static byte[] readBytes(String filePath) throws IOException {
    File file = new File(filePath);

    try (FileInputStream inputStream = new FileInputStream(file);
         FileChannel channel = inputStream.getChannel()) {
      // Sizes the buffer from the file length and returns its backing array, so the result has
      // exactly that length.
      ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());

      channel.read(byteBuffer);

      return byteBuffer.array();
    }
  }

  /**
   * Copies the stream into the file, creating or truncating it; the stream is left open.
   */
  public static void writeToFile(InputStream inputStream, File file) throws IOException {
    try (FileOutputStream outputStream = new FileOutputStream(file)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, read);
      }
    }
  }

  /**
   * Also creates missing parents; returns false if the directory already exists or cannot be made.
   */
  public static boolean mkdirs(File directory) {
    return directory.mkdirs();
  }

  /**
   * The file's text as UTF-8, or "" when it cannot be read.
   */
  public static String readFile(File file) {
    try {
      return new String(readBytes(file.getPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Encodes the text as UTF-8; writeBytes swallows any write failure.
   */
  public static void writeFile(File file, String text) {
    writeBytes(text.getBytes(StandardCharsets.UTF_8), file.getPath());
  }
}
