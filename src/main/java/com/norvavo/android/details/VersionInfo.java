package com.norvavo.android.details;

import android.content.Context;

import com.norvavo.android.ApplauseResources;

public class VersionInfo {
	Context context;
	
	public int getVersionCode() {
		return parseVersionCode(context.getString(ApplauseResources.Strings.applause_library_version));
	}

	int parseVersionCode(String version) {
		return Integer.parseInt(version
				.replace(".", "")
				.replace("-SNAPSHOT", "")
				.replace("-RC", "")
		);
	}

	public String getVersionName(){
		return getLibraryName(context.getString(ApplauseResources.Strings.applause_library_version));
	}

	String getLibraryName(String version){
		return context.getString(ApplauseResources.Strings.applause_library_name, version);
	}
}
