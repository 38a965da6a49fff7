// Stand-in for the maker's core library (not served): holds the component APIs the app registers at its start.
package com.epic.patientengagement.core.component;

import java.util.EnumMap;
import java.util.Map;

public class ComponentAPIProvider {
    private static final ComponentAPIProvider instance = new ComponentAPIProvider();
    private final Map<ComponentAPIKey, Object> apis = new EnumMap<>(ComponentAPIKey.class);

    public static ComponentAPIProvider getInstance() {
        return instance;
    }

    public void registerComponentAPI(ComponentAPIKey key, Object api) {
        apis.put(key, api);
    }

    /**
     * Returns the API registered under the key, or null when none is registered or it is not of the given type.
     */
    public <T> T getComponentAPI(ComponentAPIKey key, Class<T> type) {
        Object api = apis.get(key);
        return type.isInstance(api) ? type.cast(api) : null;
    }
}
