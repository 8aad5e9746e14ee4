// Stand-in for the 53kf web chat SDK written for this project (the app's code only creates it).
package com.example.weblibrary.Util;

import android.content.Context;

public class PermissionsChecker {
    public PermissionsChecker(Context context) {
    }
}
