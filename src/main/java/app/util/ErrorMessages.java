/*
 * Holds error message text shared across the app.
 */
package app.util;

public class ErrorMessages {

    public static final String RESOURCE_NOT_FOUND = "Resource not found";
}
