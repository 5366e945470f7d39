package com.bridevio.imall.bean;

public class ProductSkuChild {
}
