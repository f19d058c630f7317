/*
 * Base for named menus: the constructor lowercases the name and looks up the menu definition in
 * the plugin's GUI config by store id, and subclasses supply an asynchronous loader that yields a
 * menu instance.
 */
package me.selsarel.upgradeablespawners.core.gui.view;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.gui.config.menu.BaseMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Menu {
	public final String name;
	public final BaseMenu definition;

	protected Menu(@NotNull String name, @NotNull String storeId) {
		this.name = name.toLowerCase();
		final SpawnerPluginCore plugin = SpawnerPluginCore.getInstance();
		// A null lookup throws NullPointerException with the store id in its message, so an
		// unknown id stops construction.
		this.definition = Objects.requireNonNull(plugin.guiConfig.getMenu(storeId), "Menu does not exist: " + storeId);
	}

	@NotNull
	public abstract CompletableFuture<me.selsarel.upgradeablespawners.menu.Menu> loadPlayerData();

	@Nullable
	private static List<String> unusedList() {
		return null;
	}
}
