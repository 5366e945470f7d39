/*
 * Supplies a fixed, ordered array of emoji built from hexadecimal code points, which callers read
 * through the static DATA field. The array is created once, when the class is first initialized,
 * and every reader shares that same instance. There are no methods or other state beyond it.
 */
package com.bridevio.imall.bean;

/**
 * Holds no instance state, so it is used only for its static field.
 */
public class People {

	/**
	 * Holds 94 entries, built by Emojicon.fromCodePoint in the order written. The values run from
	 * 0x1F440 to 0x1F637 but are not sorted, so any code that picks an entry by position depends
	 * on this exact order, and inserting or removing one shifts every later index. Because the
	 * field is final, only the reference is fixed: Java arrays stay writable, so a caller that
	 * assigns an element changes it for all other readers.
	 */
	public static final Emojicon[] DATA = new Emojicon[] { 
		Emojicon.fromCodePoint(0x1F604), Emojicon.fromCodePoint(0x1F603), Emojicon.fromCodePoint(0x1F600), 
		Emojicon.fromCodePoint(0x1F609), Emojicon.fromCodePoint(0x1F618), Emojicon.fromCodePoint(0x1F617), 
		Emojicon.fromCodePoint(0x1F619), Emojicon.fromCodePoint(0x1F633), Emojicon.fromCodePoint(0x1F601), 
		Emojicon.fromCodePoint(0x1F614), Emojicon.fromCodePoint(0x1F612), Emojicon.fromCodePoint(0x1F623), 
		Emojicon.fromCodePoint(0x1F622), Emojicon.fromCodePoint(0x1F602), Emojicon.fromCodePoint(0x1F625), 
		Emojicon.fromCodePoint(0x1F630), Emojicon.fromCodePoint(0x1F605), Emojicon.fromCodePoint(0x1F613), 
		Emojicon.fromCodePoint(0x1F629), Emojicon.fromCodePoint(0x1F628), Emojicon.fromCodePoint(0x1F631), 
		Emojicon.fromCodePoint(0x1F620), Emojicon.fromCodePoint(0x1F621), Emojicon.fromCodePoint(0x1F624), 
		Emojicon.fromCodePoint(0x1F616), Emojicon.fromCodePoint(0x1F606), Emojicon.fromCodePoint(0x1F637), 
		Emojicon.fromCodePoint(0x1F634), Emojicon.fromCodePoint(0x1F635), Emojicon.fromCodePoint(0x1F632), 
		Emojicon.fromCodePoint(0x1F626), Emojicon.fromCodePoint(0x1F627), Emojicon.fromCodePoint(0x1F608), 
		Emojicon.fromCodePoint(0x1F610), Emojicon.fromCodePoint(0x1F615), Emojicon.fromCodePoint(0x1F636), 
		Emojicon.fromCodePoint(0x1F607), Emojicon.fromCodePoint(0x1F611), Emojicon.fromCodePoint(0x1F472), 
		Emojicon.fromCodePoint(0x1F473), Emojicon.fromCodePoint(0x1F477), Emojicon.fromCodePoint(0x1F482), 
		Emojicon.fromCodePoint(0x1F476), Emojicon.fromCodePoint(0x1F466), Emojicon.fromCodePoint(0x1F467), 
		Emojicon.fromCodePoint(0x1F468), Emojicon.fromCodePoint(0x1F469), Emojicon.fromCodePoint(0x1F474), 
		Emojicon.fromCodePoint(0x1F475), Emojicon.fromCodePoint(0x1F471), Emojicon.fromCodePoint(0x1F478), 
		Emojicon.fromCodePoint(0x1F480), Emojicon.fromCodePoint(0x1F442), Emojicon.fromCodePoint(0x1F440), 
		Emojicon.fromCodePoint(0x1F443), Emojicon.fromCodePoint(0x1F445), Emojicon.fromCodePoint(0x1F444), 
		Emojicon.fromCodePoint(0x1F450), Emojicon.fromCodePoint(0x1F446), Emojicon.fromCodePoint(0x1F447), 
		Emojicon.fromCodePoint(0x1F449), Emojicon.fromCodePoint(0x1F448), Emojicon.fromCodePoint(0x1F483), 
		Emojicon.fromCodePoint(0x1F491), Emojicon.fromCodePoint(0x1F481), Emojicon.fromCodePoint(0x1F486), 
		Emojicon.fromCodePoint(0x1F487), Emojicon.fromCodePoint(0x1F488), Emojicon.fromCodePoint(0x1F489), 
		Emojicon.fromCodePoint(0x1F485), Emojicon.fromCodePoint(0x1F470), Emojicon.fromCodePoint(0x1F451), 
		Emojicon.fromCodePoint(0x1F452), Emojicon.fromCodePoint(0x1F461), Emojicon.fromCodePoint(0x1F460), 
		Emojicon.fromCodePoint(0x1F462), Emojicon.fromCodePoint(0x1F455), Emojicon.fromCodePoint(0x1F454), 
		Emojicon.fromCodePoint(0x1F457), Emojicon.fromCodePoint(0x1F456), Emojicon.fromCodePoint(0x1F458), 
		Emojicon.fromCodePoint(0x1F459), Emojicon.fromCodePoint(0x1F453), Emojicon.fromCodePoint(0x1F484), 
		Emojicon.fromCodePoint(0x1F499), Emojicon.fromCodePoint(0x1F494), Emojicon.fromCodePoint(0x1F497), 
		Emojicon.fromCodePoint(0x1F490), Emojicon.fromCodePoint(0x1F492), Emojicon.fromCodePoint(0x1F493), 
		Emojicon.fromCodePoint(0x1F495), Emojicon.fromCodePoint(0x1F496), Emojicon.fromCodePoint(0x1F498), 
		Emojicon.fromCodePoint(0x1F463)
	};
}
