package com.lannotix.crm.adapter;

/** 品牌列表适配器：盘点页只声明了此类型的字段，品牌列表实际由 SortBrandAdapter 显示 */
public class PinpaiAdapter {
}
