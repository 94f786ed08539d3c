package com.norvavo.android.conditions;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

public class PermissionChecker {
	
	@Inject
	Context context;
	
	public boolean hasPermission(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
}
