/*
 * Asks for input through ordinary chat and sends messages unchanged. create checks that an OTHER
 * request names its own message, builds the ChatAction (which closes the menu and starts the
 * expiry), and then has the player session send the prompt.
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

public class DefaultInputFactory extends InputFactory {

    @Override
    public ChatAction create(@NotNull PlayerSession playerData, ChatAction.InputType type, @Nullable Menu menu, long expiresIn, @Nullable String previousMsg, @NotNull Function<ChatAction, Boolean> function) {
        // OTHER only maps to the generic key "other", so the caller must supply the message
        // suffix.
        if (type == ChatAction.InputType.OTHER && previousMsg == null) {
            throw new IllegalArgumentException("Msg can't be null if InputType equals OTHER");
        }

        ChatAction chatAction = new ChatAction(type, menu, function, expiresIn);
        playerData.sendPrompt(chatAction, previousMsg);
        return chatAction;
    }

    @Override
    public void sendMessage(CommandSender sender, BaseMessage message, String[] placeholders, String[] replacements) {
        message.send(sender, placeholders, replacements);
    }
}
