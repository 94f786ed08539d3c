// Stand-in for Google Play services' LocationServices (play-services-location isn't served):
// the API token for GoogleApiClient.Builder.addApi and the fused
// location provider, which hands on to the platform's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
