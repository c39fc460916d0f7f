/*
 * Builds three int lookup tables from an IndexSource, whose largest valueAt sets the table size
 * and whose isSet marks positions. Each builder rescans the source and returns a new array, but an
 * empty source (maximum -1) yields the shared one-element table {0}.
 */
package com.ixtafen.nativead;

class IndexMapper {

    private static final int[] EMPTY_ARRAY = new int[]{0};

    private IndexSource source;

    IndexMapper(IndexSource source) {
        this.source = source;
    }

    /**
     * With positions 1 and 2 set and maximum 3, gives [0,2,2,2]: unset slots hold the count of set
     * slots before them, and every slot in a run holds the count through the end of that run.
     */
    int[] buildPrefixSums() {
        int maxValue = maxIndex();
        if (maxValue == -1) return EMPTY_ARRAY;
        int arr[] = new int[maxValue + 1];

        int prefixSum = 0;
        int i = 0;
        while (i < arr.length) {
            if (!source.isSet(i)) {
                // 為每個位置設置前綴和
                arr[i] = prefixSum;
                i++;
            } else {
                int contiguousLength = runLengthAt(i);
                prefixSum += contiguousLength;
                for (int k = i; k < i + contiguousLength; k++) {
                    arr[k] = prefixSum;
                }
                i += contiguousLength;
            }
        }
        return arr;
    }

    /**
     * One slot per unset position, holding how many set positions precede it; with 1 and 2 set and
     * maximum 2, size is 2+2-2=2 and the result [0,2].
     */
    int[] buildOffsets() {
        int maxValue = maxIndex();
        if (maxValue == -1) return EMPTY_ARRAY;
        int arr[] = new int[maxValue + 2 - source.count()];

        int offset = 0;
        int i = 0;
        for (int j = 0; j < arr.length;) {
            if (source.isSet(i)) {
                offset += 1;
            } else {
                arr[j] = offset;
                j++;
            }
            i++;
        }
        return arr;
    }

    /**
     * Inclusive running count: with 1 and 2 set and maximum 2, gives [0,1,2].
     */
    int[] buildCumulativeFlags() {
        int maxValue = maxIndex();
        if (maxValue == -1) return EMPTY_ARRAY;
        int arr[] = new int[maxValue + 1];

        int prefixSum = 0;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = prefixSum + (source.isSet(i) ? 1 : 0);
            prefixSum = arr[i];
        }
        return arr;
    }

    /**
     * Counts consecutive set positions starting at index; 0 if index is unset.
     */
    private int runLengthAt(int index) {
        int runLength = 0;
        while (source.isSet(index)) {
            index++;
            runLength++;
        }
        return runLength;
    }

    private int maxIndex() {
        int maxValue = -1;
        for (int i = 0; i < source.count(); i++) {
            maxValue = Math.max(source.valueAt(i), maxValue);
        }
        return maxValue;
    }

    interface IndexSource {
        int count();

        int valueAt(int i);

        boolean isSet(int index);
    }
}
