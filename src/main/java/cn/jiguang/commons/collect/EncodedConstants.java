package cn.jiguang.commons.collect;

import cn.jiguang.codec.ByteDecoder;
import cn.jiguang.commons.util.StringDecoder;

public interface EncodedConstants {

    String firstKey = StringDecoder.decode(new byte[] {});

    String secondKey = StringDecoder.decode(new byte[] {});

    String thirdKey = StringDecoder.decode(new byte[] {});

    String fourthKey = StringDecoder.decode(new byte[] {});

    String fifthKey = StringDecoder.decode(new byte[] {});

    String sixthKey = ByteDecoder.decode(new byte[] {});

    String seventhKey = ByteDecoder.decode(new byte[] {});

    String eighthKey = ByteDecoder.decode(new byte[] {});

    String ninthKey = ByteDecoder.decode(new byte[] {});

    String tenthKey = ByteDecoder.decode(new byte[] {});
}
