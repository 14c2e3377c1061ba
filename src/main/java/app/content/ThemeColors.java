package app.content;

import android.content.Context;
import android.util.TypedValue;

import update.CompatUtils;

/** Colour of a theme attribute. */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * An unresolved attribute gives 0; a resolved one is either a color resource or a color held
     * directly in value.data.
     */
    public static int resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        int resourceId = value.resourceId;
        return resourceId != 0 ? CompatUtils.getColorCompat(context, resourceId) : value.data;
    }
}
