/*
 * Carries one scheduled collection request and dispatches it to the collector when it runs on a
 * pool thread. It calls doCollect when there is no extra data and onCollected otherwise, and it
 * logs any exception instead of letting it escape the pool thread.
 */
package cn.jiguang.commons.collect;

import cn.jiguang.commons.control.DataCollectionController;
import cn.jiguang.commons.log.Logger;

import org.json.JSONObject;

class CollectRunnable implements Runnable {

    final BaseCollector collector;
    final String tag;
    final JSONObject extra;
    final boolean force;

    CollectRunnable(BaseCollector collector, String tag, JSONObject extra, boolean isForce) {
        this.collector = collector;
        this.tag = tag;
        this.extra = extra;
        this.force = isForce;
    }

    @Override
    public void run() {
        try {
            int configId = DataCollectionController.getInstance().getConfigIdForTag(tag);
            // Logs the tag immediately followed by its config id, with no separator between them.
            Logger.info("TopicManager", tag + "" + configId);
            if (extra == null) {
                collector.doCollect(force);
            }
            else {
                collector.onCollected(force, extra);
            }
        }
        catch (Exception e) {
            Logger.warn("JCommon", "collect task failed, tag:" + tag + ", err:" + e.getMessage());
        }
    }
}
