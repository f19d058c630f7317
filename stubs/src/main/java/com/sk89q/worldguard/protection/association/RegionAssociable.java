// Stand-in for WorldGuard's RegionAssociable (a subject whose membership in regions is tested).
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
