/*
 * Full-screen bottom popup in which the user picks product attributes from up to two groups,
 * chooses a quantity and an install option, and then adds the item to the cart or buys it.
 * Attribute clicks arrive through select from the adapter and are forwarded to the host's
 * CallBack. setData takes the same position, p and chooseType values together with the product and
 * SKU lists. It matches the chosen value ids against each SKU row's value1 and value2 to resolve
 * sku_id, stock, price and install price. onClick only calls addGoods and dismisses the popup
 * after a SKU is resolved and its stock is above zero.
 */
package com.bridevio.imall.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.adapter.ProductSkuAdapter;
import com.bridevio.imall.bean.ProductSku;
import com.bridevio.imall.bean.ProductSkuChild;
import com.bridevio.imall.bean.Sku;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.ToastUtil;
import com.bridevio.imall.view.MyListView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class BuyPopuwindow extends PopupWindow implements View.OnClickListener,ProductSkuAdapter.CallBack{

	LinearLayout layout_bottom,layout_install;
	private Context mContext;
	Button btn_confirm,btn_add,btn_del,btn_clear,btn_install,btn_uninstall;
	TextView tv_stock,tv_num,tv_add,tv_buy;
	ImageView img_product;
	MyListView lv_sku;
	TextView tv_product_name,tv_product_price,tv_buy_num;
	CallBack mCallBack;
	/**
	 * Empty means no single SKU is resolved, and confirm, add-to-cart and buy-now all refuse with
	 * a toast in that case.
	 */
	String sku_id = "";
	/**
	 * Stock as a string that gets parsed with Integer.parseInt. While it is empty, the + button
	 * increases the quantity without any stock cap.
	 */
	String sku_num = "";
	String product_logo,price = "",canBuyNum = "",product_name,limitedBuyNum = "";
	String install_price = "";
	ProductSkuAdapter adapter;//商品属性适配器
	/**
	 * isBuyNow is set by setType and read only by btn_confirm. tv_add and tv_buy always pass false
	 * and true instead.
	 */
	boolean isBuyNow,isInstall =false;//是否去立即购买，是否去安装
	boolean isSelectTypeOne = false,isSelectTypeTwo = false;//是否选择了第一种、第二种属性
	/**
	 * typeOnePosition and typeOneP hold the group index and the value index inside that group for
	 * the first attribute group, and the typeTwo fields do the same for the second. selected
	 * counts the choices made: it goes up on each pick and down on each clear, but never below 0.
	 */
	int typeOnePosition = 0,typeOneP = 0,typeTwoPosition = 0,typeTwoP = 0,selected = 0;
	int num;
	List<ProductSku> skus;
	List<Sku> pSkus;
	/**
	 * Uses views that initView creates, so it is only valid after construction. Passing true
	 * highlights the "install" button as the current choice.
	 */
	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
		if(!isInstall) {
			layout_install.setVisibility(View.GONE);
		} else {
			layout_install.setVisibility(View.VISIBLE);
			btn_install.setBackgroundResource(R.drawable.btn_conner_red);
			btn_uninstall.setBackgroundResource(R.drawable.bg_conner_grey);
			btn_install.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_uninstall.setTextColor(mContext.getResources().getColor(R.color.black));
		}
	}
	
	/**
	 * Inflates and wires the whole view right away, so the setters can be called as soon as the
	 * popup is constructed.
	 */
	public BuyPopuwindow(Context mContext, CallBack mCallBack) {
		super(mContext);
		this.mContext = mContext;
		this.mCallBack = mCallBack;
		initView(mContext);
	}
	public static interface CallBack{
		public void back();//回调
		public void addGoods(String id,int num,boolean isBuy,boolean isInstall,String spec,String floatPrice);//将商品加入购物车或立即购买
		public void select(int position,int p,boolean chooseType);
	}
	
	/**
	 * Makes the first setData call show the product-level stock instead of the SKU stock.
	 */
	private boolean isFirstSetData = true;//判断是否刚打开弹框
	public void setData(String product_logo,String product_name, List<ProductSku> skus, List<Sku> pSkus,String product_price,String stockNum,String canBuyNum,String limitedBuyNum,boolean isFirstData,int position,int p,boolean chooseType) {
		this.limitedBuyNum = limitedBuyNum;
		this.product_logo = product_logo;
		this.product_name = product_name;
		this.canBuyNum = canBuyNum;
		this.skus = skus;
		this.pSkus = pSkus;
		// Cleared on every call, so a SKU resolved earlier does not survive a new selection unless
		// the branches below resolve it again.
		sku_id = "";
		BridevioImageLoader.getLoaer(mContext).displayImage(product_logo, img_product);
		tv_product_name.setText(product_name);
		
		lv_sku.setListViewHeight(750,true);
		// true means a value was picked, false means a value was cleared (the else branch).
		// isFirstData marks the initial fill as opposed to a user click.
		if(chooseType) {
			selected ++;
			if(skus.size() > 0) {
				if(!isFirstData) {
					if(position == 0) {
						isSelectTypeOne = true;
						typeOnePosition = position;
						typeOneP = p;
					}
					if(position == 1) {
						isSelectTypeTwo = true;
						typeTwoPosition = position;
						typeTwoP = p;
					}
					// With a single group, the chosen value id is looked up among the rows'
					// value1. If several rows match, the last one wins, and a non-empty discount
					// price is preferred over the normal price.
					if(skus.size() == 1 && isSelectTypeOne) {
							for(int i = 0; i < pSkus.size();i++) {
								if(skus.get(typeOnePosition).getSkus().get(typeOneP).getId().equals(pSkus.get(i).getValue1())) {
									sku_id = pSkus.get(i).getSku_id();
									sku_num = pSkus.get(i).getSku_num();
									install_price = pSkus.get(i).getInstall_price();
									
									if(!TextUtils.isEmpty(pSkus.get(i).getDiscount_price())) {
										price = pSkus.get(i).getDiscount_price();
									} else {
										price = pSkus.get(i).getPrice(); 
									}
								}
							}
					}
					if(skus.size() == 2) {
						// When both groups hold exactly one value, the SKU resolves only once
						// selected reaches 2, meaning two picks without a clear in between.
						if(skus.get(0).getSkus().size() == 1 && skus.get(1).getSkus().size() == 1) {
							if(selected == 2) {
								sku_id = pSkus.get(0).getSku_id();
								sku_num = pSkus.get(0).getSku_num();
								price = pSkus.get(0).getPrice();
								install_price = pSkus.get(0).getInstall_price();
							}
						} else {
							// With only the first group chosen, the stock of every row sharing
							// that value1 is summed, while sku_id stays empty. For example, rows
							// (red, S, 3) and (red, M, 5) show stock "8".
							if(isSelectTypeOne && !isSelectTypeTwo) {
								int sku_num_int = 0;
								for(int i = 0;i < pSkus.size();i++) {
									if(skus.get(typeOnePosition).getSkus().get(typeOneP).getId().equals(pSkus.get(i).getValue1())) {
										sku_num_int += Integer.parseInt(pSkus.get(i).getSku_num());
										sku_num = String.valueOf(sku_num_int);
									}
								}
							}
							if(!isSelectTypeOne && isSelectTypeTwo) {
								int sku_num_int = 0; 
								for(int i = 0;i < pSkus.size();i++) {
									if(skus.get(typeTwoPosition).getSkus().get(typeTwoP).getId().equals(pSkus.get(i).getValue2())) {
										sku_num_int += Integer.parseInt(pSkus.get(i).getSku_num());
										sku_num = String.valueOf(sku_num_int);
									}
								}
							}
							// With both groups chosen, the SKU is the row whose value1 and value2
							// both match the chosen ids.
							if(isSelectTypeOne && isSelectTypeTwo) {
								for(int i = 0;i < pSkus.size();i++) {
									if(skus.get(typeOnePosition).getSkus().get(typeOneP).getId().equals(pSkus.get(i).getValue1()) && skus.get(typeTwoPosition).getSkus().get(typeTwoP).getId().equals(pSkus.get(i).getValue2())) {
										sku_id = pSkus.get(i).getSku_id();
										sku_num = pSkus.get(i).getSku_num();
										install_price = pSkus.get(i).getInstall_price();
										
										if(!TextUtils.isEmpty(pSkus.get(i).getDiscount_price())) {
											price = pSkus.get(i).getDiscount_price();
										} else {
											price = pSkus.get(i).getPrice();
										}
									}
								}
							}
						}
					}
				} else if(!isSelectTypeOne && skus.size() == 1){
					if(skus.get(typeOnePosition).getSkus().size() > 1) {
						for(int i = 0;i < skus.get(typeOnePosition).getSkus().size();i++) {
							for(int j = 0;j < pSkus.size();j++) {
								if(skus.get(typeOnePosition).getSkus().get(i).getId().equals(pSkus.get(j).getValue1())) {
									if(Integer.parseInt(pSkus.get(j).getSku_num()) == 0) {
										skus.get(typeOnePosition).getSkus().get(i).setCanSelect(false);
									}
								}
							}
						}
						
					} else {
						sku_id = pSkus.get(0).getSku_id();
						sku_num = pSkus.get(0).getSku_num();
						price = pSkus.get(0).getPrice();
						install_price = pSkus.get(0).getInstall_price();
					}
				} else if(!isSelectTypeOne && skus.size() == 2 && skus.get(0).getSkus().size() == 1 && skus.get(1).getSkus().size() == 1) {
					sku_id = pSkus.get(0).getSku_id();
					sku_num = pSkus.get(0).getSku_num();
					price = pSkus.get(0).getPrice();
					install_price = pSkus.get(0).getInstall_price();
					selected = 2;
				}
			} else {
				// A product with no attribute groups always uses the first SKU row, so pSkus must
				// not be empty here.
				sku_id = pSkus.get(0).getSku_id();
				sku_num = pSkus.get(0).getSku_num();
				price = pSkus.get(0).getPrice();
				install_price = pSkus.get(0).getInstall_price();
			}
		} else {
			// Clearing a choice resets that group's flag and indexes.
			if(position == 0) {
				isSelectTypeOne = false;
				typeOnePosition = 0;
				typeOneP = 0;
			}
			if(position == 1) {
				isSelectTypeTwo = false;
				typeTwoPosition = 0;
				typeTwoP = 0;
			}
			sku_id = "";
			if(selected > 0) {
				selected --;
			}
		}
			
		// The quantity goes back to 1 on every call, before the stock check below may lower it.
		num = 1;
		tv_num.setText(""+num);
		if(!TextUtils.isEmpty(limitedBuyNum)) {
			tv_buy_num.setText("每人限购" + limitedBuyNum + "件");
			tv_buy_num.setVisibility(View.VISIBLE);
		} else {
			tv_buy_num.setVisibility(View.GONE);
		}
		
		// price is not cleared between calls, so the product price appears only until a SKU price
		// has been set.
		if(price == null ||"".equals(price)) {
			price = product_price;
		}
		tv_product_price.setText("￥" +price);
		// install_price starts out empty, so the install button text changes only after a SKU that
		// carries an install price is resolved.
		if(!install_price.equalsIgnoreCase("")) {
			btn_install.setText("需要安装￥"+install_price);
		}
		
		if(isFirstSetData) {
			tv_stock.setText("库存("+stockNum+")");
			isFirstSetData = false;
		} else {
			if("".equals(sku_num)) {
				tv_stock.setText("库存("+stockNum+")");
			} else {
				tv_stock.setText("库存("+sku_num+")");
				// num is 1 at this point. With stock "0" or "1", num becomes that stock, for
				// example 0 with stock "0". Any larger stock leaves num at 1.
				if(Integer.parseInt(sku_num) > num) {
					if(!TextUtils.isEmpty(limitedBuyNum) && (Integer.parseInt(limitedBuyNum) < num)){
						num = Integer.parseInt(limitedBuyNum);
						tv_num.setText("" + num);
					} else {
						tv_num.setText("" + num);
					}
				} else {
					num = Integer.parseInt(sku_num);
					tv_num.setText("" + num);
				}
			}
		}
		
		// Pushes the list back to the adapter, including any setCanSelect(false) flags set above,
		// and then redraws it.
		adapter.update(skus);
		adapter.notifyDataSetChanged();
	}
	
	public void setType(boolean isBuyNow) {
		this.isBuyNow = isBuyNow;
	}
	
	/**
	 * true shows the bottom bar with separate add-to-cart and buy-now actions. false shows the
	 * single confirm button, whose action depends on isBuyNow.
	 */
	public void setSize(boolean isSize) {
		if(isSize) {
			btn_confirm.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.VISIBLE);
		} else {
			btn_confirm.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.GONE);
		}
	}
	
	private void initView(Context context) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = mLayoutInflater.inflate(R.layout.popwindow_buy, null);
		btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		
		img_product = (ImageView) rootView.findViewById(R.id.img_product);
		tv_product_name = (TextView) rootView.findViewById(R.id.tv_product_name);
		tv_product_price = (TextView) rootView.findViewById(R.id.tv_product_price);
		
		layout_install = (LinearLayout) rootView.findViewById(R.id.layout_install);
		btn_install = (Button) rootView.findViewById(R.id.btn_install);
		btn_uninstall = (Button) rootView.findViewById(R.id.btn_uninstall);
		
		tv_stock = (TextView) rootView.findViewById(R.id.tv_stock);
		btn_clear = (Button) rootView.findViewById(R.id.btn_clear);
		btn_add = (Button) rootView.findViewById(R.id.btn_add);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		
		layout_bottom = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
		tv_buy = (TextView) rootView.findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);
		tv_buy_num = (TextView) rootView.findViewById(R.id.tv_buy_num);
		
		tv_add = (TextView) rootView.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		
		btn_del = (Button) rootView.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		

		btn_clear.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_install.setOnClickListener(this);
		btn_uninstall.setOnClickListener(this);
		
		// isInstall is still false during construction, so the install row always starts hidden
		// until setInstall(true) is called.
		if(!isInstall) {
			layout_install.setVisibility(View.GONE);
		} else {
			layout_install.setVisibility(View.VISIBLE);
		}
		
		
		lv_sku = (MyListView) rootView.findViewById(R.id.lv_sku);
		// The popup passes itself as the adapter's callback, so attribute clicks reach select.
		adapter = new ProductSkuAdapter(mContext, this);
		adapter.setLayoutInflater(mLayoutInflater);
		lv_sku.setAdapter(adapter);
		
		setContentView(rootView);// 设置布局
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.AnimBottom);

		setFocusable(true);
		// A semi-transparent black (alpha 0xb0, about 69%) that fills the whole screen because the
		// popup is full-screen. A background drawable plus setOutsideTouchable lets touches
		// outside the content dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setTouchable(true);
		setOutsideTouchable(true);
	}
	
	public void setNum() {
		num = 1;
		tv_num.setText("" + num);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm://确定
			// The spec string joins the type of every checked value, each followed by a space, for
			// example "Red L ".
			if(!"".equals(sku_id)) {
				if(Integer.parseInt(sku_num) > 0) {
					String spec = "";
					for(int i = 0;i < skus.size();i++) {
						for(int j = 0;j < skus.get(i).getSkus().size();j++) {
							if(skus.get(i).getSkus().get(j).isCheck()) {
								spec += skus.get(i).getSkus().get(j).getType() + " ";
							}
						}
						
					}
					mCallBack.addGoods(sku_id, num,isBuyNow,isInstall,spec,price);
					dismiss();
				} else {
					ToastUtil.showToast(mContext, "库存不足");
				}
			} else {
				ToastUtil.showToast(mContext, "请选择商品属性");
			}
			break;
		case R.id.btn_del://关闭
			// Tells the host the popup was closed without buying, then dismisses it.
			mCallBack.back();
			dismiss();
			break;
		case R.id.btn_install://需要安装
			isInstall = true;
			btn_install.setBackgroundResource(R.drawable.btn_conner_red);
			btn_uninstall.setBackgroundResource(R.drawable.bg_conner_grey);
			btn_install.setTextColor(mContext.getResources().getColor(R.color.white));
			btn_uninstall.setTextColor(mContext.getResources().getColor(R.color.black));
			break;
		case R.id.tv_add://加入购物车
			String spec0 = "";
			if(!"".equals(sku_id)) {
				if(Integer.parseInt(sku_num) > 0) {
					for(int i = 0;i < skus.size();i++) {
						for(int j = 0;j < skus.get(i).getSkus().size();j++) {
							if(skus.get(i).getSkus().get(j).isCheck()) {
								spec0 += skus.get(i).getSkus().get(j).getType()+" ";
							}
						}
					}
					mCallBack.addGoods(sku_id, num,false,isInstall,spec0,price);
					dismiss();
				} else {
					ToastUtil.showToast(mContext, "库存不足");
				}
			} else {
				ToastUtil.showToast(mContext, "请选择商品属性");
			}
			break;
		case R.id.tv_buy://立即购买
			String spec1 = "";
			if(!"".equals(sku_id)) {
				if(Integer.parseInt(sku_num) > 0) {
					for(int i = 0;i < skus.size();i++) {
						for(int j = 0;j < skus.get(i).getSkus().size();j++) {
							if(skus.get(i).getSkus().get(j).isCheck()) {
								spec1 += skus.get(i).getSkus().get(j).getType() + " ";
							}
						}
					}
					mCallBack.addGoods(sku_id, num,true,isInstall,spec1,price);
					dismiss();
				} else {
					ToastUtil.showToast(mContext, "库存不足");
				}
			} else {
				ToastUtil.showToast(mContext, "请选择商品属性");
			}
			
			break;
		case R.id.btn_add://+
			//如果库存不是空值
			if(!"".equals(sku_num)) {
				if(!TextUtils.isEmpty(limitedBuyNum)) {
					//如果库存小于限购数
					if(Integer.parseInt(sku_num) < Integer.parseInt(limitedBuyNum)) {
						//如果数量小于库存
						if(num < Integer.parseInt(sku_num)) {
							num ++;
							tv_num.setText("" + num);
						}
					} else {
						if(num < Integer.parseInt(limitedBuyNum)) {
							num ++;
							tv_num.setText("" + num);
						} else {
							ToastUtil.showToast(mContext, "您已超过最大限购数");
						}
					}
				} else {
					//如果数量小于库存
					if(num < Integer.parseInt(sku_num)) {
						num ++;
						tv_num.setText("" + num);
					}
				}
			} else {
				num ++;
				tv_num.setText("" + num);
			}
			break;
		case R.id.btn_uninstall://不需要安装
			isInstall = false;
			btn_install.setBackgroundResource(R.drawable.bg_conner_grey);
			btn_uninstall.setBackgroundResource(R.drawable.btn_conner_red);
			btn_install.setTextColor(mContext.getResources().getColor(R.color.black));
			btn_uninstall.setTextColor(mContext.getResources().getColor(R.color.white));
			break;
		case R.id.btn_clear://-
			// Keeps the quantity at 1 or more through this button.
			if(num > 1) {
				num --;
				tv_num.setText(""+num);
			}
			break;
		default:
			break;
		}
		
	}
	
	//初始化sku
	public void initSkuId() {
		sku_id = "";
	}
	

	@Override
	public void select(int position, int p, boolean chooseType) {
		mCallBack.select(position, p, chooseType);
	}
	
}
