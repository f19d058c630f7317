// Stand-in of the Bukkit API: org.bukkit.entity.Damageable.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();
    void setHealth(double health);
    void damage(double amount);
}
