package epic.mychart.android.library.location.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.epic.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.MyChartApplication;

/**
 * Location sharing, where the app has yet to be given the permission: asks for it, and answers OK once granted.
 */
public class LocationOnboardingScreen extends LocationPermissionScreen {
    public static Intent makeIntent(UserContext userContext) {
        return new Intent(MyChartApplication.getContext(), LocationOnboardingScreen.class);
    }

    @Override
    protected void submit() {
        // Request code 0 is not checked in the result, so any permission result is taken as the
        // answer to this request.
        requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, counts as refused: the failure
        // message shows and the screen stays open.
        answer(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
    }
}
