package welberia.joshhighsir.profile;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchApkTest {
    @Test
    public void parse() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String p : new String[]{"/tmp/apkx/s.apk", "/tmp/apkx/s2.apk", "/tmp/build-profile/resources.ap_"}) {
            try {
                PackageInfo i = pm.getPackageArchiveInfo(p, PackageManager.GET_SIGNATURES);
                System.out.println("DBG " + p + " -> " + (i == null ? null : i.packageName + " sigs " + (i.signatures == null ? null : i.signatures.length)));
            } catch (Throwable t) { System.out.println("DBG " + p + " threw " + t); }
        }
        PackageInfo me = pm.getPackageInfo("welberia.joshhighsir", PackageManager.GET_SIGNATURES);
        System.out.println("DBG installed sigs " + (me.signatures == null ? null : me.signatures.length));
    }
}
