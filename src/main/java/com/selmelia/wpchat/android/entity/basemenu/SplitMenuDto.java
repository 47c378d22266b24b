/*
 * Holds only the separator text, which is fixed when the row is built.
 */
package com.selmelia.wpchat.android.entity.basemenu;

/**
 * 字母分隔行（A-Z、#）
 */
public class SplitMenuDto extends BaseMenuDto {

    /** 分隔字母 **/
    private final String name;

    public SplitMenuDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
