// Stand-in for the search services' checked exception, declared by input-tip requests.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
