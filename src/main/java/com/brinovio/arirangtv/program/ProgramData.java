/*
 * Holds one program's parsed fields: header name, date and image, plus the about, message and play
 * list URLs.
 */
package com.brinovio.arirangtv.program;

/**
 * 프로그램 정보 데이터 클래스
 */
public class ProgramData {

    public String id;
    public String name;
    public String date;
    public String topImage;
    public String messageUrl;
    public String aboutUrl;
    public String playListUrl;

}
