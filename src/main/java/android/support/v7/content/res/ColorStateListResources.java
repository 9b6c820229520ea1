/*
 * Resolves a colour resource id to a ColorStateList for a given context. Below API 23, lookups go
 * through a static per-context cache that add and get share under one lock. A miss inflates the
 * XML with the context's theme, and the result is stored together with the configuration it was
 * made under. A read compares that stored configuration with the current one and drops the entry
 * when they differ. isColorInt screens out plain colour values before any XML is parsed, using a
 * TypedValue that is reused per thread.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Looks up color state list resources. It is the color state list part of the support library's
 * AppCompatResources, named apart from it because the library's class holds that name.
 */
public final class ColorStateListResources {
    /**
     * Holds at most one TypedValue per thread; getTypedValue creates it on a thread's first call.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();

    /**
     * Keyed by context; each value maps resource ids to the entries cached for that context.
     */
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches = new WeakHashMap<>(0);
    /**
     * The WeakHashMap and the SparseArrays it holds are not synchronized themselves, so every
     * access to either goes through this one lock.
     */
    private static final Object sColorStateCacheLock = new Object();

    /**
     * On API 23 and later the platform resolves the list itself. Below that, the per-context cache
     * is tried first, then the resource is inflated here, and ContextCompat is used only when both
     * give nothing.
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        ColorStateList colorStateList;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorStateList = context.getColorStateList(id);
        } else {
            colorStateList = getCachedColorStateList(context, id);
            if (colorStateList == null) {
                colorStateList = inflateColorStateList(context, id);
                // Only inflated lists are cached. A plain colour makes isColorInt return true,
                // inflation returns null, and ContextCompat answers without caching, so that path
                // repeats on every call.
                if (colorStateList != null) {
                    addColorStateListToCache(context, id, colorStateList);
                } else {
                    colorStateList = ContextCompat.getColorStateList(context, id);
                }
            }
        }

        return colorStateList;
    }

    /**
     * One TypedValue per thread is reused across lookups to avoid an allocation per call, so a
     * caller must not keep it past its own use.
     */
    private static TypedValue getTypedValue() {
        TypedValue typedValue = TL_TYPED_VALUE.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            TL_TYPED_VALUE.set(typedValue);
        }
        return typedValue;
    }

    /**
     * Entries are keyed by context in a WeakHashMap, so a context's entries can be dropped once
     * the context is no longer strongly reachable. All reads and writes hold sColorStateCacheLock.
     */
    private static void addColorStateListToCache(Context context, int id, ColorStateList colorStateList) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
            if (entries == null) {
                // A context's array is created on its first insert, so getCachedColorStateList
                // finds null or an array that was filled at least once.
                entries = new SparseArray<>();
                sColorStateCaches.put(context, entries);
            }
            // The configuration at insert time is stored with the list so a later lookup can tell
            // it has gone stale.
            entries.append(id, new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    /**
     * Returns null for a plain color value and for any inflation failure, and the caller then
     * leaves the resource to ContextCompat.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Checking the value type first means a plain colour never reaches getXml.
        if (isColorInt(context, resId)) {
            return null;
        }

        Resources resources = context.getResources();
        // getXml runs outside the try, so an exception it throws reaches the caller instead of
        // turning into null.
        XmlResourceParser xml = resources.getXml(resId);

        try {
            return android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            // Any Exception from parsing is logged and becomes null, which sends getColorStateList
            // to ContextCompat.
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (sColorStateCacheLock) {
            final SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);

            // No array for the context, or an empty one, is a miss without further work.
            if (entries != null && entries.size() > 0) {
                final ColorStateListCacheEntry cached = entries.get(resId);

                if (cached != null) {
                    // Cached entries are only valid for the configuration they were created in.
                    if (cached.configuration.equals(context.getResources().getConfiguration())) {
                        // For example, after a rotation from portrait to landscape the orientation
                        // field differs, equals is false, and the entry is removed rather than
                        // returned.
                        return cached.value;
                    } else {
                        // Dropping the stale entry makes the next call inflate again and cache
                        // under the current configuration.
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    // True when the resource resolves to a plain color value rather than a color state list.
    private static boolean isColorInt(Context context, int resId) {
        final Resources resources = context.getResources();
        final TypedValue value = getTypedValue();
        // Passing true follows references, so a colour resource that aliases another plain colour
        // still counts as a colour int here.
        resources.getValue(resId, value, true);
        // The range from TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT covers the #argb8, #rgb8,
        // #argb4 and #rgb4 colour forms.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs an inflated list with the configuration it was inflated under.
     */
    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        /**
         * Compared with equals at read time; it is never updated after the entry is created.
         */
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList colorStateList,
          Configuration configuration) {
            this.value = colorStateList;
            this.configuration = configuration;
        }
    }
}
