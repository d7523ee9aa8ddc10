// Stand-in for the object-storage SDK's log listener, told of each log entry.
package com.tencent.qcloud.core.logger.channel;

import com.tencent.qcloud.core.logger.LogEntity;

public interface CosLogListener {
    void onLog(LogEntity entity);
}
