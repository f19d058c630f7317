package me.selsarel.upgradeablespawners.api.role;

import me.selsarel.upgradeablespawners.core.api.role.flag.FlagType;
import me.selsarel.upgradeablespawners.core.api.role.flag.PlayerFlag;

/**
 * Action flags a role may be given. The code names none yet; the owner role gets all of them.
 */
public enum RoleSetting implements PlayerFlag {
    ;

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
        return FlagType.ACTION;
    }

    @Override
    public String getTogglePermission() {
        return "uspawners.toggle." + name().toLowerCase();
    }

    @Override
    public String getMessageKey() {
        return "no-access." + name().toLowerCase();
    }
}
