/*
 * Carries the fields of one detail item, such as title, date, thumbnail, script, media and share
 * URLs and program code, as public fields with no logic.
 */
package com.brinovio.arirangtv.data;

public class CommonDetailData {
    public String key;
    public String title;
    public String date;
    public String thumbnail;
    public String script;
    public String videoUrl;
    public int type;
    public long id;
    public String webViewUrl;
    public String shareUrl;
    public String detailUrl;

    public String programCode;
}
