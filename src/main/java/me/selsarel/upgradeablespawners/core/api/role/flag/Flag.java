package me.selsarel.upgradeablespawners.core.api.role.flag;

/**
 * A permission flag with its own bypass, toggle and message keys.
 */
public interface Flag {

    /**
     * @return flag id
     */
    int getId();

    String getBypassPermission();

    /**
     * @return either ACTION or MANAGEMENT
     */
    FlagType getType();

    String getTogglePermission();

    String getMessageKey();
}
