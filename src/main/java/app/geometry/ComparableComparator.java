/*
 * Compares two Comparables by calling the first one's compareTo on the second.
 */
package app.geometry;

import java.util.Comparator;

public class ComparableComparator implements Comparator<Comparable> {
    public int compare(Comparable o1, Comparable o2) {
        return o1.compareTo(o2);
    }
}
