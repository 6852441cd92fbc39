// Stand-in for the navigation engine's traffic facility notice; only appears as a navigation callback parameter type.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
