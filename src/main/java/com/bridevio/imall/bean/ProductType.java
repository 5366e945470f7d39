/*
 * Groups one product category's name and id with its list of PopOneList entries and its list of
 * Product objects, all exposed through plain getters and setters.
 */
package com.bridevio.imall.bean;

import java.util.List;

public class ProductType {
	private String product_type_name;
	private String product_type_id;
	private List<PopOneList> types;
	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public String getProduct_type_name() {
		return product_type_name;
	}

	public void setProduct_type_name(String product_type_name) {
		this.product_type_name = product_type_name;
	}

	public String getProduct_type_id() {
		return product_type_id;
	}

	public void setProduct_type_id(String product_type_id) {
		this.product_type_id = product_type_id;
	}

	/**
	 * Reads the types field, so accessor-based mapping sees a property named type while
	 * field-based mapping sees types.
	 */
	public List<PopOneList> getType() {
		return types;
	}

	public void setType(List<PopOneList> types) {
		this.types = types;
	}
}
