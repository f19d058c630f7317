// Stand-in of the Bukkit API: org.bukkit.entity.EntityType (the mob types the plug-in and its files name, plus item, armour stand, player).
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ZOMBIE(Zombie.class, true),
    SKELETON(Skeleton.class, true),
    SPIDER(Spider.class, true),
    CAVE_SPIDER(CaveSpider.class, true),
    CREEPER(Creeper.class, true),
    BLAZE(Blaze.class, true),
    ENDERMAN(Enderman.class, true),
    SLIME(Slime.class, true),
    MAGMA_CUBE(MagmaCube.class, true),
    SILVERFISH(Silverfish.class, true),
    WITCH(Witch.class, true),
    WITHER_SKELETON(WitherSkeleton.class, true),
    STRAY(Stray.class, true),
    HUSK(Husk.class, true),
    DROWNED(Drowned.class, true),
    GUARDIAN(Guardian.class, true),
    ELDER_GUARDIAN(ElderGuardian.class, true),
    GHAST(Ghast.class, true),
    GIANT(Giant.class, true),
    PHANTOM(Phantom.class, true),
    ILLUSIONER(Illusioner.class, true),
    ZOMBIFIED_PIGLIN(PigZombie.class, true),
    PIG(Pig.class, true),
    COW(Cow.class, true),
    SHEEP(Sheep.class, true),
    CHICKEN(Chicken.class, true),
    RABBIT(Rabbit.class, true),
    MUSHROOM_COW(MushroomCow.class, true, "mooshroom"),
    SQUID(Squid.class, true),
    WOLF(Wolf.class, true),
    BAT(Bat.class, true),
    VILLAGER(Villager.class, true),
    IRON_GOLEM(IronGolem.class, true),
    WANDERING_TRADER(WanderingTrader.class, true),
    TRADER_LLAMA(TraderLlama.class, true),
    ENDER_DRAGON(EnderDragon.class, true),
    WITHER(Wither.class, true),
    HORSE(Horse.class, true),
    BEE(Bee.class, true),
    FOX(Fox.class, true),
    ARMOR_STAND(ArmorStand.class, true),
    DROPPED_ITEM(Item.class, false, "item"),
    PLAYER(Player.class, false);

    private final Class<? extends Entity> clazz;
    private final boolean spawnable;
    private final String name;

    EntityType(Class<? extends Entity> clazz, boolean spawnable) {
        this(clazz, spawnable, null);
    }

    EntityType(Class<? extends Entity> clazz, boolean spawnable, String name) {
        this.clazz = clazz;
        this.spawnable = spawnable;
        this.name = name != null ? name : name().toLowerCase(Locale.ROOT);
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(clazz);
    }

    public boolean isSpawnable() {
        return spawnable;
    }

    public String getName() {
        return name;
    }

    /** The type with the given name (any case), or null. */
    public static EntityType fromName(String name) {
        for (EntityType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
