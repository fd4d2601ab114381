/*
 * Event object carrying only the type name of the online config that changed.
 */
package sdk.record.app.event;

/**
 * 在线配置更新 (configType 如 "app_config")
 */
public class ConfigUpdateEvent {

    public String configType;

    public ConfigUpdateEvent(String configType) {
        this.configType = configType;
    }
}
