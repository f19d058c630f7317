/*
 * A one-member IntSet: size is always 1, and getCount gives 1 for the member and -1 for anything
 * else.
 */
package me.selsarel.upgradeablespawners.core.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class SingleInt extends IntSet {
   private final int value;

   public SingleInt(int value) {
      this.value = value;
   }

   @Override
   public final boolean allMatch(@NotNull Predicate<Integer> predicate) {
      return predicate.test(this.value);
   }

   @Override
   public final int getCount(int i) {
      return this.value == i ? 1 : -1;
   }

   @Override
   public final int size() {
      return 1;
   }

   @Override
   public final boolean endsBefore(int bound) {
      return this.value < bound;
   }

   @Override
   public final IntSet adjust(int size, int modify) {
      // The value moves only when it is at or above size, so SingleInt(8).adjust(5, -1) gives 7,
      // while SingleInt(4) comes back with the same value.
      return new SingleInt(this.value < size ? this.value : this.value + modify);
   }

   @Override
   public final boolean contains(int i) {
      return this.value == i;
   }
}
