/*
 * Picks the largest binary unit the count reaches, so "1.50 GB" keeps two decimals while MB and KB
 * truncate by shifting: 1048575 bytes is 1023 KB. A negative count fails every test and prints as
 * bytes.
 */
package format;

/** Byte counts for people: "1.50 GB", "512 MB", "12 KB", "100 B". */
public class SizeFormatter {

    public static String formatSize(long bytes) {
        if (bytes >= 1L << 30) {
            return String.format("%.2f GB", bytes / (float) (1L << 30));
        }
        if (bytes >= 1L << 20) {
            return (bytes >> 20) + " MB";
        }
        if (bytes >= 1L << 10) {
            return (bytes >> 10) + " KB";
        }
        return bytes + " B";
    }
}
