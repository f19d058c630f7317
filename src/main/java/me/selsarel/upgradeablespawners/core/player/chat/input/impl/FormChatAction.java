/*
 * ChatAction variant for form input. It keeps the same expiry, parsing and completion, but sends
 * no title prompt, so no repeating prompt task is started.
 */
package me.selsarel.upgradeablespawners.core.player.chat.input.impl;

import java.util.function.Function;

import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.core.player.chat.ChatAction;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormChatAction extends ChatAction {

    public FormChatAction(ChatAction.InputType inputType, Menu menu, @NotNull Function<ChatAction, Boolean> onCompletion, long expiresIn) {
        super(inputType, menu, onCompletion, expiresIn);
    }

    @Override
    public final void sendPrompt(Player player, @Nullable String msg) {
        return; // don't send input prompt
    }
}
