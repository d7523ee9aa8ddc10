/*
 * Looks up configuration data by config ID. IDs that ActionRegistry does not accept are rejected
 * first; the rest are read from a private DataStore, with an optional force flag passed along.
 * Typed getters convert or filter the raw value, log any exception and turn it into a null or
 * default result. Two batch methods gather results for several IDs into a new map, and one shared
 * instance comes from getInstance.
 */
package cn.jiguang.commons.control;

import app.channel2.DeviceOrientation;
import app.channel2.IpStackMode;
import app.channel2.SystemUiMode;

import cn.jiguang.commons.config.ActionRegistry;
import cn.jiguang.commons.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataManager {

    /**
     * Every lookup that passes ID validation goes to this store together with its force flag.
     */
    private final DataStore store = new DataStore();

    public Object getData(int configId) {
        return fetchData(configId, false);
    }

    /**
     * Invalid IDs return null without reaching the store; a forced fetch is also logged.
     */
    public Object fetchData(int configId, boolean forceFetch) {
        if (!isValidConfigId(Integer.valueOf(configId))) {
            return null;
        }
        if (forceFetch) {
            Logger.info("DataManager", "cmd:" + configId);
        }
        return store.get(configId, forceFetch);
    }

    /**
     * An Integer or other Number is converted with intValue, so a Double 3.9 becomes 3; a String
     * goes through Integer.parseInt. A parse failure is logged and, like null or any other type,
     * yields defaultValue.
     */
    public int getInt(int configId, boolean forceFetch, int defaultValue) {
        try {
            Object data = fetchData(configId, forceFetch);
            if (data instanceof Integer) {
                return ((Integer) data).intValue();
            }
            if (data instanceof Number) {
                return ((Number) data).intValue();
            }
            if (data instanceof String) {
                return Integer.parseInt((String) data);
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("cast int err:", configId, ":"), "DataManager");
        }
        return defaultValue;
    }

    /**
     * Returns the value only when it is a List; anything else, including null, gives null.
     */
    public List getList(int configId, boolean forceFetch) {
        try {
            Object data = fetchData(configId, forceFetch);
            if (data instanceof List) {
                return (List) data;
            }
            return null;
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("cast list err:", configId, ":"), "DataManager");
            return null;
        }
    }

    /**
     * Strings come back as they are and other non-null values go through toString, so an Integer
     * 42 becomes "42".
     */
    public String getString(int configId, boolean forceFetch) {
        try {
            Object data = fetchData(configId, forceFetch);
            if (data == null) {
                return null;
            }
            if (data instanceof String) {
                return (String) data;
            }
            return data.toString();
        } catch (Exception e) {
            SystemUiMode.logException(e, DeviceOrientation.newBuilder("cast str err:", configId, ":"), "DataManager");
            return null;
        }
    }

    /**
     * Returns the value only if type.isInstance accepts it; otherwise returns null.
     */
    public Object getTyped(Class type, int configId, boolean forceFetch) {
        try {
            Object data = fetchData(configId, forceFetch);
            if (data != null) {
                if (type.isInstance(data)) {
                    return data;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("cast ").append(type.getSimpleName()).append(" err:").append(configId).append(":"), "DataManager");
            return null;
        }
    }

    public Object getData(Class type, int configId) {
        return getTyped(type, configId, false);
    }

    public List getList(int configId) {
        return getList(configId, false);
    }

    public String getString(int configId) {
        return getString(configId, false);
    }

    /**
     * Takes a boxed ID so batch callers can pass map keys directly. Null and IDs that
     * ActionRegistry.isValid rejects are logged and refused, and an exception during validation
     * also counts as invalid.
     */
    private boolean isValidConfigId(Integer configId) {
        try {
            if (configId == null) {
                Logger.warn("DataManager", "gd: null configId");
                return false;
            } else if (ActionRegistry.isValid(configId)) {
                return true;
            } else {
                Logger.warn("DataManager", "gd:" + configId + " not found");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keys are config IDs and values are per-ID force flags, where a null flag means not forced.
     * Invalid IDs and IDs whose fetch throws are left out, while a valid ID with a null value is
     * stored with null. Null or empty input returns an immutable empty map.
     */
    public Map getDataMap(Map configIds) {
        if (configIds == null || configIds.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap result = new HashMap(configIds.size());
        for (Map.Entry entry : (Set<Map.Entry>) configIds.entrySet()) {
            Integer configId = (Integer) entry.getKey();
            Boolean force = (Boolean) entry.getValue();
            try {
                if (isValidConfigId(configId)) {
                    try {
                        result.put(configId, fetchData(configId.intValue(), force != null ? force.booleanValue() : false));
                    } catch (Throwable th) {
                        Logger.error("DataManager", "error getting data for actionid " + configId + ":" + th.getMessage());
                    }
                }
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("error validating actionid ").append(configId).append(" in map getdata:"), "DataManager");
            }
        }
        return result;
    }

    /**
     * Works like getDataMap but takes no force flags: each ID goes through getData, so none is
     * forced.
     */
    public Map getDataBatch(Set configIds) {
        if (configIds == null || configIds.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap result = new HashMap(configIds.size());
        Iterator it = configIds.iterator();
        while (it.hasNext()) {
            Integer configId = (Integer) it.next();
            try {
                if (isValidConfigId(configId)) {
                    try {
                        result.put(configId, getData(configId.intValue()));
                    } catch (Throwable th) {
                        Logger.error("DataManager", "error getting data for actionid " + configId + ":" + th.getMessage());
                    }
                }
            } catch (Exception e) {
                IpStackMode.logInfo(e, new StringBuilder("error validating actionid ").append(configId).append(" in batch getdata:"), "DataManager");
            }
        }
        return result;
    }

    DataManager() {
    }

    /**
     * Returns the instance held by DataManagerHolder, created at that class's initialization.
     */
    public static DataManager getInstance() {
        return DataManagerHolder.instance;
    }
}
