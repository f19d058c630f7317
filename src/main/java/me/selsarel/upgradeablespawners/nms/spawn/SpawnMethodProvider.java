/*
 * A strategy for finding a world's addEntity method on one server version.
 */
package me.selsarel.upgradeablespawners.nms.spawn;

import java.lang.reflect.Method;

public interface SpawnMethodProvider {
   Method findAddEntityMethod(Object world) throws NoSuchMethodException, ClassNotFoundException;
}
