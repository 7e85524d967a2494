/*
 * Null-safe emptiness check and Java-serialization round trip for lists.
 */
package app.util2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ListUtils {
  public static <T> boolean isEmpty(List<T> list) {
    return list == null || list.isEmpty();
  }

  /**
   * Uses standard Java serialization, so the list and every element must be Serializable, or a
   * NotSerializableException is thrown.
   */
  public static <T> byte[] serialize(List<T> list) throws IOException {
    ObjectOutputStream outputStream;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    outputStream = new ObjectOutputStream(byteArrayOutputStream);
    outputStream.writeObject(list);

    return byteArrayOutputStream.toByteArray();
  }

  public static <T> List<T> deserialize(byte[] buffer)
      throws IOException, ClassNotFoundException {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
    ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);
    // The cast is unchecked: element types are not verified, so a wrong type only shows up later
    // when an element is read.
    List<T> list = (List<T>) ois.readObject();

    return list;
  }
}
