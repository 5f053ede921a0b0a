/*
 * Builds error message strings by plain concatenation, so a null part shows up as the text "null"
 * and does not throw.
 */
package app.util;

public class MessageBuilder {

    /**
     * Names a resource the way Android writes it, e.g. com.example:drawable/icon.
     */
    public static String format(String packageName, String kind, String name) {
        return packageName + ":" + kind + "/" + name;
    }

    /**
     * Puts the error text before its subject, e.g. "Resource not found: com.example:drawable/icon".
     */
    public static String format(String subject, String error) {
        return error + ": " + subject;
    }
}
