/*
 * Lists, in the platform's order, the names of decoders that handle a MIME type and, when asked,
 * secure or tunneled playback. getCodecs walks every codec the platform reports and uses
 * findSupportedType to match the type without regard to case. It then checks the features on the
 * capabilities of the type as the codec spells it.
 */
package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public final class CodecUtil {
  private CodecUtil() {}

  /** The names of the platform's decoders for mimeType that have the features asked for. */
  public static List getCodecs(String mimeType, boolean secure, boolean tunneling) throws QueryException {
    List<String> names = new ArrayList<>();
    try {
      for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
        // Encoders are skipped by leaving type null, which the next check treats as no match.
        String type = info.isEncoder() ? null : findSupportedType(info, mimeType);
        if (type == null) {
          continue;
        }
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
        if ((!secure || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
            && (!tunneling || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback))) {
          names.add(info.getName());
        }
      }
    } catch (RuntimeException e) {
      // A runtime failure while reading the codec list reaches the caller as the checked
      // QueryException.
      throw new QueryException(e);
    }
    return names;
  }

  private static String findSupportedType(MediaCodecInfo info, String mimeType) {
    for (String type : info.getSupportedTypes()) {
      if (type.equalsIgnoreCase(mimeType)) {
        return type;
      }
    }
    return null;
  }
}
