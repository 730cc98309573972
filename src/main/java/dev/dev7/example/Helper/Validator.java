package dev.dev7.example.Helper;

public class Validator {

    /** A usable value: neither null nor empty. */
    public static boolean isValid(String value) {
        return value != null && !value.isEmpty();
    }
}
