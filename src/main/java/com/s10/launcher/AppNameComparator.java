/*
 * Sorts AppEntry objects alphabetically by trimmed title, using the default-locale Collator for
 * the comparison.
 */
package com.s10.launcher;

import java.text.Collator;
import java.util.Comparator;

final class AppNameComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Casting throws ClassCastException if either argument is not an AppEntry.
        AppEntry lhs = (AppEntry) first;
        AppEntry rhs = (AppEntry) second;
        Collator collator = Collator.getInstance();
        // Titles are trimmed and compared with the default-locale collator.
        return collator.compare(lhs.title.toString().trim(),
                rhs.title.toString().trim());
    }
}
