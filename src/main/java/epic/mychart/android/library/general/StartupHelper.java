/*
 * Creates one component API object and registers that same instance under both the MyChartRef and
 * Authentication keys, so a lookup by either key reaches the one shared object.
 */
package epic.mychart.android.library.general;

import com.epic.patientengagement.core.component.ComponentAPIKey;
import com.epic.patientengagement.core.component.ComponentAPIProvider;

import epic.mychart.android.library.components.MyChartComponentAPI;

public class StartupHelper {
    public static void onAppStart() {
        MyChartComponentAPI componentAPI = new MyChartComponentAPI();
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartRef, componentAPI);
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Authentication, componentAPI);
    }
}
