// Stand-in helper (no outside API): one claimed area of the protection stand-ins (world + two corners, owner, members).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Area {
    public final String world;
    public final int minX, minZ, maxX, maxZ;
    public final UUID owner;
    public final Set<UUID> members = new LinkedHashSet<>();

    public Area(String world, int x1, int z1, int x2, int z2, UUID owner) {
        this.world = world;
        this.minX = Math.min(x1, x2);
        this.maxX = Math.max(x1, x2);
        this.minZ = Math.min(z1, z2);
        this.maxZ = Math.max(z1, z2);
        this.owner = owner;
    }

    /** Reads {@code <owner> <member|-> <world> <x1> <z1> <x2> <z2>} from args[from..]. */
    public static Area parse(String[] args, int from) {
        if (args.length < from + 7) throw new IllegalArgumentException("need <owner> <member|-> <world> <x1> <z1> <x2> <z2>");
        Area area = new Area(args[from + 2], Integer.parseInt(args[from + 3]), Integer.parseInt(args[from + 4]),
                Integer.parseInt(args[from + 5]), Integer.parseInt(args[from + 6]), id(args[from]));
        if (!args[from + 1].equals("-")) area.members.add(id(args[from + 1]));
        return area;
    }

    /** A UUID, an online player's name, a known offline player's name, else the offline-mode id of the name. */
    public static UUID id(String nameOrId) {
        try {
            return UUID.fromString(nameOrId);
        } catch (IllegalArgumentException notUuid) {
            Player online = Bukkit.getPlayerExact(nameOrId);
            if (online != null) return online.getUniqueId();
            for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
                if (nameOrId.equalsIgnoreCase(known.getName())) return known.getUniqueId();
            }
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nameOrId).getBytes(StandardCharsets.UTF_8));
        }
    }

    public boolean contains(String worldName, int x, int z) {
        // Only world, X and Z are compared, so an area covers every height, and both corners are
        // inclusive.
        return world.equals(worldName) && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public boolean contains(Location location) {
        return location.getWorld() != null && contains(location.getWorld().getName(), location.getBlockX(), location.getBlockZ());
    }

    public boolean trusts(UUID id) {
        return owner.equals(id) || members.contains(id);
    }

    @Override
    public String toString() {
        return world + " " + minX + "," + minZ + ".." + maxX + "," + maxZ + " owner " + owner + " members " + members;
    }
}
