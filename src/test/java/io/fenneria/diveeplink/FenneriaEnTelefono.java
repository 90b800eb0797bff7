/*
 * Makes the Robolectric phone look as if the Fenneria app is installed. It registers a package and
 * service component under the names DiveepServiceImpl uses and turns the NFC feature on. Binding
 * to that component then returns the binder of a DiveepService created in the same process, so a
 * client reaches a real service implementation without any other process.
 */
package io.fenneria.diveeplink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import io.fenneria.app.DiveepService;

/** La parte del telefono: instala la app Fenneria de stubs/ y deja enlazar su servicio Diveep. */
public final class FenneriaEnTelefono {

    private FenneriaEnTelefono() {
    }

    public static void instala(Application app) {
        PackageInfo paquete = new PackageInfo();
        paquete.packageName = DiveepServiceImpl.FENNERIA_PACKAGE;
        paquete.applicationInfo = new ApplicationInfo();
        // applicationInfo shares the package's name so lookups through either object agree.
        paquete.applicationInfo.packageName = paquete.packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(paquete);
        ComponentName servicio = new ComponentName(paquete.packageName, DiveepServiceImpl.FENNERIA_SERVICE);
        // The component has to be known to the package manager before a bind to it can resolve.
        pm.addServiceIfNotPresent(servicio);
        pm.setSystemFeature(PackageManager.FEATURE_NFC, true);
        DiveepService diveep = Robolectric.setupService(DiveepService.class);
        // A bindService for this component now connects to this in-process binder.
        shadowOf(app).setComponentNameAndServiceForBindService(servicio, diveep.onBind(new Intent().setComponent(servicio)));
    }
}
