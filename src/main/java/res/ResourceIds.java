/*
 * Exposes the ids of the array resources listing allowed TGPA packages and signatures.
 */
package res;

import com.motorola.appforecast.R;

public abstract class ResourceIds {
    public static int ALLOWED_PACKAGES = R.array.tgpa_allowed_packages;
    public static int ALLOWED_SIGNATURES = R.array.tgpa_allowed_signatures;
}
