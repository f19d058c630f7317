// Stand-in for the floodgate plug-in. Console: bedrock <player> [off] | answer <player> confirm|cancel|close|<text...> | form <player>
package org.geysermc.floodgate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;

import org.bukkit.craftbukkit.StandIn;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.Form;
import org.geysermc.cumulus.ModalForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

import standin.Area;

public class FloodgateStandIn extends JavaPlugin implements StandIn {
    private final Map<UUID, FloodgatePlayer> bedrock = new HashMap<>();

    @Override
    public void onEnable() {
        // Only players marked with the bedrock command count as Bedrock players; the API gives
        // null for everyone else.
        FloodgateApi.setInstance(bedrock::get);
    }

    @Override
    public void onDisable() {
        FloodgateApi.setInstance(null);
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 2 && args[0].equals("bedrock")) {
            UUID id = Area.id(args[1]);
            if (args.length == 3 && args[2].equals("off")) return bedrock.remove(id) == null ? args[1] + " was not Bedrock" : args[1] + " is a Java player";
            bedrock.put(id, new FloodgatePlayer(args[1]));
            return args[1] + " is a Bedrock player";
        }
        FloodgatePlayer player = args.length >= 2 ? bedrock.get(Area.id(args[1])) : null;
        if (args.length == 2 && args[0].equals("form")) return player == null ? "not a Bedrock player" : "open form: " + player.getOpenForm();
        if (args.length >= 3 && args[0].equals("answer")) {
            if (player == null) return "not a Bedrock player";
            Form form = player.getOpenForm();
            if (form == null) return args[1] + " has no open form";
            String answer = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            String data;
            if (answer.equals("close")) data = null;
            else if (form instanceof ModalForm) data = answer.equals("confirm") ? "true" : answer.equals("cancel") ? "false" : answer;
            else {
                // The text becomes a one-element JSON array, which the CustomForm stub only
                // accepts when the form has exactly one input.
                JsonArray inputs = new JsonArray();
                inputs.add(answer);
                data = inputs.toString();
            }
            player.answer(data);
            return args[1] + " answered " + form.getTitle() + " with " + data;
        }
        return "usage: bedrock <player> [off] | answer <player> confirm|cancel|close|<text...> | form <player>";
    }
}
