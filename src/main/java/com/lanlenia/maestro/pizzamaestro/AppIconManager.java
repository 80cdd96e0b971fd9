package com.lanlenia.maestro.pizzamaestro;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches the launcher icon by enabling one activity alias and disabling the rest. Icon names
 * must be keys of iconAliases.
 */
public class AppIconManager {

    private final Context context;
    /**
     * Static, so every instance shares it. It is null until setCurrentIcon is called.
     */
    private static String currentIcon;

    // Icon names mapped to their alias components
    private static final Map<String, String> iconAliases = new HashMap<String, String>() {{
        put("default", "com.lanlenia.maestro.pizzamaestro.DefaultAlias");
        put("gold", "com.lanlenia.maestro.pizzamaestro.GoldAlias");
        put("platinum", "com.lanlenia.maestro.pizzamaestro.PlatinumAlias");
    }};

    /**
     * constructor of the class
     * @param context You need a context from an activity or view to use.
     */
    public AppIconManager(Context context) {
        this.context = context;
    }

    /**
     * Enables or disables a component.
     *
     * @param packageManager  The PackageManager, already retrieved
     * @param componentName Component name to set
     * @param newState       State to set
     */
    private void setComponentState(PackageManager packageManager, String componentName, int newState) {
        try {
            ComponentName component = new ComponentName(context, componentName);
            // DONT_KILL_APP keeps the process running while the component state changes.
            packageManager.setComponentEnabledSetting(
                    component,
                    newState,
                    PackageManager.DONT_KILL_APP
            );
        } catch (Exception e) {
            Log.e("IconUpdate", "Error actualizando componente " + componentName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Function that enables the new icon and disables the others.
     *
     * @param componentName Component name to enable
     */
    private void applyIcon(String componentName) {
        PackageManager packageManager = context.getPackageManager();

        // Every alias is disabled, the target included, before the target is enabled. If that
        // final call fails, no alias remains enabled.
        for (String alias : iconAliases.values()) {
            setComponentState(packageManager, alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }

        setComponentState(packageManager, componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        Log.d("IconUpdate", "\u00cdcono actualizado a: " + componentName);
    }

    /**
     * Function that replaces the app icon
     *
     * @param iconName Name of the icon
     */
    public void setIcon(String iconName) {
        // Unknown names, null included, are logged and ignored without touching any component.
        if (!iconAliases.containsKey(iconName)) {
            Log.e("IconUpdate", "Invalid icon component: " + iconName);
            return;
        }
        applyIcon(iconAliases.get(iconName));
    }

    /**
     * Gets the current icon name
     * @return the current icon name
     */
    public String getCurrentIcon() {
        return currentIcon;
    }

    /**
     * Sets the current icon name
     * @param iconName Name of the icon
     */
    public void setCurrentIcon(String iconName) {
        // Only records the name; nothing is applied until setIcon is called.
        currentIcon = iconName;
    }
}
