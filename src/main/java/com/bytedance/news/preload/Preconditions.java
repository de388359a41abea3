package com.bytedance.news.preload;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("Argument must not be null");
        }
        // Returning the argument lets callers check and assign in one expression, e.g. this.x =
        // checkNotNull(x).
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            // The message is used as given; a null message yields an exception without one.
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
