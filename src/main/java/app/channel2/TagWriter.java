package app.channel2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public final class TagWriter implements util.ActionConsumer {
  /**
   * Writes the decimal representation of {@code value} as text, then closes the element.
   *
   * @param value the value to write
   * @param xmlSerializer the XML serializer to write to
   * @param namespace the namespace URI for the tag
   * @param name the element name
   * @throws IOException if serialization fails
   */
  public static void writeTagValue(
      int value, XmlSerializer xmlSerializer, String namespace, String name) throws IOException {
    // Writes only the text and the end tag, so the caller must already have opened the element
    // with startTag using the same namespace and name.
    xmlSerializer.text(String.valueOf(value));
    xmlSerializer.endTag(namespace, name);
  }

  @Override
  public void accept(Object o) {
    ((app.channel2.Host) o).onMetricsReported();
  }
public TagWriter(Engine engine, int value, long first, long second) { }

  /** Returns the bundled service providers. */
  public static Iterator loadServices() {
    try {
      return Arrays.asList(
        new spi.ServiceProvider[] {new providers.DefaultServiceProvider()}
      ).iterator();
    } catch (Throwable e) {
      // Any failure while building the list, errors included, is rethrown as
      // ServiceConfigurationError with the original as its cause.
      throw new java.util.ServiceConfigurationError(e.getMessage(), e);
    }
  }
}
