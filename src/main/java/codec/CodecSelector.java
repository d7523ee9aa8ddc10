package codec;

import java.util.List;

public interface CodecSelector {
  /** The decoders for mimeType, limited to those that play secure or tunneled content when asked. */
  List queryList(String mimeType, boolean secure, boolean tunneling) throws QueryException;
}
