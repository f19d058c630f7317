/*
 * Abstract entry point for asking a player for input and for showing messages that may need
 * confirmation. requestInput fills in a fixed expiry and no custom message, then delegates to
 * create. Subclasses decide how the prompt and the messages reach the player.
 */
package me.selsarel.upgradeablespawners.core.player.chat.input;

import java.util.function.Function;

import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.player.chat.ChatAction;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InputFactory {

    public final ChatAction requestInput(@NotNull PlayerSession playerData, ChatAction.InputType input, @Nullable Menu backMenu, @NotNull Function<ChatAction, Boolean> resultFunction) {
        // 600 ticks is 30 seconds at the normal 20 ticks per second.
        return this.create(playerData, input, backMenu, 600L, null, resultFunction);
    }

    public abstract ChatAction create(@NotNull PlayerSession playerData, ChatAction.InputType input, @Nullable Menu backMenu, long expiresIn, @Nullable String previousMsg, @NotNull Function<ChatAction, Boolean> resultFunction);

    public abstract void sendMessage(CommandSender sender, BaseMessage message, String[] placeholders, String[] replacements);
}
