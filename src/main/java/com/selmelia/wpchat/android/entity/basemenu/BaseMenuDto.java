package com.selmelia.wpchat.android.entity.basemenu;

/**
 * 通讯录列表的一行（基类）<br/>
 * 具体行类型见各子类，由 AddressAdapter 按类型绘制。
 */
public abstract class BaseMenuDto {

}
