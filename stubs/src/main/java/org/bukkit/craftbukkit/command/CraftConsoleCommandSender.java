// Stand-in of the host server's console sender (CraftBukkit's ConsoleCommandSender): op, every permission.
package org.bukkit.craftbukkit.command;

import java.util.Collections;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    @Override
    public void sendMessage(String message) {
        CraftServer.print(getName(), message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /**
     * Grants every permission, even one whose default is false, which the server's console is
     * refused.
     */
    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Collections.emptySet();
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                CraftConsoleCommandSender.this.sendMessage(BaseComponent.toLegacyText(components));
            }
        };
    }
}
