/*
 * Keeps a JSON snapshot of player records in a "Data" folder under the plugin's data folder, and
 * restores it on load. Subclasses supply the storage-specific parts: parsing and creating records,
 * session lookups, and the list of pending UUIDs. Saving takes the recently active players from
 * the core user registry and writes them as one JSON array to playercache.json. Loading runs on a
 * Bukkit async thread, puts each parsed record back into the registry, and then resolves the
 * pending UUIDs.
 */
package me.selsarel.upgradeablespawners.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

import me.selsarel.upgradeablespawners.core.SpawnerPluginCore;
import me.selsarel.upgradeablespawners.core.player.PlayerRecord;
import me.selsarel.upgradeablespawners.core.player.PlayerSession;
import me.selsarel.upgradeablespawners.core.visualisation.Visualisation;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;

public abstract class PlayerCache {
	public static final UUID DEFAULT_PLAYER_ID;
	public static final UUID FALLBACK_ID;
	private String dataFolder;

	static {
		DEFAULT_PLAYER_ID = UUID.fromString("8667ba71-b85a-4004-af54-457a9734eed7");
		FALLBACK_ID = UUID.fromString("9fb6169e-0cae-4d51-b8aa-ebda4d54f274");
	}

	public PlayerCache(final Plugin plugin) {
		// The path is built once here, but createDataFolder also runs before each save and load,
		// so a folder removed at runtime is created again.
		this.dataFolder = plugin.getDataFolder().getAbsolutePath() + File.separator + "Data";
		this.createDataFolder();
	}

	public abstract void loadData();

	public abstract @NotNull PlayerSession getPlayerData(UUID uuid);

	public abstract @NotNull PlayerSession getPlayerData(Player player);

	public abstract void clearCache();

	public abstract Collection<? extends Visualisation> getSaveables();

	public abstract Collection<? extends PlayerSession> getAllPlayerData();

	public abstract PlayerRecord createPlayerData(UUID uuid, String name);

	public abstract PlayerRecord parsePlayerData(JsonObject json);

	/**
	 * A failure while collecting does not stop the write, so the file is then replaced with
	 * whatever entries were gathered, possibly an empty array.
	 */
	public final void savePlayerCache() {
		final JsonArray array = new JsonArray();

		try {
			this.createDataFolder();
			SpawnerPluginCore
					.getInstance()
					.getUserRegistry()
					.getPlayers().stream()
					.filter(PlayerRecord::isRecentlyActive)
					.forEach(playerData -> {
						JsonObject playerJson;
						try {
							// A player whose toJson throws is logged and left out; the return ends
							// only this lambda call, so the remaining players are still written.
							playerJson = playerData.toJson();
						} catch (final Throwable e) {
							SpawnerPluginCore
									.getInstance()
									.error("Failed to print basic player data. Someone replaced the plugin file while server was online?",
											e);
							return;
						}
						array.add(playerJson);
					});
		} catch (final Throwable e) {
			SpawnerPluginCore
					.getInstance()
					.error("Failed to collect and filter player cache to save it.", e);
		}

		// The whole file is overwritten as UTF-8 in a single write of the serialised array.
		try (final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(this.dataFolder + File.separator + "playercache.json"),
				StandardCharsets.UTF_8)) {
			writer.write(array.toString());
			writer.flush();
		} catch (final Throwable e) {
			SpawnerPluginCore.getInstance().error("Failed to save player cache.", e);
		}
	}

	public abstract void unload();

	private void createDataFolder() {
		new File(this.dataFolder).mkdirs();
	}

	/**
	 * Runs loadFromDisk on a Bukkit async worker, so parsing and registry updates happen off the
	 * main thread; a failure while scheduling is only printed.
	 */
	protected final void loadAsync() {
		try {
			this.createDataFolder();
			SpawnerPluginCore.silenceHikariLogs();
			final BukkitScheduler scheduler = Bukkit.getScheduler();
			scheduler.runTaskAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), this::loadFromDisk);
		} catch (final Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	protected final void savePlayers() {
		this.savePlayerCache();
	}

	protected abstract Collection<UUID> getPendingUuids();

	private void scheduleCacheLoad() {
		final BukkitScheduler scheduler = Bukkit.getScheduler();
		scheduler.runTaskAsynchronously(SpawnerPluginCore.getInstance().getPlugin(), this::loadFromDisk);
	}

	private void loadFromDisk() {
		final File file;
		// If playercache.json is missing or is not a regular file, nothing is loaded and the
		// pending lookups below are skipped as well.
		if ((file = new File(this.dataFolder + File.separator + "playercache.json")).exists() && file.isFile()) {
			try (final InputStreamReader fileReader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				// The file must hold a JSON array of objects; an exception on any entry stops the
				// loop, but records already put into the registry stay there.
				final JsonArray array = (new JsonParser()).parse(fileReader).getAsJsonArray();
				array.forEach(player -> {
					final PlayerRecord playerData = this.parsePlayerData(player.getAsJsonObject());
					SpawnerPluginCore.getInstance().getUserRegistry().putPlayerData(playerData);
				});
			} catch (final Throwable e) {
				SpawnerPluginCore.getInstance().error("Failed to load name resolver cache from datastore.", e);
			}

			try {
				// The pending set is cleared before the lookups, and the looked-up values are
				// discarded, so these calls matter only for their effect inside the registry.
				SpawnerPluginCore.getInstance().getUserRegistry().clearPending();
				this.getPendingUuids().forEach(uuid -> SpawnerPluginCore
						.getInstance()
						.getUserRegistry().getPlayerData(uuid));
			} catch (final Throwable e) {
				SpawnerPluginCore.getInstance().error("Failed to progress needed name resolve scanner.", e);
			}
		}
	}
}
