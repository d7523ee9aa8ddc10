// Stand-in for a packer class of an analytics SDK's packing library that cannot be had here:
// it keeps named values and writes them into a record.
package com.tencent.beacon.pack;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
  public final Map<String, Object> values = new LinkedHashMap<>();

  public void a(a$a record) {
    record.fields.putAll(values);
  }
}
