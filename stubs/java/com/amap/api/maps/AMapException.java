// Stand-in for the map SDK's checked exception, declared by the offline-map calls.
package com.amap.api.maps;

public class AMapException extends Exception {
}
