// Stand-in for a forward-geocoding result; only appears as a callback parameter type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
