/*
 * Contract for int sets: membership, a member's 1-based position or -1, size, a test over every
 * member, and shifting of members at or above a bound.
 */
package me.selsarel.upgradeablespawners.core.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public abstract class IntSet {
   public abstract boolean contains(int value);

   public abstract boolean allMatch(@NotNull Predicate<Integer> predicate);

   public abstract int getCount(int value);

   public abstract int size();

   public abstract boolean endsBefore(int bound);

   public abstract IntSet adjust(int size, int modify);
}
