/*
 * Resolves resource names to ids against the app's own package through Resources.getIdentifier.
 * Each typed helper only fixes the type name, and the two value getters read the resource once
 * they have its id.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/** Resource ids and values looked up by name in the app's package (0 / "" when missing). */
public class ResourceUtils {

    /**
     * getIdentifier answers 0 when no resource of that name and type exists; looking up by name
     * costs more than using a generated id.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Checking for 0 first means a missing name gives "" instead of the NotFoundException that
        // getString(0) would throw.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getColor(Context context, String name) {
        // Here a missing color name reaches getColor as id 0, which Resources rejects with
        // NotFoundException, so callers must pass names that exist.
        return context.getResources().getColor(getColorId(context, name));
    }
}
