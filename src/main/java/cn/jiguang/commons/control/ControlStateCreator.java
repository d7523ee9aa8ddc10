/*
 * Supplies a fresh ControlState for one config ID to DataCollectionController's per-ID state map:
 * call() delegates to createState, which logs the ID and returns a state whose trigger time and
 * count both start at zero.
 */
package cn.jiguang.commons.control;

import cn.jiguang.commons.log.Logger;
import cn.jiguang.commons.model.ControlState;

import java.util.concurrent.Callable;

class ControlStateCreator implements Callable {
    final DataCollectionController controller;
    final int configId;

    ControlStateCreator(DataCollectionController controller, int configId) {
        this.controller = controller;
        this.configId = configId;
    }

    public ControlState createState() {
        Logger.info("DataCollectionController", "create control state:" + configId);
        ControlState controlState = new ControlState();
        controlState.lastTriggerTime = 0L;
        controlState.count = 0;
        return controlState;
    }

    @Override
    public Object call() {
        return createState();
    }
}
