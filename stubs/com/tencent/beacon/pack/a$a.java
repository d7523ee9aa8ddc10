// Stand-in for a record class of an analytics SDK's packing library that cannot be had here:
// the fields a packer writes into it.
package com.tencent.beacon.pack;

import java.util.LinkedHashMap;
import java.util.Map;

public class a$a {
  public final Map<String, Object> fields = new LinkedHashMap<>();
}
