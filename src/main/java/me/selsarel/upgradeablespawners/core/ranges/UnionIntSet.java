/*
 * Joins several IntSets into one by passing each query to the member sets in list order. Positions
 * from getCount run across the members one after another, and size is the sum of the member sizes,
 * taken once in the constructor.
 */
package me.selsarel.upgradeablespawners.core.ranges;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class UnionIntSet extends IntSet {
   private final List<IntSet> ranges;
   private final int count;

   public UnionIntSet(List<IntSet> ranges) {
      // The list is kept by reference but count is summed now, so adding to the list later leaves
      // size unchanged.
      this.ranges = ranges;
      int total = 0;

      for (IntSet entry : ranges) {
         total += entry.size();
      }

      this.count = total;
   }

   @Override
   public final boolean contains(int value) {
      for (IntSet range : this.ranges) {
         if (range.contains(value)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final IntSet adjust(int size, int modify) {
      List<IntSet> adjusted = new ArrayList<>();

      for (IntSet range : this.ranges) {
         adjusted.add(range.adjust(size, modify));
      }

      return new UnionIntSet(adjusted);
   }

   @Override
   public final boolean allMatch(@NotNull Predicate<Integer> predicate) {
      for (IntSet range : this.ranges) {
         if (!range.allMatch(predicate)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int getCount(int value) {
      int total = 0;

      // The sizes of the ranges before the first one holding the value, plus its count there
      for (IntSet range : this.ranges) {
         int res = range.getCount(value);
         if (res != -1) {
            // With ranges [3, 7] then {10}, getCount(10) skips [3, 7], adding 5, and returns 5 + 1
            // = 6; a value held by two overlapping members is counted by the first.
            return total + res;
         }

         total += range.size();
      }

      // No member range contains the value.
      return -1;
   }

   @Override
   public final int size() {
      return this.count;
   }

   @Override
   public final boolean endsBefore(int bound) {
      // An empty list gives true here, as allMatch does, while contains gives false and size gives
      // 0.
      for (IntSet range : this.ranges) {
         if (!range.endsBefore(bound)) {
            return false;
         }
      }

      return true;
   }
}
