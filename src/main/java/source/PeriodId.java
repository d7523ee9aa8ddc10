/*
 * A value type that names a media period by its uid, its ad group, its ad index within the group
 * and the next ad group, with -1 meaning none. equals compares all four fields, so two ids match
 * only when every field does, and the id can serve as a map key.
 */
package source;

import java.util.Objects;

/** Names a media period: its uid and, for an ad, its group and index; -1 means none. */
public final class PeriodId {
  public final Object periodUid;
  public final int adGroupIndex;
  public final int adIndexInAdGroup;
  public final int nextAdGroupIndex;

  public PeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
    this.periodUid = periodUid;
    this.adGroupIndex = adGroupIndex;
    this.adIndexInAdGroup = adIndexInAdGroup;
    this.nextAdGroupIndex = nextAdGroupIndex;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof PeriodId)) {
      return false;
    }
    PeriodId other = (PeriodId) obj;
    return periodUid.equals(other.periodUid)
        && adGroupIndex == other.adGroupIndex
        && adIndexInAdGroup == other.adIndexInAdGroup
        && nextAdGroupIndex == other.nextAdGroupIndex;
  }

  @Override
  public int hashCode() {
    // Objects.hash over the same four fields keeps hashCode consistent with equals.
    return Objects.hash(periodUid, adGroupIndex, adIndexInAdGroup, nextAdGroupIndex);
  }
}
