package com.dalratix.general;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.math.BigDecimal;

/**
 * Permission checks and number parsing shared by the screens.
 */
public class Utils {

    /**
     * True when both external storage permissions are granted.
     */
    public static boolean storagePermissionIsGranted(Context context) {
        return isGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when both the fine and the coarse location permissions are granted.
     */
    public static boolean locationPermissionIsGranted(Context context) {
        return isGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                && isGranted(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parses a number that DecimalFormat wrote in the default locale, so "." or "," may be the
     * decimal mark: "35,500000" gives 35.5. Text that is no number throws NumberFormatException.
     */
    public static double convertStringToDouble(String str) {
        return new BigDecimal(str.trim().replace(',', '.')).doubleValue();
    }
}
