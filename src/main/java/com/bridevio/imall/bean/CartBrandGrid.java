package com.bridevio.imall.bean;

/**
 * 汽车品牌（旧版品牌页）：与 CarBrand 同一品牌信息
 */
public class CartBrandGrid extends CarBrand {
}
