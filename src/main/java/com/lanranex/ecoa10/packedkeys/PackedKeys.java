package com.lanranex.ecoa10.packedkeys;

import java.util.Arrays;

public class PackedKeys {
  // Combines two ints into one long key, the first one in the high 32 bits
  public static long pack(int high, int low) {
    return ((long) high << 32) | (low & 0xFFFFFFFFL);
  }

  static long[] sort(long... keys) {
    Arrays.sort(keys);
    return keys;
  }

  static boolean contains(long[] sortedKeys, int high, int low) {
    return Arrays.binarySearch(sortedKeys, pack(high, low)) >= 0;
  }
}
