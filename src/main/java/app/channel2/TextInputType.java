/*
 * Maps the thirteen text input type codes to their TextInputType names and back, reads a Record's
 * value as a mapper, notifies a Host of a state change, and logs errors.
 */
package app.channel2;

import data.Record;

import enums.ValueSet;

import unnamed.StringUtil;

public final class TextInputType implements function.Mapper, util.ActionConsumer {
  public TextInputType() {}

  public TextInputType(Engine engine, int i) {}

  /**
   * Codes run from 1 (text) to 13 (twitter); any other code throws NullPointerException through
   * throw null.
   */
  public static String textInputTypeName(int i) {
    switch (i) {
      case 1:
        return "TextInputType.text";
      case 2:
        return "TextInputType.datetime";
      case 3:
        return "TextInputType.name";
      case 4:
        return "TextInputType.address";
      case 5:
        return "TextInputType.number";
      case 6:
        return "TextInputType.phone";
      case 7:
        return "TextInputType.multiline";
      case 8:
        return "TextInputType.emailAddress";
      case 9:
        return "TextInputType.url";
      case 10:
        return "TextInputType.visiblePassword";
      case 11:
        return "TextInputType.none";
      case 12:
        return "TextInputType.webSearch";
      case 13:
        return "TextInputType.twitter";
      default:
        throw null;
    }
  }

  /**
   * Tries each code from ValueSet.values(13) in turn and returns the first whose name equals str
   * exactly, so "TextInputType.url" gives 9; if none matches it throws NoSuchFieldException naming
   * str.
   */
  public static int findTextInputType(String str) throws NoSuchFieldException {
    for (int i : ValueSet.values(13)) {
      if (textInputTypeName(i).equals(str)) {
        return i;
      }
    }
    throw new NoSuchFieldException(StringUtil.concat("No such TextInputType: ", str));
  }

  @Override // function.Mapper
  public Object apply(Object obj) {
    return ((Record) obj).value;
  }

  @Override // util.ActionConsumer
  public void accept(Object obj) {
    ((Host) obj).onStateChanged();
  }

  /**
   * The message is where followed by error's toString(), logged under tag.
   */
  public static void logError(String where, Throwable error, String tag) {
    cn.jiguang.commons.log.Logger.error(tag, new StringBuilder(where).append(error).toString());
  }
}
