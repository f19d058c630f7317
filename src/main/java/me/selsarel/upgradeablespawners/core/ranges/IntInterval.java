/*
 * A closed range of ints from startValue to endValue, both ends inclusive, that answers the IntSet
 * queries by comparison instead of storing its members; count is fixed when it is built.
 */
package me.selsarel.upgradeablespawners.core.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class IntInterval extends IntSet {
   private final int startValue;
   private final int endValue;
   private final int count;

   public IntInterval(int startValue, int endValue) {
      this.startValue = startValue;
      this.endValue = endValue;
      // Both ends are members, so [3, 7] holds a count of 5.
      this.count = endValue - startValue + 1;
   }

   @Override
   public final boolean contains(int value) {
      return value >= this.startValue && value <= this.endValue;
   }

   @Override
   public final IntSet adjust(int size, int modify) {
      // Each end moves by modify only when it is at or above size, so [3, 7].adjust(5, 2) keeps 3,
      // moves 7 to 9 and gives [3, 9].
      int start = this.startValue < size ? this.startValue : this.startValue + modify;
      int end = this.endValue < size ? this.endValue : this.endValue + modify;
      return new IntInterval(start, end);
   }

   @Override
   public final boolean allMatch(@NotNull Predicate<Integer> predicate) {
      // When endValue is below startValue the loop never runs and the result is true.
      for (int slot = this.startValue; slot <= this.endValue; slot++) {
         if (!predicate.test(slot)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int getCount(int value) {
      // Works out to value - startValue + 1, so 5 in [3, 7] gives 5 - 2 = 3 and startValue itself
      // gives 1.
      return value >= this.startValue && value <= this.endValue ? this.count - (this.endValue - value) : -1;
   }

   @Override
   public final int size() {
      return this.count;
   }

   @Override
   public final boolean endsBefore(int bound) {
      // Only the upper end is checked; the lower end plays no part.
      return this.endValue < bound;
   }
}
