// Stand-in for the object-storage SDK's progress listener: bytes complete out of target.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
