/*
 * Holds the plugin's main settings and builds lookup tables from config, levels.yml and
 * entities.yml. The lambda passed to setChecker reads general options and registers the
 * persistent-data keys. While the level tables are still empty it also fills the per-UpgradeType
 * level tables, currentLevels and the spawn-egg set. loadEntities separately rebuilds the
 * EntityType to MobEntry map and the default type. Spawners are stored as JSON strings:
 * levelsToJson and entityTypesToJson write them, and parseLevels and parseEntityTypes resolve them
 * through findLevel and getEntity. writeSpawnerData, hasSpawnerData and isSpawnerEntity rely on
 * the keys the checker registers.
 */
package me.selsarel.upgradeablespawners.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import me.selsarel.upgradeablespawners.UpgradeableSpawners;
import me.selsarel.upgradeablespawners.api.role.ManagementSetting;
import me.selsarel.upgradeablespawners.api.spawner.SpawnerSetting;
import me.selsarel.upgradeablespawners.config.ConfigFile;
import me.selsarel.upgradeablespawners.util.IoUtils;
import me.selsarel.upgradeablespawners.util.TextUtils;
import me.selsarel.upgradeablespawners.trust.role.Role;
import me.selsarel.upgradeablespawners.spawner.SpawnerImpl;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SpawnerConfig extends ConfigFile {
	/**
	 * Written from spawner.xp-drop each time the checker runs; static, so every caller shares the
	 * last value read.
	 */
	public static int xpDrop;
	public static boolean vanillaClaimOnSpawn;
	/**
	 * Assigned in the checker after "uspawners" is registered, and read by the static
	 * isSpawnerEntity, which needs no instance.
	 */
	private static NamespacedKey uspawnersKey;
	/**
	 * Set to this in the constructor; the checker reads and replaces period.time through it.
	 */
	private ConfigFile configFile;
	/**
	 * For each upgrade type, a map from level number to level. It is filled only while empty, so a
	 * rerun of the checker keeps the first tables.
	 */
	private final Map<UpgradeType, HashMap<Integer, UpgradeLevel>> levelsByType = new HashMap<>();
	/**
	 * After loading, holds one entry per UpgradeType: level 1, or the next higher defined level
	 * (levels {3, 5} give level 3), or a generated level 1.
	 */
	private final Map<UpgradeType, UpgradeLevel> currentLevels = new HashMap<>();
	private final Map<EntityType, MobEntry> entityTypes = new HashMap<>();
	private final Set<Material> eggMaterials = new HashSet<>();
	/**
	 * Names of the loaded entity types, plus PIG when the fallback entry is added; rebuilt by each
	 * loadEntities.
	 */
	private String[] entityTypeNames;
	/**
	 * Stays PIG until an entities.yml entry has default: true; loadEntities does not reset it
	 * between runs.
	 */
	private EntityType defaultEntityType = EntityType.PIG;
	private Set<String> worlds;

	public SpawnerConfig() {
		super(UpgradeableSpawners.getPlugin(), UpgradeableSpawners.getPlugin().getDataFolder().getAbsolutePath(), "config", "[Config]");
		configFile = this;
		setChecker(() -> {
			// The world list is read inside runSafely under its option path.
			runSafely("general.worlds", () -> {
				// colorize lower-cases every entry, as isWorldEnabled lower-cases the name it looks up.
				worlds = new HashSet<>(colorize(getStringList("general.worlds")));

				if (worlds.isEmpty()) {
					log(Level.WARNING, "There aren't any worlds configured. Option: general.worlds");
				}
			});

			// Copies hologram.only-paused into the static SpawnerImpl.hologramsEnabled as it
			// stands.
			SpawnerImpl.hologramsEnabled = getBoolean("hologram.only-paused");

			String limitChunks = "limit.area.chunk-radius";
			int radius = getInt(limitChunks);

			// A negative radius is written back as 0; 0 itself is kept. The local radius is not
			// re-read after the reset.
			if (radius < 0) {
				log(Level.WARNING, "Invalid chunk-radius option. Must be >= 0");
				set(limitChunks, 0);
			}

			// These names become the keys that writeSpawnerData and hasSpawnerData later look up.
			registerKeys("uspawners", "o", "l", "entity", "bought");
			uspawnersKey = getNamespacedKey("uspawners");

			// position keys
			registerKeys("world", "x", "y", "z");

			registerKeys("entities", "period");

			// A zero or negative period is replaced by Long.MAX_VALUE rather than left at or below
			// zero.
			if (configFile.getTime("period.time") <= 0) {
				configFile.putOption("period.time", Long.MAX_VALUE);
			}

			// Grants visitors the DELETE management setting when visitor-break is enabled.
			if (getBoolean("spawner.visitor-break")) {
				Role.VISITOR.addSetting(ManagementSetting.DELETE);
			}

			SpawnerImpl.mobsUnaware = getBoolean("limit.no-ai");
			SpawnerConfig self = this;

			// Same loading steps as loadLevels. The empty-map guard keeps a later checker run from
			// reparsing the files or re-adding egg materials.
			if (self.levelsByType.isEmpty()) {
				try {
					FileConfiguration fileConfig = self.loadOrCreate(UpgradeableSpawners.getPlugin().getDataFolder().getAbsolutePath(), "levels.yml");

					// Each top-level key names an UpgradeType, matched after upper-casing. Its
					// sub-keys are level numbers, each holding cost and value.
					for (String levelId : fileConfig.getKeys(false)) {
						ConfigurationSection section = fileConfig.getConfigurationSection(levelId);

						if (section == null) {
							continue;
						}

						UpgradeType type;

						try {
							type = UpgradeType.valueOf(TextUtils.toUpper(levelId));
						} catch (IllegalArgumentException exception) {
							self.log(Level.WARNING, "Invalid level type: " + levelId);
							continue;
						}

						HashMap<Integer, UpgradeLevel> levels = new HashMap<>();
						// The map is registered before its levels are parsed, so a type whose
						// entries are all invalid still has an empty map and counts in
						// hasAllLevelTypes.
						self.levelsByType.put(type, levels);

						for (String levelName : section.getKeys(false)) {
							int level;

							try {
								level = Integer.parseInt(levelName);
							} catch (NumberFormatException exception) {
								self.log(Level.WARNING, "Invalid level name. Must be a number: " + levelName);
								continue;
							}

							ConfigurationSection levelSection = section.getConfigurationSection(levelName);

							if (levelSection == null) {
								continue;
							}

							double price = levelSection.getDouble("cost");
							int value = levelSection.getInt("value");

							// Spawn interval values are multiplied by 20, so 5 becomes 100. A
							// value of 0 or below is first raised to 1, giving 20.
							if (type == UpgradeType.SPAWN_INTERVAL) {
								if (value <= 0) {
									self.log(Level.WARNING, "Invalid spawn interval for level " + level + ". Value must be greater than 0.");
									value = 1;
								}

								value *= 20; // ticks here
							}

							levels.put(level, new UpgradeLevel(type, level, price, value));
						}
					}
				} catch (Throwable throwable) {
					self.getPlugin().getLogger().warning("Couldn't load levels.yml file.");
					throwable.printStackTrace();
				}

				// Makes sure every UpgradeType has a level. When no level 1 or higher exists, a
				// level 1 is created with cost 1.0 and value 3 for SPAWN_AMOUNT, or 1 for the
				// others.
				for (UpgradeType type : UpgradeType.values()) {
					UpgradeLevel found = self.getUpgradeLevel(type, 1);

					if (found == null) {
						self.log(Level.WARNING, "Level 1 is not set for level: " + type.toString() + " Please add level 1 to this upgrade in the levels.yml file.");
						HashMap<Integer, UpgradeLevel> levels;

						if (!self.levelsByType.containsKey(type)) {
							levels = new HashMap<>();
							self.levelsByType.put(type, levels);
						} else {
							levels = self.levelsByType.get(type);
						}

						found = new UpgradeLevel(type, 1, 1.0, (type == UpgradeType.SPAWN_AMOUNT ? 3 : 1));
						levels.put(1, found);
					}

					self.currentLevels.put(type, found);
				}

				self.runSafely("eggs", self::loadEggMaterials);
			}

			// Unknown setting names are warned about and skipped. Repeats are dropped, keeping
			// first-seen order, before the list is stored under "default-settings".
			runSafely("spawner.default-settings", () -> {
				List<SpawnerSetting> settings = new ArrayList<>();

				for (String key : getStringList("spawner.default-settings")) {
					SpawnerSetting setting;

					try {
						setting = SpawnerSetting.valueOf(TextUtils.toUpper(key));
					} catch (IllegalArgumentException exception) {
						log(Level.WARNING, "Invalid SpawnerSetting '" + key + "'.");
						continue;
					}

					if (!settings.contains(setting)) {
						settings.add(setting);
					}
				}

				putList("default-settings", settings);
			});

			vanillaClaimOnSpawn = getBoolean("spawner.vanilla.claim.on-spawn");
			xpDrop = getInt("spawner.xp-drop");
			SpawnerImpl.lazyMode = getBoolean("spawner.no-conditions");
		});
	}

	/**
	 * True when the entity carries an integer under the uspawners key, whatever its value.
	 */
	public static boolean isSpawnerEntity(Entity entity) {
		return entity.getPersistentDataContainer().has(uspawnersKey, PersistentDataType.INTEGER);
	}

	/**
	 * Puts level 1, or the next higher defined level, into the given map for each type that has
	 * one, and returns that same map.
	 */
	private HashMap<UpgradeType, UpgradeLevel> collectLevels(HashMap<UpgradeType, UpgradeLevel> levels) {
		for (UpgradeType levelType : UpgradeType.values()) {
			UpgradeLevel level = findLevel(levelType, 1, false);

			if (level != null) {
				levels.put(levelType, level);
			}
		}

		return levels;
	}

	/**
	 * Tags the container with the integer 2 under uspawners, the world's UID as a string, and
	 * block coordinates. The location must have a world, or getWorld().getUID() throws.
	 */
	public final void writeSpawnerData(PersistentDataContainer c, Location location) {
		c.set(getNamespacedKey("uspawners"), PersistentDataType.INTEGER, 2);
		c.set(getNamespacedKey("world"), PersistentDataType.STRING, location.getWorld().getUID().toString());
		c.set(getNamespacedKey("x"), PersistentDataType.INTEGER, location.getBlockX());
		c.set(getNamespacedKey("y"), PersistentDataType.INTEGER, location.getBlockY());
		c.set(getNamespacedKey("z"), PersistentDataType.INTEGER, location.getBlockZ());
	}

	/**
	 * Compares only map entries, so a type with an empty level map still counts.
	 */
	public final boolean hasAllLevelTypes() {
		return this.levelsByType.size() == UpgradeType.values().length;
	}

	/**
	 * Writes each entry's entity type name; parseEntityTypes reads this array back.
	 */
	public static JsonArray entityTypesToJson(Collection<MobEntry> entities) {
		JsonArray array = new JsonArray();

		for (MobEntry entity : entities) {
			array.add(entity.entityType.toString());
		}

		return array;
	}

	@NotNull
	public final EntityType getDefaultEntityType() {
		return this.defaultEntityType;
	}

	/**
	 * An empty string gives an empty collection. Otherwise the text must parse as a JSON array.
	 * Names that are not EntityType constants, or that have no loaded entry, are skipped rather
	 * than replaced with the default.
	 */
	public final Collection<MobEntry> parseEntityTypes(String in) {
		Collection<MobEntry> result = new ArrayList<>();

		if (in.length() == 0) {
			return result;
		}

		JsonArray array = new JsonParser().parse(in).getAsJsonArray();

		array.forEach(element -> {
			EntityType entityType;

			try {
				entityType = EntityType.valueOf(element.getAsString());
			} catch (IllegalArgumentException exception) {
				return;
			}

			MobEntry entityGui = getEntity(entityType, true);

			if (entityGui == null) {
				return;
			}

			result.add(entityGui);
		});

		return result;
	}

	public final MobEntry getMobEntryByMaterial(Material material) {
		// Keeps the part before "_SPAWN", so ZOMBIE_SPAWN_EGG becomes ZOMBIE. A name without that
		// text is used whole.
		String key = material.toString().split("_SPAWN")[0];
		EntityType entityType;

		try {
			entityType = EntityType.valueOf(key);
		} catch (IllegalStateException | IllegalArgumentException exception) {
			// When valueOf rejects the name, it retries through EntityType.fromName. Anything
			// thrown there yields null.
			try {
				entityType = EntityType.fromName(key);
			} catch (Throwable throwable) {
				return null;
			}
		}

		return getEntity(entityType, true);
	}

	/**
	 * With noDefault true an unknown type gives null. Otherwise it gives the default type's entry,
	 * which is itself null if that type was not loaded.
	 */
	public final MobEntry getEntity(EntityType entityType, boolean noDefault) {
		return this.entityTypes.getOrDefault(entityType, noDefault ? null : this.entityTypes.get(this.defaultEntityType));
	}

	/**
	 * A view backed by the map, so it reflects later loadEntities calls.
	 */
	public final Collection<MobEntry> getEntities() {
		return this.entityTypes.values();
	}

	/**
	 * Returns the internal map itself, not a copy.
	 */
	public final Map<UpgradeType, UpgradeLevel> getCurrentLevels() {
		return this.currentLevels;
	}

	@Nullable
	public final UpgradeLevel getUpgradeLevel(UpgradeType type, int level) {
		return findLevel(type, level, false);
	}

	@Nullable
	private UpgradeLevel findLevel(UpgradeType type, int level, boolean before) {
		HashMap<Integer, UpgradeLevel> levels = levelsByType.get(type);

		if (levels == null) {
			return null;
		}

		UpgradeLevel found = levels.get(level);

		if (found != null) {
			return found;
		}

		// find for the next possible
		int max = levels.isEmpty() ? 0 : Collections.max(levels.keySet());
		for (int i = level + 1; i <= max; i++) {
			UpgradeLevel l = levels.get(i);

			if (l != null) {
				return l;
			}
		}

		if (before) {
			// find before
			for (int i = level - 1; i > 0; i--) {
				UpgradeLevel l = levels.get(i);

				if (l != null) {
					return l;
				}
			}
		}

		return null;
	}

	@Nullable
	public final UpgradeLevel getExactLevel(UpgradeType type, int level) {
		HashMap<Integer, UpgradeLevel> levels = levelsByType.get(type);

		if (levels == null) {
			return null;
		}

		return levels.get(level);
	}

	@NotNull
	private Collection<UpgradeLevel> getLevelsOf(UpgradeType type) {
		// Throws a NullPointerException with the type in its message when the type has no level
		// map.
		return Objects.requireNonNull(this.levelsByType.get(type), "no levels for: " + type.toString()).values();
	}

	@NotNull
	public final HashMap<UpgradeType, UpgradeLevel> parseLevels(String in) {
		HashMap<UpgradeType, UpgradeLevel> result = new HashMap<>();

		if (in.length() != 0) {
			JsonArray array = new JsonParser().parse(in).getAsJsonArray();

			for (JsonElement element : array) {
				// Non-primitive elements and unknown types are skipped. An entry without a colon,
				// or with a non-numeric id, throws from d[1] or parseInt.
				if (!element.isJsonPrimitive()) {
					continue;
				}

				String[] d = element.getAsString().split(":");
				UpgradeType type;

				try {
					type = UpgradeType.valueOf(d[0]);
				} catch (IllegalArgumentException exception) {
					continue;
				}

				int levelId = Integer.parseInt(d[1]);

				// The lookup goes through the plugin's configuration object, not necessarily this
				// instance.
				UpgradeLevel level = UpgradeableSpawners.getPlugin().getConfiguration().findLevel(type, levelId, true);

				if (level == null) {
					continue;
				}

				result.put(type, level);
			}
		}

		// Types absent from the string get level 1 or the next higher level. After loading, this
		// is non-null for each type, because currentLevels guarantees one exists.
		for (UpgradeType type : UpgradeType.values()) {
			if (!result.containsKey(type)) {
				result.put(type, getUpgradeLevel(type, 1));
			}
		}

		return result;
	}

	private Set<String> getWorlds() {
		return this.worlds;
	}

	/**
	 * Filled by loadEggMaterials, so it is false for everything until the level tables have been
	 * loaded.
	 */
	public final boolean isSpawnEgg(Material material) {
		return this.eggMaterials.contains(material);
	}

	private boolean hasEntity(EntityType entityType) {
		return this.entityTypes.containsKey(entityType);
	}

	/**
	 * Any integer stored under the uspawners key counts, not just the 2 that writeSpawnerData
	 * writes.
	 */
	public final boolean hasSpawnerData(PersistentDataContainer pd) {
		return pd.get(getNamespacedKey("uspawners"), PersistentDataType.INTEGER) != null;
	}

	public final boolean isWorldEnabled(World world) {
		// The world name is lower-cased before lookup, as the entries are, so any case matches; "*"
		// enables every world. worlds is null until the checker has run.
		return this.worlds.contains(world.getName().toLowerCase()) || this.worlds.contains("*");
	}

	@NotNull
	public static JsonArray levelsToJson(Collection<UpgradeLevel> levels) {
		JsonArray array = new JsonArray();

		for (UpgradeLevel level : levels) {
			array.add(level.getType().toString() + ":" + level.getId());
		}

		return array;
	}

	public final void loadEntities() {
		// The map is cleared before loading, so a failure part-way leaves it partly filled or
		// empty.
		this.entityTypes.clear();

		runSafely("entities.yml", () -> {
			File file = new File(getPlugin().getDataFolder().getAbsolutePath(), "entities.yml");

			// Copies the bundled entities.yml into the data folder only when the file is missing.
			if (!file.exists()) {
				getPlugin().saveResource("entities.yml", false);
			}

			FileConfiguration config = loadOrCreate(UpgradeableSpawners.getPlugin().getDataFolder().getAbsolutePath(), "entities.yml");

			ConfigurationSection entities = config.getConfigurationSection("types");

			// Thrown inside runSafely, so a file without a types section ends loading with an
			// empty map.
			if (entities == null) {
				throw new IllegalArgumentException("Entites file is empty.");
			}

			boolean foundDefault = false;
			Set<String> entitiesTab = new HashSet<>();
			List<MobEntry> list = new ArrayList<>();

			for (String key : entities.getKeys(false)) {
				ConfigurationSection entity = entities.getConfigurationSection(key);

				if (entity == null) {
					continue;
				}

				// An entry is skipped only when enabled is present and false; omitting it enables
				// the entry.
				if (entity.contains("enabled") && !entity.getBoolean("enabled")) {
					continue;
				}

				EntityType entityType;

				try {
					entityType = EntityType.valueOf(TextUtils.toUpper(key));
				} catch (IllegalArgumentException exception) {
					log(Level.WARNING, "Invalid entity type. This entity was not found for your current server version (entities.yml). Entity: " + key);
					continue;
				}

				String skull = entity.getString("skull");

				// Without a skull option, it uses the material named like the key, falling back to
				// SKELETON_SKULL when no such material exists.
				if (skull == null) {
					try {
						skull = Material.valueOf(TextUtils.toUpper(key)).toString();
					} catch (IllegalArgumentException exception) {
						skull = Material.SKELETON_SKULL.toString();
					}
				}

				String name = entity.getString("name");

				if (name == null) {
					name = key.replace("_", " ");
				}

				UpgradeableSpawners.getPlugin().getGuiConfig().setEntitySkull(key, skull);
				double cost = entity.getDouble("cost");
				Collection<MobEntry.ItemDrop> itemDrops = null;

				// Each drop is "material:min:max". "bone:1:3" gives BONE 1..3 and "bone" gives
				// 1..1. "bone:5" gives min 5 over max 1 and is reset to 1..1. Without the option
				// itemDrops stays null, not empty.
				if (entity.contains("butcher-drops")) {
					itemDrops = new ArrayList<>();

					for (String dropEntry : entity.getStringList("butcher-drops")) {
						String[] data = dropEntry.split(":");
						Material material;

						try {
							material = Material.valueOf(TextUtils.toUpper(data[0]));
						} catch (IllegalArgumentException exception) {
							log(Level.WARNING, "Invalid material: " + dropEntry);
							continue;
						}

						int min = 1;
						int max = 1;

						if (data.length > 1) {
							try {
								min = Integer.parseInt(data[1]);
							} catch (IllegalArgumentException exception) {
								log(Level.WARNING, "Invalid drop configuration: " + dropEntry);
							}

							if (data.length > 2) {
								try {
									max = Integer.parseInt(data[2]);
								} catch (IllegalArgumentException exception) {
									log(Level.WARNING, "Invalid drop configuration: " + dropEntry);
								}
							}

							if (min > max) {
								log(Level.WARNING, "Invalid drop configuration. Min is greater than max: " + min + ":" + max);
								min = 1;
								max = 1;
							}
						}

						itemDrops.add(new MobEntry.ItemDrop(material, min, max));
					}
				}

				MobEntry entityGui = new MobEntry(entityType, name, cost, itemDrops);
				list.add(entityGui);

				this.entityTypes.put(entityType, entityGui);
				entitiesTab.add(entityType.toString());

				// If several entries are marked default, the last one visited wins.
				if (entity.getBoolean("default")) {
					this.defaultEntityType = entityType;
					foundDefault = true;
				}
			}

			// The stored list holds only configured entries. The fallback PIG added below goes
			// into the map and names array but not this list.
			putList("entities", list);

			if (!foundDefault) {
				log(Level.WARNING, "Default entity type is not set in entities.yml. Make sure to add 'default: true' to the entity of your choice.");

				// A plugin-made PIG entry with zero cost and no drops is added only when no
				// default was marked and PIG is not already configured.
				if (getEntity(EntityType.PIG, true) == null) {
					MobEntry defaultByPlugin = new MobEntry(EntityType.PIG, "Pig", 0.0, null);

					this.entityTypes.put(EntityType.PIG, defaultByPlugin);
					entitiesTab.add(EntityType.PIG.toString());
				}
			}

			this.entityTypeNames = new String[entitiesTab.size()];
			entitiesTab.toArray(this.entityTypeNames);
		});
	}

	/**
	 * Builds entities.yml from each living, spawnable EntityType except the blacklist. Each gets a
	 * spaced name, cost 5000.0 and a fetched head value or PLAYER_HEAD; the types in disable get
	 * enabled: false.
	 */
	private void generateEntitiesFile() throws IOException {
		String fileName = "entities.yml";
		FileConfiguration fc = loadOrCreate(getPlugin().getDataFolder().getAbsolutePath(), fileName);

		log(Level.INFO, "Retrieving animal and monsters heads from https://minecraft-heads.com/");
		log(Level.INFO, "This may take a while. Running in background.");
		Map<String, JsonObject> heads;

		// If either fetch throws, heads becomes empty, so every entity falls back to PLAYER_HEAD.
		try {
			heads = fetchHeads("animals", null);
			fetchHeads("monsters", heads);
		} catch (Throwable throwable) {
			log(Level.WARNING, "Failed to retrieve mob heads.");
			throwable.printStackTrace();
			heads = Collections.emptyMap();
		}

		Collection<EntityType> blacklist = new ArrayList<>(Arrays.asList(
				EntityType.ARMOR_STAND
		));

		Collection<EntityType> disable = new ArrayList<>(Arrays.asList(
				EntityType.PHANTOM,
				EntityType.ENDER_DRAGON,
				EntityType.GIANT,
				EntityType.WANDERING_TRADER,
				EntityType.TRADER_LLAMA,
				EntityType.WITHER,
				EntityType.WITCH,
				EntityType.GHAST,
				EntityType.ILLUSIONER,
				EntityType.STRAY,
				EntityType.ELDER_GUARDIAN
		));

		if (fc == null) {
			return;
		}

		for (EntityType entityType : EntityType.values()) {
			if (!entityType.isAlive())
				continue;

			if (!entityType.isSpawnable()) {
				continue;
			}

			if (blacklist.contains(entityType)) {
				continue;
			}

			String eType = TextUtils.toLower(entityType.toString());
			String path = "types." + eType;
			fc.set(path + ".name", entityType.toString().replace("_", " "));
			fc.set(path + ".cost", 5000.0D);

			JsonObject data = null;

			try {
				data = heads.get(eType);

				// Without an exact name match, it takes the first head whose key or tags string
				// contains the entity name, in the map's iteration order. Any exception leaves
				// data null.
				if (data == null) {
					for (Map.Entry<String, JsonObject> e : heads.entrySet()) {
						JsonObject j = e.getValue();
						JsonElement tags = j.get("tags");

						if (e.getKey().contains(eType) || (!tags.isJsonNull() && tags.getAsString().contains(eType))) {
							data = e.getValue();
							break;
						}
					}
				}
			} catch (Throwable throwable) {
				log(Level.WARNING, "Failed to collect online head data for entity: " + eType);
				throwable.printStackTrace();
				data = null;
			}

			String option = path + ".skull";

			if (data != null) {
				// The head's value field is stored as the skull option that loadEntities reads
				// back.
				fc.set(option, data.get("value").getAsString());
			} else {
				fc.set(path + ".skull", "PLAYER_HEAD");
			}

			if (disable.contains(entityType)) {
				fc.set(path + ".enabled", false);
			}
		}

		fc.options().header("This file is auto generated and does contain all spawnable entities of your server version.\n"
				+ "You can use custom heads from https://minecraft-heads.com/ or any other head value for the entities heads\n"
				+ "in the gui menu by configuring the skull value in this config.");

		File file = getFile(getPlugin().getDataFolder().getAbsolutePath(), fileName);

		fc.save(file);
		log(Level.INFO, "Automatically generated entities.yml with skull data and all entities of your server version. You may want to remove some entites.");
	}

	private void loadEggMaterials() {
		// Collects each material whose name ends in "_EGG". Plain EGG does not match, and the set
		// ignores repeats on later calls.
		Material[] values = Material.values();

		for (Material material : values) {
			if (!material.toString().endsWith("_EGG")) {
				continue;
			}

			this.eggMaterials.add(material);
		}
	}

	private void loadLevels() {
		// Returns at once when levels are already loaded, the same guard the checker uses.
		if (!levelsByType.isEmpty()) {
			return;
		}

		try {
			String file = "levels.yml";
			FileConfiguration fileConfig = loadOrCreate(UpgradeableSpawners.getPlugin().getDataFolder().getAbsolutePath(), file);

			for (String levelId : fileConfig.getKeys(false)) {
				ConfigurationSection section = fileConfig.getConfigurationSection(levelId);

				if (section == null) {
					continue;
				}

				UpgradeType type;

				try {
					type = UpgradeType.valueOf(TextUtils.toUpper(levelId));
				} catch (IllegalArgumentException exception) {
					log(Level.WARNING, "Invalid level type: " + levelId);
					continue;
				}

				HashMap<Integer, UpgradeLevel> levels = new HashMap<>();
				this.levelsByType.put(type, levels);

				for (String levelName : section.getKeys(false)) {
					int level;

					try {
						level = Integer.parseInt(levelName);
					} catch (NumberFormatException exception) {
						log(Level.WARNING, "Invalid level name. Must be a number: " + levelName);
						continue;
					}

					ConfigurationSection levelSection = section.getConfigurationSection(levelName);

					if (levelSection == null) {
						continue;
					}

					double price = levelSection.getDouble("cost");
					int value = levelSection.getInt("value");

					if (type == UpgradeType.SPAWN_INTERVAL) {
						if (value <= 0) {
							log(Level.WARNING, "Invalid spawn interval for level " + level + ". Value must be greater than 0.");
							value = 1;
						}

						value *= 20; // ticks here
					}

					levels.put(level, new UpgradeLevel(type, level, price, value));
				}
			}
		} catch (Throwable throwable) {
			getPlugin().getLogger().warning("Couldn't load levels.yml file.");
			throwable.printStackTrace();
		}

		for (UpgradeType type : UpgradeType.values()) {
			UpgradeLevel found = getUpgradeLevel(type, 1);

			if (found == null) {
				log(Level.WARNING, "Level 1 is not set for level: " + type.toString() + " Please add level 1 to this upgrade in the levels.yml file.");
				HashMap<Integer, UpgradeLevel> levels;

				if (!this.levelsByType.containsKey(type)) {
					levels = new HashMap<>();
					this.levelsByType.put(type, levels);
				} else {
					levels = this.levelsByType.get(type);
				}

				found = new UpgradeLevel(type, 1, 1.0, (type == UpgradeType.SPAWN_AMOUNT ? 3 : 1));
				levels.put(1, found);
			}

			this.currentLevels.put(type, found);
		}

		runSafely("eggs", this::loadEggMaterials);
	}

	private static Map<String, JsonObject> fetchHeads(String category, @Nullable Map<String, JsonObject> heads) throws Exception {
		// Fetches one category of heads as a JSON array; network and parse errors propagate to the
		// caller.
		JsonArray mobs = new JsonParser().parse(IoUtils.readUrl("https://minecraft-heads.com/scripts/api.php?cat=" + category + "&tags=true")).getAsJsonArray();

		final Map<String, JsonObject> mobList = (heads != null ? heads : new HashMap<>());

		mobs.forEach(jsonElement -> {
			JsonObject toAdd = jsonElement.getAsJsonObject();
			// Keys are lower-cased names with spaces removed, so "Zombie Pigman" becomes
			// "zombiepigman". A later head with the same key replaces the earlier one. When a map
			// is passed in, entries are added to it and it is returned.
			mobList.put(TextUtils.toLower(toAdd.get("name").getAsString()).replace(" ", ""), toAdd);
		});

		return mobList;
	}

}
