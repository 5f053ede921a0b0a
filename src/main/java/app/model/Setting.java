/*
 * Named on/off option; the empty constructor leaves the name null and enabled false until the
 * setters assign them.
 */
package app.model;

public class Setting {
    public String name;
    public boolean enabled;

    public Setting() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
