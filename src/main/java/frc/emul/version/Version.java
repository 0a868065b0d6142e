package frc.emul.version;

/**
 * <p>Title: Version</p>
 * <p>Description: Version numbers and update related URLs.</p>
 */
public class Version {

    /**
     * Update checker URL Utility functions.
     * Returns the URL of the online version descriptor.
     */
    public static String getVersionDescriptorURL() {
        return "http://updates.example/bin/version.xml";
    }

    // release date
    public static final int iYEAR = 2007;
    /**
     * Month and day are 1-based here; iBUILD only stays ordered if day is below 100 and month
     * below 100.
     */
    public static final int iMONTH = 4;
    public static final int iDAY = 13;
    // private release if true, public release otherwise
    public static final boolean PRIVATE = false;

    // Version major, minor, revision and build
    public static final int iMAJOR = 0;
    public static final int iMINOR = 5;
    public static final int iREVISION = 0;
    /**
     * Build is the release date packed as yymmdd, e.g. 2007-04-13 gives 7*10000 + 4*100 + 13 =
     * 70413; a year before 2000 would make it negative.
     */
    public static final int iBUILD = (((iYEAR - 2000)*10000)+(iMONTH*100)+iDAY);  // yymmdd

    /**
     * sBUILD carries no leading zero, so it reads "70413" rather than "070413".
     */
    public static final String sBUILD = Integer.toString(iBUILD);

    // dotted format Maj.Min.Rev
    public static final String sSHORT = Integer.toString(iMAJOR)+"."+Integer.toString(iMINOR)+"."+Integer.toString(iREVISION);
    // full version format Maj.Min.Rev.Build
    public static final String sFULL = sSHORT+"."+sBUILD;

    /**
     * Developer's blog URL Utility functions.
    */
    public static String getDevBlogURL() {
        return "http://devblog.example";
    }
    /**
     * Developer's blog internal access URL Utility functions.
    */
    public static String getDevBlogInternalURL() {
        // The build number is appended as the query value, so each build sends its own yymmdd.
        return getDevBlogURL()+"/?ParaJVE="+sBUILD;
    }

    /**
     * Developer's contact mail link Utility functions.
     */

    public static String getContactEmail() {
        return "contact@mail.example";
    }
}
