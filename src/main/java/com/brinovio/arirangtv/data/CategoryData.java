/*
 * Holds one category's display name and code, as stored in BrinovioAPI's news and TV category
 * lists.
 */
package com.brinovio.arirangtv.data;

public class CategoryData {
    public String categoryName;
    public String categoryCode;

    public CategoryData() {}

    public CategoryData(String name, String code)
    {
        categoryName = name;
        categoryCode = code;
    }
}
