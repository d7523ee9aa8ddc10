/*
 * Covers helpers that touch Android APIs, run under Robolectric: SessionHolder keeping a
 * LogSessionId, TagWriter writing an XML element value and loading service providers,
 * ProviderFactory and TrackBuilder as settings and track factories, and SystemUiMode as a
 * CodecSelector. The codec test registers three fake AAC codecs with ShadowMediaCodecList and then
 * queries them by MIME type and two boolean feature flags.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.metrics.LogSessionId;
import android.util.Xml;
import org.robolectric.RuntimeEnvironment;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.xmlpull.v1.XmlSerializer;

/** SessionHolder, TagWriter, ProviderFactory/TrackBuilder, codec query. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {
  @Test
  public void sessionHolderGivesBackItsLogSessionIdOnApi35() {
    // getLogSessionId returns the very object passed in, which assertSame checks by identity.
    LogSessionId id = new LogSessionId("session-1");
    SessionHolder holder = new SessionHolder(id, "player");
    assertSame(id, holder.getLogSessionId());
    // The tag-only form is for API levels below 31.
    assertThrows(IllegalStateException.class, () -> new SessionHolder("player"));
  }

  @Test
  public void tagWriterClosesAnOpenedElementWithTheValue() throws Exception {
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter out = new StringWriter();
    serializer.setOutput(out);
    // The test opens "count" itself. writeTagValue writes the value and closes the element by
    // namespace and name, so the serializer must already be inside that start tag. No XML
    // declaration appears because startDocument is never called.
    serializer.startTag(null, "stats");
    serializer.startTag(null, "count");
    TagWriter.writeTagValue(42, serializer, null, "count");
    serializer.endTag(null, "stats");
    serializer.endDocument();
    assertEquals("<stats><count>42</count></stats>", out.toString());

    // The raw iterator yields exactly one provider, a DefaultServiceProvider, and then has no
    // more.
    Iterator services = TagWriter.loadServices();
    assertTrue(services.next() instanceof providers.DefaultServiceProvider);
    assertFalse(services.hasNext());
  }

  @Test
  public void providerFactoryBuildsSettingsFromTheContextsSource() {
    Context context = RuntimeEnvironment.getApplication();
    Object source = new Object();
    // get builds Settings from the context and from what the SourceFactory returns for that
    // context. The lambda returns the source only for the same context, so passing any other
    // context would show up as a null source.
    player.Settings settings = new ProviderFactory(context,
        (provider.SourceFactory) c -> c == context ? source : null).get();
    assertSame(context, settings.context);
    assertSame(source, settings.source);
  }

  @Test
  public void trackFactoriesKeepTheSupportedTracks() {
    selection.TrackParameters parameters = new selection.TrackParameters(2);
    int[] trackSupport = {2, 1, 3};
    model.TrackGroup english = new model.TrackGroup("en");
    // With support values {2, 1, 3}, group 0 yields track indexes 0 and 2, while group index 1
    // yields nothing. The result lists track indexes, not support values.
    selection.TrackFactory bySupport = new ProviderFactory(parameters, new int[] {3, 1});
    assertEquals(Arrays.asList(0, 2), bySupport.buildTracks(0, english, trackSupport));
    assertEquals(Collections.emptyList(), bySupport.buildTracks(1, english, trackSupport));

    // For the "en" group, TrackBuilder keeps the same indexes 0 and 2; a "de" group gives an empty
    // list whatever the support values.
    selection.TrackFactory byLanguage = new TrackBuilder(parameters, "en");
    assertEquals(Arrays.asList(0, 2), byLanguage.buildTracks(0, english, trackSupport));
    assertEquals(Collections.emptyList(),
        byLanguage.buildTracks(0, new model.TrackGroup("de"), trackSupport));
  }

  /**
   * Builds an AAC stereo 44.1 kHz codec with secure playback switched on or off. The encoder flag
   * is set on both the info and its capabilities so that they agree.
   */
  private static MediaCodecInfo codec(String name, boolean encoder, boolean secure) {
    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
    format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, secure);
    return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(format).setIsEncoder(encoder).build())
        .build();
  }

  @Test
  public void codecQueryListsThePlatformsDecodersWithTheAskedFeatures() throws Exception {
    // Registers a plain decoder, a secure decoder and an encoder, all for AAC.
    ShadowMediaCodecList.addCodec(codec("aac.decoder", false, false));
    ShadowMediaCodecList.addCodec(codec("aac.secure.decoder", false, true));
    ShadowMediaCodecList.addCodec(codec("aac.encoder", true, false));
    codec.CodecSelector selector = new SystemUiMode();

    // The encoder is never listed, and MIME matching ignores case (the upper-case string is the
    // AAC type). The first flag set keeps only the secure decoder, the second flag set leaves none
    // of these codecs, and an unregistered type gives an empty list.
    assertEquals(Arrays.asList("aac.decoder", "aac.secure.decoder"),
        selector.queryList(MediaFormat.MIMETYPE_AUDIO_AAC, false, false));
    assertEquals(Arrays.asList("aac.decoder", "aac.secure.decoder"),
        selector.queryList("AUDIO/MP4A-LATM", false, false));
    assertEquals(Collections.singletonList("aac.secure.decoder"),
        selector.queryList(MediaFormat.MIMETYPE_AUDIO_AAC, true, false));
    assertEquals(Collections.emptyList(), selector.queryList(MediaFormat.MIMETYPE_AUDIO_AAC, false, true));
    assertEquals(Collections.emptyList(), selector.queryList(MediaFormat.MIMETYPE_VIDEO_AVC, false, false));
  }
}
