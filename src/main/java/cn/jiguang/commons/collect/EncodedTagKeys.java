package cn.jiguang.commons.collect;

import cn.jiguang.commons.util.StringDecoder;

public interface EncodedTagKeys {

    String encodedKey = StringDecoder.decode(new byte[]{});
}
