/*
 * Replaces chat prompts with forms for Bedrock players connected through Floodgate, and falls back
 * to plain chat for everyone else. create sends a one-field text form whose answer goes through
 * ChatAction.handleInput, just as a chat reply would. sendMessage turns a confirmation message
 * into a two-button dialog, and Confirm runs the command. Non-player senders and players unknown
 * to Floodgate get the default behaviour.
 */
package me.selsarel.upgradeablespawners.core.player.chat.input.impl;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.menu.Menu;
import me.selsarel.upgradeablespawners.language.BaseMessage;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.player.chat.ChatAction;
import me.selsarel.upgradeablespawners.core.player.chat.input.DefaultInputFactory;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.CustomForm;
import org.geysermc.cumulus.ModalForm;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FloodgateInputFactory extends DefaultInputFactory {

    @Override
    public final ChatAction create(@NotNull PlayerSession playerData, ChatAction.InputType type, @Nullable Menu menu, long expiresIn, @Nullable String previousMsg, @NotNull Function<ChatAction, Boolean> function) {
        FloodgatePlayer floodgatePlayer;

        // No Floodgate player for this UID means a Java client, so the chat-based flow is used.
        if ((floodgatePlayer = FloodgateApi.getInstance().getPlayer(playerData.getUID())) == null) {
            return super.create(playerData, type, menu, expiresIn, previousMsg, function);
        }

        if (type == ChatAction.InputType.OTHER && previousMsg == null) {
            throw new IllegalArgumentException("Msg can't be null if InputType equals OTHER");
        }

        // FormChatAction's sendPrompt does nothing, so no repeating title appears next to the
        // form.
        ChatAction chatAction = new FormChatAction(type, menu, function, expiresIn);
        playerData.sendPrompt(chatAction, previousMsg);

        // The form is sent one tick after create returns. Its field label is the same message text
        // the chat prompt would have shown.
        Bukkit.getScheduler().runTaskLaterAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), () -> {
            floodgatePlayer.sendForm(CustomForm.builder()
                    .title("Enter Text")
                    .input("Input", Objects.requireNonNull(SpawnerPluginCore.getInstance().messages.findMessage("chat-input." + (previousMsg == null ? type.key : previousMsg)), "msg null").getText())
                    .responseHandler((form, responseData) -> {
                        CustomFormResponse response = form.parseResponse(responseData);
                        // A closed or invalid form gives null, which ends the action without
                        // running the callback. Otherwise the text of the first field is used.
                        ChatAction.handleInput(chatAction, playerData, response.isCorrect() ? response.getInput(0) : null);
                    }).build());
        }, 1L);

        return chatAction;
    }

    @Override
    public final  void sendMessage(CommandSender sender, BaseMessage message, String[] placeholders, String[] replacements) {
        // Console and other non-player senders get the message as plain text.
        if (!(sender instanceof Player)) {
            super.sendMessage(sender, message, placeholders, replacements);
            return;
        }

        Player player = (Player) sender;
        FloodgatePlayer floodgatePlayer;

        if ((floodgatePlayer = FloodgateApi.getInstance().getPlayer(player.getUniqueId())) == null) {
            super.sendMessage(sender, message, placeholders, replacements);
            return;
        }

        // The confirm dialog runs the {fullcmd} value (the command with its confirm value) as a
        // command.
        floodgatePlayer.sendForm(ModalForm.builder()
                .title("Confirm this Action")
                .content(message.replacePlaceholders(placeholders, replacements))
                .button1("Confirm")
                .button2("Cancel")
                .responseHandler((form, responseData) -> {
                    ModalFormResponse response;

                    // A dismissed or invalid response does nothing, so the command is not run.
                    if (!(response = form.parseResponse(responseData)).isCorrect()) {
                        return;
                    }

                    if (response.getResult()) {
                        // placeholders must contain "{fullcmd}". Otherwise indexOf returns -1 and
                        // the array access throws.
                        player.performCommand(replacements[Arrays.asList(placeholders).indexOf("{fullcmd}")]);
                    }
                }));
    }
}
