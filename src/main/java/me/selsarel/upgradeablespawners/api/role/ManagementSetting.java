package me.selsarel.upgradeablespawners.api.role;

import me.selsarel.upgradeablespawners.core.api.role.flag.FlagType;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;

/**
 * What a trusted role may do with a spawner. regionMembers: members of the region the spawner
 * stands in may do it too, when the region integration allows them.
 */
public enum ManagementSetting implements PlayerFlag {
    DELETE("delete", false),
    EDIT("upgrade", true);

    public final boolean regionMembers;
    private final String key;

    ManagementSetting(String key, boolean regionMembers) {
        this.key = key;
        this.regionMembers = regionMembers;
    }

    @Override
    public int getId() {
        return ordinal();
    }

    @Override
    public String getBypassPermission() {
        return "uspawners.bypass." + name().toLowerCase();
    }

    @Override
    public FlagType getType() {
        return FlagType.MANAGEMENT;
    }

    @Override
    public String getTogglePermission() {
        return "uspawners.toggle." + name().toLowerCase();
    }

    /**
     * The "no-access" message, with {player} the owner, {bypass} and {flag}.
     */
    @Override
    public String getMessageKey() {
        return "no-access." + this.key;
    }
}
