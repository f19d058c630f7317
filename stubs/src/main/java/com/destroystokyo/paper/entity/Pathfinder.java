// Stand-in of the Paper API: com.destroystokyo.paper.entity.Pathfinder.
package com.destroystokyo.paper.entity;

public interface Pathfinder {
    void stopPathfinding();
}
