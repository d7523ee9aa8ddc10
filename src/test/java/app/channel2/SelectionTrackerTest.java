/*
 * Tests SelectionTracker, which holds a list of PeriodIds, selects the one matching the player's
 * current period uid, its ad state and the next ad group at the playback position, and records the
 * Timeline each tracked period was seen in. FakeTimeline and FakePlayer expose plain fields that
 * the tests set directly before calling update, refreshSelection or updateTimeline. Position is
 * turned into period time as milliseconds × 1000 minus the 1 s offset, then placed among the ad
 * group times.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import media.PeriodInfo;
import media.PlaybackState;
import media.Timeline;
import org.junit.Test;
import source.PeriodId;

/** SelectionTracker against a player and timelines the test hands in. */
public class SelectionTrackerTest {
  /** Periods by uid; each starts 1 s into its window, ad groups at 0 s, 3 s and 10 s. */
  static final class FakeTimeline implements Timeline {
    /**
     * A period's index is its position in this list, so getIndexOfPeriod gives -1 for a uid the
     * timeline does not hold.
     */
    final List<Object> uids;

    FakeTimeline(Object... uids) {
      this.uids = Arrays.asList(uids);
    }

    @Override public int getIndexOfPeriod(Object uid) {
      return uids.indexOf(uid);
    }

    @Override public boolean isEmpty() {
      return uids.isEmpty();
    }

    @Override public Object getUidOfPeriod(int index) {
      return uids.get(index);
    }

    /**
     * Every period looks the same: offset 1,000,000 µs and ad groups at 0, 3 s and 10 s, all in
     * microseconds. The method fills in and returns the caller's holder and ignores index and
     * setIds.
     */
    @Override public PeriodInfo getPeriod(int index, PeriodInfo holder, boolean setIds) {
      holder.offset = 1_000_000L;
      holder.adGroupTimes = new long[] {0L, 3_000_000L, 10_000_000L};
      return holder;
    }
  }

  /**
   * Position is in milliseconds while timeline values are in microseconds; adGroup and adIndex
   * stay at -1 unless a test sets up an ad.
   */
  static final class FakePlayer implements PlaybackState {
    Timeline timeline;
    int periodIndex;
    boolean playingAd;
    long positionMs;
    int adGroup = -1;
    int adIndex = -1;

    FakePlayer(Timeline timeline) {
      this.timeline = timeline;
    }

    @Override public Timeline getTimeline() {
      return timeline;
    }

    @Override public int getCurrentPeriodIndex() {
      return periodIndex;
    }

    @Override public boolean isPlayingAd() {
      return playingAd;
    }

    @Override public long getPosition() {
      return positionMs;
    }

    @Override public int getCurrentAdGroupIndex() {
      return adGroup;
    }

    @Override public int getCurrentAdIndexInAdGroup() {
      return adIndex;
    }
  }

  /**
   * Ad group and ad index -1 mark a content period; nextAdGroup is the index of the next ad group
   * after the position.
   */
  private static PeriodId content(Object uid, int nextAdGroup) {
    return new PeriodId(uid, -1, -1, nextAdGroup);
  }

  /**
   * JUnit builds a new test instance per method, so each test starts with a fresh tracker.
   */
  private final SelectionTracker tracker = new SelectionTracker(new PeriodInfo());

  @Test
  public void updateSelectsTheContentPeriodAtThePlayersPositionAndRecordsTimelines() {
    FakeTimeline timeline = new FakeTimeline("a", "b");
    FakePlayer player = new FakePlayer(timeline);
    player.positionMs = 5000; // 4 000 000 us into the period: after ad group 1, before group 2
    PeriodId otherGroup = content("a", 1);
    PeriodId current = content("a", 2);
    PeriodId next = content("b", 0);
    PeriodId unknown = content("z", 0);

    // Pending comes back as the id passed in. Here previous is the first list entry and lastPeriod
    // the last.
    tracker.update(Arrays.asList(otherGroup, current, next, unknown), next, player);

    assertSame(current, tracker.getSelected());
    assertSame(otherGroup, tracker.getPrevious());
    assertSame(next, tracker.getPending());
    assertSame(unknown, tracker.getLastPeriod());
    // current and next have uids a and b, which are in the timeline, so both get it recorded;
    // unknown has uid z, which is not.
    assertSame(timeline, tracker.getStateFor(current));
    assertSame(timeline, tracker.getStateFor(next));
    assertNull(tracker.getStateFor(unknown)); // never in a timeline
  }

  @Test
  public void adPeriodMatchesOnlyItsGroupAndIndexWhileAnAdPlays() {
    FakePlayer player = new FakePlayer(new FakeTimeline("a"));
    player.playingAd = true;
    player.adGroup = 1;
    player.adIndex = 0;
    PeriodId contentA = content("a", -1);
    // otherAd differs from ad only in its ad index (1 instead of 0), so it does not match the
    // player's group 1, index 0.
    PeriodId otherAd = new PeriodId("a", 1, 1, -1);
    PeriodId ad = new PeriodId("a", 1, 0, -1);

    tracker.update(Arrays.asList(contentA, otherAd, ad), ad, player);
    assertSame(ad, tracker.getSelected());

    // Back to content: the existing selection stays on update, refresh finds the content period.
    player.playingAd = false;
    player.positionMs = 2000; // 1 s into the period: after ad group 0, before group 1 at 3 s
    PeriodId contentBeforeGroup1 = content("a", 1);
    tracker.update(Arrays.asList(contentA, contentBeforeGroup1), ad, player);
    assertSame(ad, tracker.getSelected());
    assertSame(player.timeline, tracker.getStateFor(ad)); // recorded though outside the list
    // refreshSelection re-evaluates against the current list and player state, moving the
    // selection off the ad to the content period.
    tracker.refreshSelection(player);
    assertSame(contentBeforeGroup1, tracker.getSelected());

    // Nothing matches: the selection becomes null.
    player.timeline = new FakeTimeline();
    tracker.refreshSelection(player);
    assertNull(tracker.getSelected());
  }

  @Test
  public void emptyListFallsBackToThePreviousPeriodAndKeepsPending() {
    FakePlayer player = new FakePlayer(new FakeTimeline("x", "a"));
    // Period index 1 is uid "a". Position 0 ms gives 0 − 1,000,000 = −1,000,000 µs, so the next ad
    // group is 0.
    player.periodIndex = 1;
    PeriodId first = content("a", 0); // position 0 lies before ad group 0
    PeriodId pending = content("x", 0);
    tracker.update(Collections.singletonList(first), pending, player);
    assertSame(first, tracker.getSelected());

    // An empty list clears lastPeriod but keeps previous and pending. Refresh then falls back to
    // previous, because its uid still matches the current period.
    tracker.update(Collections.emptyList(), null, player);
    assertNull(tracker.getLastPeriod());
    assertSame(first, tracker.getPrevious());
    assertSame(pending, tracker.getPending());
    tracker.refreshSelection(player);
    assertSame(first, tracker.getSelected());
    assertSame(player.timeline, tracker.getStateFor(first));
    assertSame(player.timeline, tracker.getStateFor(pending));

    player.periodIndex = 0; // the previous period is no longer current
    // updateTimeline re-checks the selection: previous has uid "a", which is not at index 0 ("x"),
    // so nothing is selected.
    tracker.updateTimeline(player);
    assertNull(tracker.getSelected());
  }

  @Test
  public void rebuiltStatesCarryEarlierTimelinesForPeriodsThatLeftTheTimeline() {
    FakeTimeline first = new FakeTimeline("a", "b");
    FakePlayer player = new FakePlayer(first);
    PeriodId a = content("a", 0);
    PeriodId b = content("b", 0);
    PeriodId c = content("c", 0);
    tracker.update(Arrays.asList(a, b), b, player);

    FakeTimeline second = new FakeTimeline("b", "c");
    player.timeline = second;
    // States are rebuilt from the new timeline: a, gone from it, keeps the first timeline, while b
    // now maps to the second.
    tracker.updateTimeline(player);
    assertSame(first, tracker.getStateFor(a));
    assertSame(second, tracker.getStateFor(b));
    assertNull(tracker.getStateFor(c)); // not tracked

    // A new list drops a from tracking, and c, now in the timeline, gets the second timeline
    // recorded.
    tracker.update(Arrays.asList(b, c), c, player);
    assertNull(tracker.getStateFor(a)); // no longer tracked
    assertSame(second, tracker.getStateFor(c));
  }

  @Test
  public void nonEmptyListNeedsAPendingPeriod() {
    FakePlayer player = new FakePlayer(new FakeTimeline("a"));
    // A non-empty list with a null pending id throws NullPointerException.
    assertThrows(NullPointerException.class,
        () -> tracker.update(Collections.singletonList(content("a", 0)), null, player));
  }
}
