/*
 * Groups the options of one product spec: id, name, type_name and the list of ProductSkuChild
 * options.
 */
package com.bridevio.imall.bean;

import java.util.List;

/**
 * 商品规格分组（如颜色），type_name 是该组在 sku 中的键
 */
public class ProductSku {

	private String id;
	private String name;
	private String type_name;
	/**
	 * skus is null until set and is returned as the same list reference, not a copy.
	 */
	private List<ProductSkuChild> skus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public List<ProductSkuChild> getSkus() {
		return skus;
	}

	public void setSkus(List<ProductSkuChild> skus) {
		this.skus = skus;
	}
}
