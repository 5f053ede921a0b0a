/* Stand-in for the record store's record: written from this app's callers. */
package common.storage.table.record;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataRecord {
    public final Map<String, String> values = new LinkedHashMap<>();

    public DataRecord put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        return values.get(key);
    }
}
