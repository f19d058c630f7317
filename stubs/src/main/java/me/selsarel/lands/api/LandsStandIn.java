// Stand-in for the Lands plug-in. Console: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | nation <name> <land>... | level land|nation <name> [required] | show
package me.selsarel.lands.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.selsarel.lands.api.flags.types.RoleFlag;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.ChunkCoordinate;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.levels.Level;
import me.selsarel.lands.api.levels.LevelsHandler;
import me.selsarel.lands.api.levels.requirement.CachedRequirement;
import me.selsarel.lands.api.levels.requirement.Requirement;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.lands.api.role.Role;
import me.selsarel.lands.api.role.enums.RoleType;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandIn;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LandsStandIn extends JavaPlugin implements StandIn, LevelsHandler {
    private static LandsStandIn instance;
    private static final List<Runnable> CALLBACKS = new ArrayList<>();
    private boolean loaded;
    private final List<Claim> lands = new ArrayList<>();
    private final Map<String, NationImpl> nations = new LinkedHashMap<>();
    private final Map<LevelImpl, ConfigurationSection> landLevels = new LinkedHashMap<>(), nationLevels = new LinkedHashMap<>();

    public static LandsStandIn get() {
        return instance;
    }

    /** Keeps the callback and runs it when Lands is loaded (at once if it is). */
    public static void whenLoaded(Runnable runnable) {
        CALLBACKS.add(runnable);
        if (instance != null && instance.loaded) runnable.run();
    }

    @Override
    public void onEnable() {
        instance = this;
        // Lands loads its data one tick after enabling, then runs the load callbacks.
        getServer().getScheduler().runTask(this, () -> {
            loaded = true;
            new ArrayList<>(CALLBACKS).forEach(Runnable::run);
        });
    }

    @Override
    public void onDisable() {
        instance = null;
        CALLBACKS.clear();
    }

    public Claim landAt(Location location) {
        if (location.getWorld() == null) return null;
        String world = location.getWorld().getName();
        int cx = location.getBlockX() >> 4, cz = location.getBlockZ() >> 4;
        for (Claim land : lands) {
            if (land.world.equals(world) && land.chunks.contains(List.of(cx, cz))) return land;
        }
        return null;
    }

    @Override
    public Map<LevelImpl, ConfigurationSection> getLandSection() {
        return landLevels;
    }

    @Override
    public Map<LevelImpl, ConfigurationSection> getNationSection() {
        return nationLevels;
    }

    private Requirement requirement(String name) {
        for (LevelImpl level : landLevels.keySet()) {
            if (level.requirements.containsKey(name)) return level.requirements.get(name);
        }
        return null;
    }

    @Override
    public String control(String[] args) {
        if (args.length >= 1 && args[0].equals("claim")) {
            standin.Area area = standin.Area.parse(args, 1);
            Claim land = new Claim("land" + (lands.size() + 1), area);
            lands.add(land);
            return "land " + land;
        }
        if (args.length >= 3 && args[0].equals("nation")) {
            NationImpl nation = new NationImpl(args[1]);
            for (int i = 2; i < args.length; i++) {
                for (Claim land : lands) if (land.name.equals(args[i])) nation.lands.add(land);
            }
            nations.put(nation.name, nation);
            return "nation " + nation.name + " with " + nation.lands.size() + " lands";
        }
        if (args.length >= 3 && args[0].equals("level") && (args[1].equals("land") || args[1].equals("nation"))) {
            YamlConfiguration section = new YamlConfiguration();
            if (args.length >= 4) {
                section.set("requirements.upgradeablespawners.spawners.required", Integer.parseInt(args[3]));
                section.set("requirements.upgradeablespawners.spawners.title", "Spawners");
                section.set("requirements.upgradeablespawners.spawners.description", new ArrayList<>(List.of("Place spawners in the land")));
            }
            (args[1].equals("land") ? landLevels : nationLevels).put(new LevelImpl(args[2]), section);
            // Lands re-reads its levels: the load callbacks add their requirements again.
            if (loaded) new ArrayList<>(CALLBACKS).forEach(Runnable::run);
            return args[1] + " level " + args[2] + (args.length >= 4 ? " asks for " + args[3] + " spawners" : " asks for no spawners");
        }
        if (args.length == 1 && args[0].equals("show")) {
            StringBuilder out = new StringBuilder();
            for (Claim land : lands) out.append("land ").append(land).append('\n');
            landLevels.keySet().forEach(level -> level.show(out, "land", lands));
            nationLevels.keySet().forEach(level -> level.show(out, "nation", nations.values()));
            return out.toString().trim();
        }
        return "usage: claim <owner> <member|-> <world> <x1> <z1> <x2> <z2> | nation <name> <land>... | level land|nation <name> [required] | show";
    }

    /** A land over the chunks an area touches: the owner's, the members trusted. */
    public final class Claim implements Land, Area {
        final String name, world;
        final standin.Area area;
        final Set<List<Integer>> chunks = new LinkedHashSet<>();
        final Map<String, Float> cache = new HashMap<>();

        Claim(String name, standin.Area area) {
            this.name = name;
            this.world = area.world;
            this.area = area;
            for (int cx = area.minX >> 4; cx <= area.maxX >> 4; cx++) {
                for (int cz = area.minZ >> 4; cz <= area.maxZ >> 4; cz++) chunks.add(List.of(cx, cz));
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Collection<ChunkCoordinate> getChunks(String worldName) {
            if (!world.equals(worldName)) return null;
            List<ChunkCoordinate> coordinates = new ArrayList<>();
            for (List<Integer> chunk : chunks) {
                coordinates.add(new ChunkCoordinate() {
                    @Override
                    public int getX() {
                        return chunk.get(0);
                    }

                    @Override
                    public int getZ() {
                        return chunk.get(1);
                    }
                });
            }
            return coordinates;
        }

        /** The cached value; on first use a cached requirement of that name retrieves it. */
        @Override
        public float getCachedRequirement(String name) {
            Float value = cache.get(name);
            if (value == null) {
                value = requirement(name) instanceof CachedRequirement cached ? cached.retrieveValue(this) : 0F;
                cache.put(name, value);
            }
            return value;
        }

        @Override
        public void modifyRequirementCache(String name, float modify, boolean save) {
            cache.put(name, getCachedRequirement(name) + modify);
        }

        @Override
        public Role getRole(UUID uuid) {
            RoleType type = area.owner.equals(uuid) ? RoleType.OWNER : area.members.contains(uuid) ? RoleType.NORMAL : RoleType.VISITOR;
            return () -> type;
        }

        @Override
        public boolean isTrusted(UUID uuid) {
            return area.trusts(uuid);
        }

        /** Owner and members may do everything, visitors nothing. */
        @Override
        public boolean hasFlag(Player player, RoleFlag flag, boolean sendMessage) {
            // Trust alone decides here, whatever the flag; in Lands, what each role may do is set
            // by that role's flags.
            boolean allowed = isTrusted(player.getUniqueId());
            if (!allowed && sendMessage) player.sendMessage("You are not allowed to " + flag.getName() + " in " + name + ".");
            return allowed;
        }

        @Override
        public String toString() {
            return name + " " + area + " chunks " + chunks + " cache " + cache;
        }
    }

    static final class NationImpl implements Nation {
        final String name;
        final List<Land> lands = new ArrayList<>();

        NationImpl(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Collection<Land> getLands() {
            return lands;
        }
    }

    static final class LevelImpl implements Level {
        final String name;
        final Map<String, Requirement> requirements = new LinkedHashMap<>();

        LevelImpl(String name) {
            this.name = name;
        }

        @Override
        public void addRequirement(Requirement requirement) {
            requirements.put(requirement.getName(), requirement);
        }

        void show(StringBuilder out, String kind, Collection<? extends MemberHolder> holders) {
            out.append(kind).append(" level ").append(name).append('\n');
            for (Requirement requirement : requirements.values()) {
                for (MemberHolder holder : holders) {
                    out.append("  ").append(requirement).append(' ').append(holder.getName()).append(": ")
                            .append(requirement.getProgressDisplay(holder)).append(requirement.matches(holder) ? " met" : " not met").append('\n');
                }
            }
        }
    }
}
