/*
 * Holds ten string constants, each produced by passing a byte array to StringDecoder.decode.
 */
package cn.jiguang.commons.collect;

import cn.jiguang.commons.util.StringDecoder;

public interface EncodedConstants {

    /**
     * As interface fields these are implicitly public static final. They are computed once, when
     * the interface is first initialized, so decode runs for all ten at that point rather than at
     * each use.
     */
    String firstKey = StringDecoder.decode(new byte[] {});

    String secondKey = StringDecoder.decode(new byte[] {});

    String thirdKey = StringDecoder.decode(new byte[] {});

    String fourthKey = StringDecoder.decode(new byte[] {});

    String fifthKey = StringDecoder.decode(new byte[] {});

    String sixthKey = StringDecoder.decode(new byte[] {});

    String seventhKey = StringDecoder.decode(new byte[] {});

    String eighthKey = StringDecoder.decode(new byte[] {});

    String ninthKey = StringDecoder.decode(new byte[] {});

    String tenthKey = StringDecoder.decode(new byte[] {});
}
