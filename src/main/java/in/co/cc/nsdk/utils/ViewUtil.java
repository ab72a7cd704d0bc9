package in.co.cc.nsdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the application's own package, so code that ships without an R
 * class can still reach its layouts and view ids.
 */
public class ViewUtil {

    /**
     * Example: getResId(ctx, "button_close", "id") gives the id of that view, or 0 when the
     * package has no such resource.
     */
    public static int getResId(Context ctx, String name, String defType) {
        return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
    }
}
