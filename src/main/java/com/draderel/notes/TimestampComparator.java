/*
 * Orders note maps by their "timestamp" Integer, newest first, subtracting the first map's value
 * from the second's.
 */
package com.draderel.notes;

import java.util.Comparator;
import java.util.HashMap;

final class TimestampComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Integer) ((HashMap) obj2).get("timestamp")).intValue() - ((Integer) ((HashMap) obj).get("timestamp")).intValue();
    }
}
