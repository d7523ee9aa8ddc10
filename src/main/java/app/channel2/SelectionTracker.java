package app.channel2;

import media.PeriodInfo;
import media.PlaybackState;
import media.Timeline;

import java.util.List;

/**
 * Keeps track of the currently selected {@link source.PeriodId} and of the timeline in which each
 * tracked period was last found.
 */
/* package */ final class SelectionTracker {
  /**
   * Passed to getPeriod during selection; its offset is subtracted from the converted player
   * position.
   */
  private final PeriodInfo periodHolder;
  collections.FixedList periods;

  private source.PeriodId selected;
  private source.PeriodId previous;

  private source.PeriodId pending;

  /**
   * Maps each tracked period to the timeline it was last found in; replaced whole by
   * rebuildStates, never edited in place.
   */
  private collections.FixedMap periodStates;

  public SelectionTracker(PeriodInfo periodHolder) {
    this.periodHolder = periodHolder;
    periods = collections.FixedList.empty();
    periodStates = collections.FixedMap.empty();
  }

  public final source.PeriodId getSelected() {
    return selected;
  }

  public final source.PeriodId getLastPeriod() {
    return periods.isEmpty() ? null : (source.PeriodId) collections.IterableUtils.getLast(periods);
  }

  /**
   * @return the timeline recorded for {@code period}, or null if that period has no state yet
   */
  public final Timeline getStateFor(source.PeriodId period) {
    return (Timeline) periodStates.get(period);
  }

  public final source.PeriodId getPrevious() {
    return previous;
  }

  public final source.PeriodId getPending() {
    return pending;
  }

  /**
   * Recomputes the selection from the player's current position.
   *
   * @param player The player that is using this tracker.
   */
  public final void refreshSelection(PlaybackState player) {
    // Unlike update, this always overwrites the selection, which becomes null when nothing
    // matches.
    selected = findSelection(player, periods, previous, periodHolder);
  }

  /**
   * Replaces the tracked periods.
   *
   * <p>If the list is not empty, its first entry becomes the previous period and {@code pending}
   * is stored. The selection is only computed when none is set yet. The period states are then
   * rebuilt against the player's timeline.
   *
   * @param newPeriods The new list of periods.
   * @param pending The pending period; must not be null when {@code newPeriods} is not empty.
   * @param player The player that is using this tracker.
   */
  public final void update(List newPeriods, source.PeriodId pending, PlaybackState player) {
    periods = collections.FixedList.copyOf(newPeriods);
    if (!newPeriods.isEmpty()) {
      // When the list is empty, previous and pending keep their old values.
      previous = (source.PeriodId) newPeriods.get(0);
      // fails fast on a null pending period
      pending.getClass();
      this.pending = pending;
    }
    // An existing selection is kept here; only refreshSelection and updateTimeline replace it.
    if (selected == null) {
      selected = findSelection(player, periods, previous, periodHolder);
    }
    // Must run after the periods and selection are set, because the selected period is recorded
    // too.
    rebuildStates(player.getTimeline());
  }

  public final void updateTimeline(PlaybackState player) {
    // The selection is computed first so that rebuildStates records the new one.
    selected = findSelection(player, periods, previous, periodHolder);
    rebuildStates(player.getTimeline());
  }

  private void rebuildStates(Timeline currentTimeline) {
    collections.FixedMapBuilder builder = collections.FixedMap.builder();

    // With no periods, previous, pending and selected are each recorded at most once, even when
    // they are the same period.
    if (periods.isEmpty()) {
      maybeRecord(builder, previous, currentTimeline);
      if (!java.util.Objects.equals(pending, previous)) {
        maybeRecord(builder, pending, currentTimeline);
      }
      if (!java.util.Objects.equals(selected, previous) && !java.util.Objects.equals(selected, pending)) {
        maybeRecord(builder, selected, currentTimeline);
      }
    } else {
      for (int i = 0; i < periods.size(); i++) {
        maybeRecord(builder, (source.PeriodId) periods.get(i), currentTimeline);
      }
      // The selection can lie outside the list, so it is recorded separately.
      if (!periods.contains(selected)) {
        maybeRecord(builder, selected, currentTimeline);
      }
    }

    periodStates = builder.build();
  }

  private void maybeRecord(collections.FixedMapBuilder builder, source.PeriodId period, Timeline currentTimeline) {
    if (period == null) {
      return;
    }

    // A period found in the current timeline is stored against it; otherwise the timeline from the
    // earlier states is carried over.
    int periodIndex = currentTimeline.getIndexOfPeriod(period.periodUid);
    Timeline timeline;
    if (periodIndex != -1) {
      timeline = currentTimeline;
    } else {
      // periodStates still holds the earlier map here, because the new map is assigned only after
      // building.
      timeline = (Timeline) periodStates.get(period);
      if (timeline == null) {
        // Don't add state for periods that have not been in a previous timeline.
        return;
      }
    }

    builder.put(period, timeline);
  }

  private static source.PeriodId findSelection(
      PlaybackState player,
      collections.FixedList periods,
      source.PeriodId previous,
      PeriodInfo periodHolder) {
    Timeline timeline = player.getTimeline();
    int currentPeriodIndex = player.getCurrentPeriodIndex();
    // An empty timeline gives a null uid, so no period can match.
    Object currentPeriodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(currentPeriodIndex);
    // During an ad or on an empty timeline this is -1; otherwise it is the next ad group after the
    // content position, e.g. converted position 5000 with offset 1000 looks up 4000.
    int nextAdGroupIndex =
        player.isPlayingAd() || timeline.isEmpty()
            ? -1
            : timeline
                .getPeriod(currentPeriodIndex, periodHolder, false)
                .getAdGroupIndexForPosition(common.TimeUnits.convert(player.getPosition()) - periodHolder.offset);
    // The first matching period in list order wins.
    for (int i = 0; i < periods.size(); i++) {
      source.PeriodId period = (source.PeriodId) periods.get(i);
      if (isMatchingPeriod(
          period,
          currentPeriodUid,
          player.isPlayingAd(),
          player.getCurrentAdGroupIndex(),
          player.getCurrentAdIndexInAdGroup(),
          nextAdGroupIndex)) {
        return period;
      }
    }
    // previous is tried only when the list is empty.
    if (periods.isEmpty() && previous != null) {
      if (isMatchingPeriod(
          previous,
          currentPeriodUid,
          player.isPlayingAd(),
          player.getCurrentAdGroupIndex(),
          player.getCurrentAdIndexInAdGroup(),
          nextAdGroupIndex)) {
        return previous;
      }
    }
    return null;
  }

  private static boolean isMatchingPeriod(
      source.PeriodId mediaPeriodId,
      Object currentPeriodUid,
      boolean playingAd,
      int currentAdGroupIndex,
      int currentAdIndexInAdGroup,
      int nextAdGroupIndex) {
    // A null current uid never matches.
    if (!mediaPeriodId.periodUid.equals(currentPeriodUid)) {
      return false;
    }
    // While an ad plays, group and index in group must both match; otherwise the period must be
    // content (group -1) whose next ad group equals nextAdGroupIndex.
    return (playingAd
            && mediaPeriodId.adGroupIndex == currentAdGroupIndex
            && mediaPeriodId.adIndexInAdGroup == currentAdIndexInAdGroup)
        || (!playingAd && mediaPeriodId.adGroupIndex == -1 && mediaPeriodId.nextAdGroupIndex == nextAdGroupIndex);
  }
}
