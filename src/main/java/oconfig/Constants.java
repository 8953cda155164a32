package oconfig;

/**
 * The constants used by the application.
 */
public class Constants {


    /**
     * 测试时请开启（true）此开关。发布时请保持关闭（false）。
     */
    public static final boolean TEST = false;

    /**
     * 真实环境下显示广告代码时请开启（true）此开关。发布时请保持关闭（false）。
     */
    public static final boolean SHOW_AD_CODE = false;

    /**
     * 替换成开发者自己项目（app）的应用ID。该ID可以通过google AdMob控制台获取。
     */
    public static final String GOOGLE_AD_KEY = "ca-app-pub-3940256099942544~3347511713";
    /**
     * 替换成开发者自己应用程序的广告单元ID广告单元ID。该ID可以通过google AdMob控制台获取。
     * <p>
     * 重要：
     * <p>
     * 1、如果获取不到插屏广告，请确认AD_UNIT_ID是否修改准确。
     * 2、这是插屏广告 Ad unit ID。
     */
    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    /**
     * 替换成开发者自己应用程序的广告横幅ID广告广告ID单位。该ID可以通过google AdMob控制台获取。
     * <p>
     * 重要：
     * <p>
     * 1、如果获取不到条幅广告，请确认AD_BANNER_ID是否用对了。
     * 2、这是条幅广告 Banner ad Id。
     */
    public static final String AD_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";

    //Bmob Key
    public static final String KEY_BMOB ="YOUR_BMOB_APP_KEY";
    //BmobObject id
    public static final String BMOB_OBJECT_ID =" lfHK777A";
    //Umeng Key
    public static final String KEY_UM="YOUR_UMENG_APP_KEY";

}
