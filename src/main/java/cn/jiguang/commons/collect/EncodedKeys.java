/*
 * Holds six string keys, each computed once by StringDecoder.decode from a byte array when the
 * interface is first initialized and shared by every user.
 */
package cn.jiguang.commons.collect;

import cn.jiguang.commons.util.StringDecoder;

public interface EncodedKeys {

    String firstKey = StringDecoder.decode(new byte[]{});
    String secondKey = StringDecoder.decode(new byte[]{});
    String thirdKey = StringDecoder.decode(new byte[]{});
    String fourthKey = StringDecoder.decode(new byte[]{});
    String fifthKey = StringDecoder.decode(new byte[]{});
    String sixthKey = StringDecoder.decode(new byte[]{});
}
