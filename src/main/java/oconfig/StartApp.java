package oconfig;

/**
 * Holds the StartApp app ID in a static, mutable field.
 */
public class StartApp {
    public static String startappID ="YOUR_STARTAPP_APP_ID";
//provide your own StartApp app ID. The ID can be obtained from the StartApp console
}
