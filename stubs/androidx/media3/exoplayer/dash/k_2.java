// Stand-in for a media-player library class (a DASH playback step) that cannot be had here:
// it holds one step and runs it when D is called.
package androidx.media3.exoplayer.dash;

public class k_2 {
  private final Runnable step;

  public k_2(Runnable step) {
    this.step = step;
  }

  public static void D(k_2 k) {
    k.step.run();
  }
}
