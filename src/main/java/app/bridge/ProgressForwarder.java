package app.bridge;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

/**
 * Forwards each progress callback (bytes complete, target) to CosServiceBridge.notifyProgress,
 * tagged with this listener's task id and path.
 */
public final class ProgressForwarder implements CosXmlProgressListener {
    public final CosServiceBridge bridge;
    public final Long taskId;
    public final String path;

    public ProgressForwarder(CosServiceBridge bridge, Long taskId, String path) {
        this.bridge = bridge;
        this.taskId = taskId;
        this.path = path;
    }

    @Override // com.tencent.cos.xml.listener.CosXmlProgressListener
    public final void onProgress(long complete, long target) {
        CosServiceBridge.notifyProgress(complete, target, this.bridge, this.taskId, this.path);
    }
}
