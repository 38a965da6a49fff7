package epic.mychart.android.library.general;

public class StartupHelper
{
    public static void onAppStart()
    {
    }
}
