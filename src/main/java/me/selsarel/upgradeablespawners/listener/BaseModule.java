package me.selsarel.upgradeablespawners.listener;

import java.util.ArrayList;
import java.util.Collection;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.language.LanguageMessages;

/**
 * Base of the plugin's listeners. Each one adds itself to listeners when constructed, and
 * registerListeners registers every entry with the server.
 */
public abstract class BaseModule {
    public static final Collection<BaseModule> listeners = new ArrayList<>();
    protected final LanguageMessages messages;

    public BaseModule() {
        this.messages = SpawnerPluginCore.getInstance().messages;
        listeners.add(this);
    }
}
