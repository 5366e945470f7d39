/*
 * Holds one home-page module as a flat set of string fields plus one int, with no logic. The seven
 * numbered slots are separate fields rather than an array, so code that walks them has to call
 * each numbered getter in turn. Module and slot fields have both getters and setters. title, the
 * four goods types, the four images and check have getters only, so only reflection-based parsing
 * or this class can set them.
 */
package com.bridevio.imall.bean;

/**
 * 首页模块：模块信息及其 7 个位置（id、图片、标题、类型、链接、分享内容）
 */
public class HomeBrand {

	/**
	 * The module-level fields describe the block as a whole, and the numbered fields below
	 * describe its entries.
	 */
	private String module_id;
	private String module_name;
	private String module_share_content;
	/**
	 * The module's type, kept apart from each slot's own typeN.
	 */
	private String type;
	/**
	 * Slot 1. Slots 2 to 7 repeat the same six fields with the next digit, so adding a slot means
	 * a new field group plus its accessors.
	 */
	private String id1;
	private String img1;
	private String title1;
	private String type1;
	private String url1;
	private String share_content1;
	private String id2;
	private String img2;
	private String title2;
	private String type2;
	private String url2;
	private String share_content2;
	private String id3;
	private String img3;
	private String title3;
	private String type3;
	private String url3;
	private String share_content3;
	private String id4;
	private String img4;
	private String title4;
	private String type4;
	private String url4;
	private String share_content4;
	private String id5;
	private String img5;
	private String title5;
	private String type5;
	private String url5;
	private String share_content5;
	private String id6;
	private String img6;
	private String title6;
	private String type6;
	private String url6;
	private String share_content6;
	private String id7;
	private String img7;
	private String title7;
	private String type7;
	private String url7;
	private String share_content7;
	/**
	 * From here on the fields have getters only, so they get values only through reflection-based
	 * parsing.
	 */
	private String title;
	/**
	 * Four goods types and four images, numbered 1 to 4 and separate from the seven img fields.
	 */
	private String goods_type1;
	private String goods_type2;
	private String goods_type3;
	private String goods_type4;
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	/**
	 * An int, so it reads 0 when no value was parsed, rather than null like the strings.
	 */
	private int check;

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}

	public String getModule_share_content() {
		return module_share_content;
	}

	public void setModule_share_content(String module_share_content) {
		this.module_share_content = module_share_content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each slot has a getter and setter pair for every field. A slot left unset returns null from
	 * every getter.
	 */
	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getShare_content1() {
		return share_content1;
	}

	public void setShare_content1(String share_content1) {
		this.share_content1 = share_content1;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getShare_content2() {
		return share_content2;
	}

	public void setShare_content2(String share_content2) {
		this.share_content2 = share_content2;
	}

	public String getId3() {
		return id3;
	}

	public void setId3(String id3) {
		this.id3 = id3;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public String getTitle3() {
		return title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public String getType3() {
		return type3;
	}

	public void setType3(String type3) {
		this.type3 = type3;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public String getShare_content3() {
		return share_content3;
	}

	public void setShare_content3(String share_content3) {
		this.share_content3 = share_content3;
	}

	public String getId4() {
		return id4;
	}

	public void setId4(String id4) {
		this.id4 = id4;
	}

	public String getImg4() {
		return img4;
	}

	public void setImg4(String img4) {
		this.img4 = img4;
	}

	public String getTitle4() {
		return title4;
	}

	public void setTitle4(String title4) {
		this.title4 = title4;
	}

	public String getType4() {
		return type4;
	}

	public void setType4(String type4) {
		this.type4 = type4;
	}

	public String getUrl4() {
		return url4;
	}

	public void setUrl4(String url4) {
		this.url4 = url4;
	}

	public String getShare_content4() {
		return share_content4;
	}

	public void setShare_content4(String share_content4) {
		this.share_content4 = share_content4;
	}

	public String getId5() {
		return id5;
	}

	public void setId5(String id5) {
		this.id5 = id5;
	}

	public String getImg5() {
		return img5;
	}

	public void setImg5(String img5) {
		this.img5 = img5;
	}

	public String getTitle5() {
		return title5;
	}

	public void setTitle5(String title5) {
		this.title5 = title5;
	}

	public String getType5() {
		return type5;
	}

	public void setType5(String type5) {
		this.type5 = type5;
	}

	public String getUrl5() {
		return url5;
	}

	public void setUrl5(String url5) {
		this.url5 = url5;
	}

	public String getShare_content5() {
		return share_content5;
	}

	public void setShare_content5(String share_content5) {
		this.share_content5 = share_content5;
	}

	public String getId6() {
		return id6;
	}

	public void setId6(String id6) {
		this.id6 = id6;
	}

	public String getImg6() {
		return img6;
	}

	public void setImg6(String img6) {
		this.img6 = img6;
	}

	public String getTitle6() {
		return title6;
	}

	public void setTitle6(String title6) {
		this.title6 = title6;
	}

	public String getType6() {
		return type6;
	}

	public void setType6(String type6) {
		this.type6 = type6;
	}

	public String getUrl6() {
		return url6;
	}

	public void setUrl6(String url6) {
		this.url6 = url6;
	}

	public String getShare_content6() {
		return share_content6;
	}

	public void setShare_content6(String share_content6) {
		this.share_content6 = share_content6;
	}

	public String getId7() {
		return id7;
	}

	public void setId7(String id7) {
		this.id7 = id7;
	}

	public String getImg7() {
		return img7;
	}

	public void setImg7(String img7) {
		this.img7 = img7;
	}

	public String getTitle7() {
		return title7;
	}

	public void setTitle7(String title7) {
		this.title7 = title7;
	}

	public String getType7() {
		return type7;
	}

	public void setType7(String type7) {
		this.type7 = type7;
	}

	public String getUrl7() {
		return url7;
	}

	public void setUrl7(String url7) {
		this.url7 = url7;
	}

	public String getShare_content7() {
		return share_content7;
	}

	public void setShare_content7(String share_content7) {
		this.share_content7 = share_content7;
	}

	/**
	 * Unlike module_name, title has no setter.
	 */
	public String getTitle() {
		return title;
	}

	public String getGoods_type1() {
		return goods_type1;
	}

	public String getGoods_type2() {
		return goods_type2;
	}

	public String getGoods_type3() {
		return goods_type3;
	}

	public String getGoods_type4() {
		return goods_type4;
	}

	/**
	 * image1 to image4 are separate fields from img1 to img7, and the two sets do not share
	 * values.
	 */
	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public String getImage4() {
		return image4;
	}

	/**
	 * Returns 0 unless parsing set a value.
	 */
	public int getCheck() {
		return check;
	}
}
