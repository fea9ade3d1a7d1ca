/*
 * Sorts a List in place with recursive quicksort: quickSort splits the inclusive range first..last
 * at the index that partition returns, then recurses on both sides, and swap exchanges entries
 * through get and set.
 */
package app.geometry;

import java.util.Comparator;
import java.util.List;

public class QuickSort {
    public static final Comparator<? extends Comparable> NATURAL_ORDER = new ComparableComparator();

    public static <T> void sort(List<T> list, Comparator<T> sorter) {
        if (list.size() < 2)
            return;
        quickSort(list, sorter, 0, list.size() - 1);
    }

    public static <T> void quickSort(List<T> list, Comparator<T> sorter, int first, int last) {
        if (first < last) {
            int pivot = partition(list, sorter, first, last);
            quickSort(list, sorter, first, pivot - 1);
            quickSort(list, sorter, pivot + 1, last);
        }
    }

    /**
     * Uses the last item as the pivot. For [3,1,2], 3 and 1 swap to give [1,3,2], and the scans
     * stop with i at 1. Since 2 < 3, the pivot swaps into place, which gives [1,2,3] and returns
     * 1.
     */
    public static <T> int partition(List<T> list, Comparator<T> sorter, int first, int last) {
        T pivot = list.get(last);
        int i = first, j = last - 1;

        while (true) {
            while (sorter.compare(list.get(i), pivot) <= 0 && i < last)
                ++i;
            while (sorter.compare(pivot, list.get(j)) <= 0 && j > first)
                --j;
            if (i < j)
                swap(list, i, j);
            else
                break;
        }

        if (sorter.compare(pivot, list.get(i)) < 0)
            swap(list, i, last);

        return i;
    }

    public static <T> void swap(List<T> list, int i, int j) {
        T tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }
}
