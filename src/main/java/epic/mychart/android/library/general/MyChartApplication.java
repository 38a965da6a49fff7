/*
 * Application subclass that stores itself in a static field during onCreate so static helpers have
 * a context. getContext returns null before that point.
 */
package epic.mychart.android.library.general;

import android.app.Application;
import android.content.Context;

public class MyChartApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
