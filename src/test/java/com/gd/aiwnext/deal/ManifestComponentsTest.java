/*
 * Two checks cover the app's manifest. The first walks the compiled class files under the build
 * output, loads every top-level class of the app package without initialising it, and asks
 * Robolectric's package manager for the matching activity, receiver or service entry.
 * getActivityInfo, getReceiverInfo and getServiceInfo throw NameNotFoundException for an
 * undeclared component, which fails the test. The second resolves four system broadcast actions
 * within the app's package and expects each to reach exactly one named receiver.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Issue 2: every activity, receiver and service class of the app is declared, and the system broadcasts reach their receivers. */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {

    /**
     * Builds dotted class names by recursion, adding each folder name to the prefix. Files
     * containing "$" are nested or anonymous classes and are skipped. The six characters of
     * ".class" are cut off, so Receivers/AppUpdateReceiver.class becomes
     * com.gd.aiwnext.deal.Receivers.AppUpdateReceiver. A missing folder gives null from listFiles
     * and adds nothing.
     */
    private static void collect(File dir, String pkg, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + f.getName() + ".", out);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                out.add(pkg + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    @Test
    public void everyComponentClassIsDeclared() throws Exception {
        List<String> names = new ArrayList<>();
        // The path is relative to the working directory that runs the tests; if it is not found
        // the list stays empty.
        collect(new File("target/classes/com/gd/aiwnext/deal"), "com.gd.aiwnext.deal.", names);
        PackageManager pm = App.instance.getPackageManager();
        int checked = 0;
        for (String name : names) {
            // Passing false for initialize loads the class without running its static
            // initialisers.
            Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
            // Abstract classes cannot be declared as components, so only concrete subclasses are
            // looked up.
            if (Modifier.isAbstract(cls.getModifiers())) continue;
            ComponentName component = new ComponentName(App.instance, name);
            if (Activity.class.isAssignableFrom(cls)) {
                // The returned info is unused; the lookup is there only for the exception it
                // throws when the activity is missing.
                pm.getActivityInfo(component, 0);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                pm.getReceiverInfo(component, 0);
            } else if (Service.class.isAssignableFrom(cls)) {
                pm.getServiceInfo(component, 0);
            } else {
                continue;
            }
            checked++;
        }
        // The lower bound of 30 stops the test passing when the class walk finds nothing or finds
        // only a few classes.
        assertTrue(checked >= 30);
    }

    @Test
    public void systemBroadcastsReachTheirReceivers() {
        String[][] pairs = {
                {Intent.ACTION_BOOT_COMPLETED, "Receivers.NotificationBootReceiver"},
                {Intent.ACTION_MY_PACKAGE_REPLACED, "Receivers.AppUpdateReceiver"},
                {Intent.ACTION_LOCALE_CHANGED, "Receivers.LocaleChangeReceiver"},
                {Intent.ACTION_SHUTDOWN, "Receivers.WeekOnShutdown"},
        };
        for (String[] pair : pairs) {
            List<ResolveInfo> found = App.instance.getPackageManager()
                    .queryBroadcastReceivers(new Intent(pair[0]).setPackage(App.instance.getPackageName()), 0);
            // The action is the failure message, so a failing assertion names the broadcast that
            // was not routed.
            assertEquals(pair[0], 1, found.size());
            assertEquals("com.gd.aiwnext.deal." + pair[1], found.get(0).activityInfo.name);
        }
    }
}
