/*
 * Checks that MetaDataUtils reads a string from the meta-data of the application, of this
 * activity, and of a service and receiver named by class. It also checks that the result is null
 * when the key, the component or its meta-data is missing. Components are registered on
 * Robolectric's ShadowPackageManager under the app's own package with the test's nested class
 * names, so they need no manifest entry.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.lannolia.androidtv.egretruntimeadapter.ui.RunGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MetaDataUtilsTest {

    /** Names a service and a receiver that the test declares. */
    static class GameService {
    }

    static class GameReceiver {
    }

    /**
     * Each bundle holds the single key GAME_ID set to a value naming its component, so a lookup
     * that read the wrong component would fail the asserts.
     */
    private static Bundle metaData(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("GAME_ID", value);
        return bundle;
    }

    /**
     * The receiver is described by an ActivityInfo, as PackageManager does for receivers; null
     * bundles declare both components without meta-data.
     */
    private static void declareServiceAndReceiver(ShadowPackageManager packageManager, String packageName,
                                                  Bundle serviceData, Bundle receiverData) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = packageName;
        serviceInfo.name = GameService.class.getName();
        serviceInfo.metaData = serviceData;
        packageManager.addOrUpdateService(serviceInfo);
        ActivityInfo receiverInfo = new ActivityInfo();
        receiverInfo.packageName = packageName;
        receiverInfo.name = GameReceiver.class.getName();
        receiverInfo.metaData = receiverData;
        packageManager.addOrUpdateReceiver(receiverInfo);
    }

    @Test
    public void readsTheMetaDataOfEachDeclaredComponent() {
        RunGameActivity activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        String packageName = activity.getPackageName();

        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = RunGameActivity.class.getName();
        activityInfo.metaData = metaData("activity");
        // Replaces this activity's entry so that getActivityData sees the new meta-data.
        packageManager.addOrUpdateActivity(activityInfo);
        declareServiceAndReceiver(packageManager, packageName, metaData("service"), metaData("receiver"));

        // The test sets no application value, so UMENG_CHANNEL comes from the app's own manifest.
        assertEquals("dangbei", MetaDataUtils.getApplicationData(activity, "UMENG_CHANNEL"));
        assertEquals("activity", MetaDataUtils.getActivityData(activity, "GAME_ID"));
        assertEquals("service", MetaDataUtils.getServiceData(activity, GameService.class, "GAME_ID"));
        assertEquals("receiver", MetaDataUtils.getReceiverData(activity, GameReceiver.class, "GAME_ID"));
    }

    @Test
    public void missingNameOrUndeclaredComponentGivesNull() {
        RunGameActivity activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
        assertNull(MetaDataUtils.getApplicationData(activity, "NO_SUCH_KEY"));
        // Neither class is declared in this test, so lookups by class must give null rather than
        // throw.
        assertNull(MetaDataUtils.getServiceData(activity, GameService.class, "GAME_ID"));
        assertNull(MetaDataUtils.getReceiverData(activity, GameReceiver.class, "GAME_ID"));
    }

    @Test
    public void componentsWithoutMetaDataGiveNull() {
        RunGameActivity activity = Robolectric.buildActivity(RunGameActivity.class).setup().get();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        String packageName = activity.getPackageName();
        declareServiceAndReceiver(packageManager, packageName, null, null);

        assertNull(MetaDataUtils.getActivityData(activity, "GAME_ID"));
        assertNull(MetaDataUtils.getServiceData(activity, GameService.class, "GAME_ID"));
        assertNull(MetaDataUtils.getReceiverData(activity, GameReceiver.class, "GAME_ID"));
        // Nulls the application bundle directly in the package record, covering an app with no
        // meta-data at all.
        packageManager.getInternalMutablePackageInfo(packageName).applicationInfo.metaData = null;
        assertNull(MetaDataUtils.getApplicationData(activity, "UMENG_CHANNEL"));
    }
}
