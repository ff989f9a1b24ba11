package app.resources;

/**
 * Raw resource id; open the resource through Resources rather than using the number itself.
 */
@SuppressWarnings("unused")
public abstract class RawIds {

    public static int rawDefault = 2131623936;
}
