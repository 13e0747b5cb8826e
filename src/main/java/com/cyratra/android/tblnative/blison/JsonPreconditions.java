package com.cyratra.android.tblnative.blison;

/**
 * Simple static methods to be called at the start of methods to verify
 * arguments.
 */
public class JsonPreconditions {

    private JsonPreconditions() throws Exception {
        //Only static methods. This class is not suppose to be instanced.
        throw new Exception("UnsupportedOperationException() - this class constructor is private, ins't for allocation");
    }

    /**
     * Ensures the truth of an expression involving a parameter.
     *
     * @param expression a boolean expression
     * @throws Exception if {@code expression} is false
     */
    public static void checkArgument(boolean expression) {
        // The checked Exception is rethrown unchecked, so callers need no throws clause but still
        // get an Exception, not an IllegalArgumentException.
        if (!expression) throw sneakyThrow(new Exception("IllegalArgumentException() - checkArgument condition is false, only true condition is allowed"));
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws Exception if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            // The thrown type is a plain Exception whose message names the null case, not a
            // NullPointerException.
            throw sneakyThrow(new Exception("Passed object to checkNotNull function is null, only nonnull object is allowed"));
        }
        return reference;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op at runtime, so the checked exception escapes
        // without being declared. The return type exists only so callers can write "throw".
        throw (T) thrown;
    }

}
