// Stand-in of the Bukkit API: org.bukkit.entity.TraderLlama (the entity class of EntityType.TRADER_LLAMA).
package org.bukkit.entity;

public interface TraderLlama extends Mob {
}
