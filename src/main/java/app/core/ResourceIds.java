/*
 * Holds the resource id of the default adaptive-performance boolean as a static field.
 */
package app.core;

import com.motorola.appforecast.R;

public abstract class ResourceIds {
    public static int defaultAdaptivePerformance = R.bool.default_adaptive_performance;
}
