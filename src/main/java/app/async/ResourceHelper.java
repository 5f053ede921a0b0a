package app.async;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import app.util.ErrorMessages;
import app.util.MessageBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is an helper class to manage resources with dynamic resources and aliases
 * Define every resources in a Map<String, ResourceEntry> is you want to use centralized resources repository
 * and resolve their identifiers with resolveEntries.
 * An alternative pure dynamically call is also provided.
 */
public final class ResourceHelper {

    /** Entries to defined repository for all resources **/
    public Map<String, ResourceEntry> entries;
    /**
     * This is shared by every getInstance caller. Only the first call's Context is kept.
     */
    public static ResourceHelper instance;
    public Map<String, Integer> idCache = new HashMap<String, Integer>();
    public Context context = null;
    // Application package name
    public static String packageName = "";

    /**
     * Create a new ResourceHelper with the given entries.
     *
     * @param ctx the Context
     * @param entries The map of resources entries constructed of unqualified names
     */
    public ResourceHelper(Context ctx, Map<String, ResourceEntry> entries) {
        this.entries = entries;
        this.context = ctx;
    }

    /**
     * Construction for helper class using android context so no entries
     * @param ctx the mandatory Context
     */
    public ResourceHelper(Context ctx) {
        // The application context is kept rather than ctx, so the static instance holds no
        // Activity. The two-argument constructor stores ctx as given.
        this.context = ctx.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later ctx arguments
     * are ignored.
     */
    public synchronized static ResourceHelper getInstance(Context ctx) {
        if (instance == null) {
           instance = new ResourceHelper(ctx);
        }
        return instance;
    }

    public int getColor(String name) {
        return ResourceHelper.getIdentifier(this.context, "color", name);
    }

    public int getDimen(String name) {
        return ResourceHelper.getIdentifier(this.context, "dimen", name);
    }

    public int getDrawable(String name) {
        return ResourceHelper.getIdentifier(this.context, "drawable", name);
    }

    public int getId(String name) {
        return ResourceHelper.getIdentifier(this.context, "id", name);
    }

    public int getLayout(String name) {
        return ResourceHelper.getIdentifier(this.context, "layout", name);
    }

    public int getRaw(String name) {
        return ResourceHelper.getIdentifier(this.context, "raw", name);
    }

    public int getString(String name) {
        return ResourceHelper.getIdentifier(this.context, "string", name);
    }

    public int getStyle(String name) {
        return ResourceHelper.getIdentifier(this.context, "style", name);
    }

    public int getStyleable(String name) {
        // Styleables are not in the resource table; their int ids are the attribute indices held
        // in R.styleable.
        try {
            return Class.forName(this.context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(MessageBuilder.format(MessageBuilder.format(this.context.getPackageName(), "styleable", name), ErrorMessages.RESOURCE_NOT_FOUND));
        }
    }

    public int getAnim(String name) {
        return ResourceHelper.getIdentifier(this.context, "anim", name);
    }

    /**
     * Looks up the identifier of a resource of the given kind in the application package.
     *
     * @param ctx the Context
     * @param kind the resource type, e.g. drawable or layout
     * @param name the resource name
     * @return the resource identifier
     * @throws RuntimeException if the resource can't be found
     */
    public static int getIdentifier(Context ctx, String kind, String name) {
        Resources res = ctx.getResources();
        // packageName is static. It is filled from the first Context seen and reused for every
        // later lookup.
        if (TextUtils.isEmpty(packageName)) {
            packageName = ctx.getPackageName();
        }

        // look up the resource in the application package
        int id = res.getIdentifier(name, kind, packageName);
        // Resources.getIdentifier returns 0 for an unknown resource. Callers get an exception
        // instead of an id of 0.
        if (id <= 0) {
            throw new RuntimeException(MessageBuilder.format(MessageBuilder.format(packageName, kind, name), ErrorMessages.RESOURCE_NOT_FOUND));
        }
        return id;
    }

    /**
     * Retrieve a String value from the resources using the current Context
     *
     * @param ctx the Context
     * @param name the id of the string
     * @return the related string; throws if it can't be found
     */
    public static String getStringValue(Context ctx, String name) {
        // An unknown name throws the RuntimeException from getIdentifier before getString is
        // reached.
        return ctx.getString(getIdentifier(ctx, "string", name));
    }

    /**
     * Resolves the unqualified resource names to their corresponding integer
     * identifier.
     *
     * @return The map of resource entries with resolved identifiers
     */
    public synchronized Map<String, ResourceEntry> resolveEntries() {
        // This returns null when no entries map was given, for example with the single-argument
        // constructor.
        if (entries == null) {
            return entries;
        }

        String key;
        ResourceEntry entry;

        // process entries
        for (Iterator<String> iterator = entries.keySet().iterator(); iterator.hasNext();) {
            key = iterator.next();
            entry = entries.get(key);
            // A lookup that throws ends the loop. Entries processed earlier stay resolved, and
            // later ones keep resolved false.
            entry.id = ResourceHelper.getIdentifier(context, entry.type, entry.name);
            entry.resolved = true;
        }

        return entries;
    }

    /**
     * The Class ResourceEntry. Represent an android resource: drawable, layout, anim, {@link ResourceHelper#resolveEntries()}
     */
    public static class ResourceEntry {
        /**
         * This stays 0 until resolveEntries assigns it.
         */
        public int id;
        public boolean resolved;
        public String name;
        public String type;

        public ResourceEntry(String name, String type) {
            this.resolved = false;
            this.name = name;
            this.type = type;
        }

    }
}
