/*
 * Interprets IP stack mode codes 1 to 4: two predicates say whether IPv4 or IPv6 is allowed and
 * ipStackName gives the label; it also wraps a packer call, logs exception messages, and tells a
 * Host the format changed.
 */
package app.channel2;

import com.tencent.beacon.pack.a$a;
import com.tencent.beacon.pack.a_2;

import model.FormatInfo;

import player.EvaluationInfo;

public final class IpStackMode implements util.ActionConsumer {
  public IpStackMode(Engine engine, FormatInfo format, EvaluationInfo evaluation) {}

  /**
   * Code 1 (v4only) is the only one that forbids IPv6; codes outside 1 to 4 throw
   * NullPointerException.
   */
  public static boolean isV6Allowed(int i) {
    if (i == 1) {
      return false;
    }
    if (i == 2) {
      return true;
    }
    if (i == 3) {
      return true;
    }
    if (i != 4) {
      throw null;
    }
    return true;
  }

  /**
   * Mirrors isV6Allowed: only code 2 (v6only) forbids IPv4, and unknown codes throw the same way.
   */
  public static boolean isV4Allowed(int i) {
    if (i == 1) {
      return true;
    }
    if (i == 2) {
      return false;
    }
    if (i == 3) {
      return true;
    }
    if (i != 4) {
      throw null;
    }
    return true;
  }

  public static String ipStackName(int i) {
    return i == 1 ? "v4only" : i == 2 ? "v6only" : i == 3 ? "v4v6" : i == 4 ? "v6v4" : "null";
  }

  public static a$a buildRecord(a_2 packer) {
    a$a record = new a$a();
    packer.a(record);
    return record;
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onFormatChanged();
  }

  public static void logInfo(Exception e, StringBuilder builder, String tag) {
    builder.append(e.getMessage());
    cn.jiguang.commons.log.Logger.info(tag, builder.toString());
  }
}
