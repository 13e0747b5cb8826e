/*
 * Stand-in: androidx.browser.browseractions.a_2 is no class of the published androidx.browser
 * library (an obfuscated helper shipped in the app). Its one called member joins three strings.
 */
package androidx.browser.browseractions;

public class a_2 {
    public static String b(String first, String second, String third) {
        return first + second + third;
    }
}
