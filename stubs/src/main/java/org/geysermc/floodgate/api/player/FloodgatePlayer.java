// Stand-in for Floodgate 2.x FloodgatePlayer: a Bedrock player and the form open on the client.
package org.geysermc.floodgate.api.player;

import org.bukkit.craftbukkit.CraftServer;
import org.geysermc.cumulus.Form;
import org.geysermc.cumulus.ModalForm;

public class FloodgatePlayer {
    private final String name;
    private Form openForm;

    public FloodgatePlayer(String name) {
        this.name = name;
    }

    /** Shows the form (replacing one still open) and prints it as the player's screen. */
    public synchronized boolean sendForm(Form form) {
        openForm = form;
        CraftServer.print(name, "[form] " + form);
        return true;
    }

    public boolean sendForm(ModalForm.Builder formBuilder) {
        return sendForm(formBuilder.build());
    }

    /** The client answers the open form with raw response data (null = closed); false when no form is open. */
    public boolean answer(String data) {
        Form form;
        synchronized (this) {
            form = openForm;
            openForm = null;
        }
        if (form == null) return false;
        form.getResponseHandler().accept(data);
        return true;
    }

    public synchronized Form getOpenForm() {
        return openForm;
    }
}
