// Stand-in of the Bukkit API: org.bukkit.entity.WanderingTrader (the entity class of EntityType.WANDERING_TRADER).
package org.bukkit.entity;

public interface WanderingTrader extends Mob {
}
