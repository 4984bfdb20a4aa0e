/*
 * Mutable static holders for the live wallpaper GIF's folder and file name, shared across the
 * process.
 */
package diy.fazzbe.stylecost.utilities;

public class Constant {

    /** Folder and file name of the GIF last written for the live wallpaper. */
    public static String gifPath;
    public static String gifName;
}
