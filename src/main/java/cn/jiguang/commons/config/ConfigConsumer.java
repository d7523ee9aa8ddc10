package cn.jiguang.commons.config;

/**
 * Receives a loaded value, such as the {@link cn.jiguang.commons.model.ConfigData} a config
 * request delivers.
 */
public interface ConfigConsumer<T> {
    void accept(T value);
}
