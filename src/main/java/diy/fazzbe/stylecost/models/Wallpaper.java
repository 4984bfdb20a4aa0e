/*
 * Data holder for one wallpaper item. Its public fields are named as the favorites table's
 * columns, and it is Serializable so that a whole item can travel in an Intent extra.
 */
package diy.fazzbe.stylecost.models;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    public String image_id;
    /** "upload/<file>" on the API server, for type "upload". */
    public String image_upload;
    /** The full address of the image, for type "url". */
    public String image_url;
    /** "upload" or "url". */
    public String type;
    /** Comma-separated. */
    public String tags;
    public String category_name;
    public String resolution;
    /** "<number> KB" or "<number> MB". */
    public String size;
    public String mime;
    public int views;
    public int downloads;
}
