// Stand-in of the host server's mob implementations (org.bukkit.craftbukkit.entity.CraftMob and one subclass per mob type).
package org.bukkit.craftbukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;

/**
 * Each mob type is an empty nested subclass. of creates it by scanning the declared nested classes
 * and reflectively instantiating one that implements the requested interface. An interface that no
 * nested class implements makes of throw, so only the types listed here can be created.
 */
public class CraftMob extends CraftLivingEntity implements Mob {
    private boolean aware = true;
    /**
     * This package-visible flag is set to false by CraftMobGoals.removeAllGoals, and nothing else
     * here reads or changes it.
     */
    boolean goals = true;

    /** A new mob whose class implements the given entity interface. */
    static CraftMob of(Class<? extends Entity> api) {
        for (Class<?> impl : CraftMob.class.getDeclaredClasses()) {
            if (api.isAssignableFrom(impl)) {
                try {
                    return (CraftMob) impl.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No mob implements " + api.getName());
    }

    @Override public boolean isAware() { return aware; }
    @Override public void setAware(boolean aware) { this.aware = aware; }

    // Mobs stand still on the stand-in server, so a path always ends at once.
    @Override public Pathfinder getPathfinder() { return () -> { }; }

    public static class CraftZombie extends CraftMob implements org.bukkit.entity.Zombie { }
    public static class CraftSkeleton extends CraftMob implements org.bukkit.entity.Skeleton { }
    public static class CraftSpider extends CraftMob implements org.bukkit.entity.Spider { }
    public static class CraftCaveSpider extends CraftMob implements org.bukkit.entity.CaveSpider { }
    public static class CraftCreeper extends CraftMob implements org.bukkit.entity.Creeper { }
    public static class CraftBlaze extends CraftMob implements org.bukkit.entity.Blaze { }
    public static class CraftEnderman extends CraftMob implements org.bukkit.entity.Enderman { }
    public static class CraftSlime extends CraftMob implements org.bukkit.entity.Slime { }
    public static class CraftMagmaCube extends CraftMob implements org.bukkit.entity.MagmaCube { }
    public static class CraftSilverfish extends CraftMob implements org.bukkit.entity.Silverfish { }
    public static class CraftWitch extends CraftMob implements org.bukkit.entity.Witch { }
    public static class CraftWitherSkeleton extends CraftMob implements org.bukkit.entity.WitherSkeleton { }
    public static class CraftStray extends CraftMob implements org.bukkit.entity.Stray { }
    public static class CraftHusk extends CraftMob implements org.bukkit.entity.Husk { }
    public static class CraftDrowned extends CraftMob implements org.bukkit.entity.Drowned { }
    public static class CraftGuardian extends CraftMob implements org.bukkit.entity.Guardian { }
    public static class CraftElderGuardian extends CraftMob implements org.bukkit.entity.ElderGuardian { }
    public static class CraftGhast extends CraftMob implements org.bukkit.entity.Ghast { }
    public static class CraftGiant extends CraftMob implements org.bukkit.entity.Giant { }
    public static class CraftPhantom extends CraftMob implements org.bukkit.entity.Phantom { }
    public static class CraftIllusioner extends CraftMob implements org.bukkit.entity.Illusioner { }
    public static class CraftPigZombie extends CraftMob implements org.bukkit.entity.PigZombie { }
    public static class CraftPig extends CraftMob implements org.bukkit.entity.Pig { }
    public static class CraftCow extends CraftMob implements org.bukkit.entity.Cow { }
    public static class CraftSheep extends CraftMob implements org.bukkit.entity.Sheep { }
    public static class CraftChicken extends CraftMob implements org.bukkit.entity.Chicken { }
    public static class CraftRabbit extends CraftMob implements org.bukkit.entity.Rabbit { }
    public static class CraftMushroomCow extends CraftMob implements org.bukkit.entity.MushroomCow { }
    public static class CraftSquid extends CraftMob implements org.bukkit.entity.Squid { }
    public static class CraftWolf extends CraftMob implements org.bukkit.entity.Wolf { }
    public static class CraftBat extends CraftMob implements org.bukkit.entity.Bat { }
    public static class CraftVillager extends CraftMob implements org.bukkit.entity.Villager { }
    public static class CraftIronGolem extends CraftMob implements org.bukkit.entity.IronGolem { }
    public static class CraftWanderingTrader extends CraftMob implements org.bukkit.entity.WanderingTrader { }
    public static class CraftTraderLlama extends CraftMob implements org.bukkit.entity.TraderLlama { }
    public static class CraftEnderDragon extends CraftMob implements org.bukkit.entity.EnderDragon { }
    public static class CraftWither extends CraftMob implements org.bukkit.entity.Wither { }
    public static class CraftHorse extends CraftMob implements org.bukkit.entity.Horse { }
    public static class CraftBee extends CraftMob implements org.bukkit.entity.Bee { }
    public static class CraftFox extends CraftMob implements org.bukkit.entity.Fox { }
}
