package com.s10.launcher;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

final class AppNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Map.Entry lhs = (Map.Entry) first;
        Map.Entry rhs = (Map.Entry) second;
        Collator collator = Collator.getInstance();
        // Entries must hold AppEntry values; titles are trimmed and compared with the
        // default-locale collator.
        return collator.compare(((AppEntry) lhs.getValue()).title.toString().trim(),
                ((AppEntry) rhs.getValue()).title.toString().trim());
    }
}
