/* Stand-in for the record store's record (obfuscated c.g.a.d.a_2): written from this app's callers. */
package c.g.a.d;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    public final Map<String, String> values = new LinkedHashMap<>();

    public a_2 a(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String g(String key) {
        return values.get(key);
    }
}
