package app.bridge;

import com.tencent.cos.xml.listener.CosXmlProgressListener;

/**
 * Forwards each progress callback (bytes complete, target) to CosServiceBridge.notifyProgress,
 * tagged with this listener's task id and path.
 */
public final class ProgressForwarder implements CosXmlProgressListener {
    public final CosServiceBridge service;
    public final Long taskId;
    public final String path;

    public ProgressForwarder(CosServiceBridge service, Long taskId, String path) {
        this.service = service;
        this.taskId = taskId;
        this.path = path;
    }

    @Override // com.tencent.cos.xml.listener.CosXmlProgressListener
    public final void onProgress(long complete, long target) {
        CosServiceBridge.notifyProgress(complete, target, this.service, this.taskId, this.path);
    }
}
