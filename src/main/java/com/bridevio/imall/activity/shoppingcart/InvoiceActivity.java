/*
 * Lets a shopper decide whether an order needs an invoice, choose an ordinary or VAT invoice and a
 * personal or company holder, and fill in the matching fields. It then hands the result back to
 * the calling screen through setResult as a JSON string plus a short summary. On start it either
 * refills the form from an "invoiceJson" extra or, when none is given, asks the server for the
 * user's last-used invoice. That request's callback posts codes to a Handler, whose case 1 fills
 * the form through setInvoiceData. The radio-group listeners keep invoice_type_id and
 * invoice_cate_id in step with the visible panels, onSave reads those fields, and the receiver
 * district comes back from ProvinceActivity through onActivityResult.
 */
package com.bridevio.imall.activity.shoppingcart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridevio.imall.activity.BaseActivity;
import com.bridevio.imall.activity.LoginActivity;
import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.ProvinceActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.bean.DefaultInvoice;
import com.bridevio.imall.bean.Response;
import com.bridevio.imall.dialog.SetPasswordDialog;
import com.bridevio.imall.httprequest.AsyncListener;
import com.bridevio.imall.httprequest.HttpRequest;
import com.bridevio.imall.util.Constant;
import com.bridevio.imall.util.JsonUtils;
import com.bridevio.imall.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state in plain fields. It implements SetPasswordDialog.MyDialogInterface with
 * empty callbacks, so closing the notice dialog changes no state.
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener, SetPasswordDialog.MyDialogInterface {
    // 发票信息
    boolean ifNeedInvoice = false; // 是否需要发票
    RadioGroup rg_invoice, rg_company;
    RadioButton rb_vat_invoice, rb_common_invoice, rb_company, rb_personal;
    TextView tv_title, tv_right, tv_receiver_district;
    EditText ed_invoice_head, ed_company_name, ed_company_taxid, ed_company_address, ed_company_phone, ed_company_bank,
            ed_company_account, ed_receiver_name, ed_receiver_phone, ed_receiver_address;
    Button btn_needInvoice, btn_save;
    LinearLayout layout_invoice_info,ll_invoice_head, ll_cpmpany_head, ll_invoice_mode, ll_receiver_district;
    private String invoiceMsg; // 发票类型描述
    /**
     * Stays null until onSave builds it or the invoice switch is turned off, which sets it to an
     * empty string.
     */
    String invoiceJson; // 发票详情
    /**
     * Set by the rg_invoice listener or by the prefill. onSave tests for exactly "1", so any other
     * value takes the VAT path.
     */
    String invoice_type_id = "1"; // 1、普通 2、增值税
    String invoice_type = "普通发票";
    /**
     * The rg_invoice listener reads this to decide whether the company-title row comes back.
     * onSave reads it to choose between the fixed title 个人 and the typed title.
     */
    String invoice_cate_id = "1"; // 1：个人 2：单位
    String openWay = "0";
    /**
     * Written as district_id in the VAT JSON. It comes from the region picker, the prefill JSON or
     * the server default, and stays null if none of them has run.
     */
    String regionId; // 地区ID

    Resources res;

    /**
     * Must match the check in onActivityResult, which also demands result code 2 rather than
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_REGION = 1001; // 地区选择返回
	/**
	 * Assigned in the network callback before message 1 is sent, so setInvoiceData, which only
	 * that message triggers, finds it set.
	 */
	DefaultInvoice defaultInvoice;

	/**
	 * A default-constructed Handler binds to the Looper of the thread that creates the activity,
	 * so work posted from the request callback runs on that thread. Code 0 toasts msg.obj, code 1
	 * fills the form, and code 106 sends the user to login while closing the other activities.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				hideLoading();
				ToastUtil.showToast(InvoiceActivity.this, msg.obj.toString());
				break;
			case 1:
				setInvoiceData();
				hideLoading();
				break;
			case 106:
				hideLoading();
				gotoActivityWithFinishOtherAll(InvoiceActivity.this, LoginActivity.class, false);
				break;
			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        MyApplication.getInstance().addActivity(this);
        // initUI must run first: the prefill writes into the views and checks radios whose
        // listeners are registered there.
        initUI();
        initFormData();
    }

    private void initUI() { // 控件事件
        res = getResources();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发票信息");
        tv_title.setVisibility(View.VISIBLE);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("发票须知");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        tv_receiver_district = (TextView) findViewById(R.id.tv_receiver_district);
        ll_cpmpany_head = (LinearLayout) findViewById(R.id.ll_cpmpany_head);
        ll_invoice_head = (LinearLayout) findViewById(R.id.ll_invoice_head);
        ll_invoice_mode = (LinearLayout) findViewById(R.id.ll_invoice_mode);
        ll_receiver_district = (LinearLayout) findViewById(R.id.ll_receiver_district);
        // Tapping the district row opens the region picker; see onClick.
        ll_receiver_district.setOnClickListener(this);
        rb_vat_invoice = (RadioButton) findViewById(R.id.rb_vat_invoice);
        rb_common_invoice = (RadioButton) findViewById(R.id.rb_common_invoice);
        rb_company = (RadioButton) findViewById(R.id.rb_company);
        rb_personal = (RadioButton) findViewById(R.id.rb_personal);

        ed_invoice_head = (EditText) findViewById(R.id.ed_invoice_head);
        ed_company_name = (EditText) findViewById(R.id.ed_company_name);
        ed_company_taxid = (EditText) findViewById(R.id.ed_company_taxid);
        ed_company_address = (EditText) findViewById(R.id.ed_company_address);
        ed_company_phone = (EditText) findViewById(R.id.ed_company_phone);
        ed_company_bank = (EditText) findViewById(R.id.ed_company_bank);
        ed_company_account = (EditText) findViewById(R.id.ed_company_account);
        ed_receiver_name = (EditText) findViewById(R.id.ed_receiver_name);
        ed_receiver_phone = (EditText) findViewById(R.id.ed_receiver_phone);
        ed_receiver_address = (EditText) findViewById(R.id.ed_receiver_address);

        ed_company_name.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_company_taxid.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_company_address.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_company_phone.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_company_bank.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_company_account.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_receiver_name.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_receiver_phone.setHintTextColor(res.getColor(R.color.text_hui4));
        ed_receiver_address.setHintTextColor(res.getColor(R.color.text_hui4));

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        /***************** 发票信息 **********************/
        btn_needInvoice = (Button) findViewById(R.id.btn_needInvoice);
        btn_needInvoice.setOnClickListener(this);
        layout_invoice_info = (LinearLayout) findViewById(R.id.layout_invoice_info);

        rg_invoice = (RadioGroup) findViewById(R.id.rg_invoice);
        // Choosing ordinary shows the ordinary title rows and hides ll_invoice_mode. Choosing VAT
        // does the reverse, and onSave's VAT branch then reads the company and receiver fields
        // instead.
        rg_invoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.rb_common_invoice:
                        invoice_type_id = "1";
                        invoice_type = "普通发票";
                        ll_invoice_head.setVisibility(View.VISIBLE);
                        ll_invoice_mode.setVisibility(View.GONE);
                        // The company-title row returns only for company holders. For example,
                        // with company chosen, switching to VAT hides the row and switching back
                        // to ordinary shows it again.
                        if (invoice_cate_id.equals("2")) {
                            ll_cpmpany_head.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_vat_invoice:
                        invoice_type_id = "2";
                        invoice_type = "增值税发票";
                        ll_invoice_head.setVisibility(View.GONE);
                        ll_invoice_mode.setVisibility(View.VISIBLE);
                        if (invoice_cate_id.equals("2")) {
                            ll_cpmpany_head.setVisibility(View.GONE);
                        }
                        break;
                }
            }

        });

        rg_company = (RadioGroup) findViewById(R.id.rg_company);
        // The holder choice toggles the company-title row whatever the current invoice type is.
        rg_company.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.rb_personal:
                        invoice_cate_id = "1";
                        ll_cpmpany_head.setVisibility(View.GONE);
                        break;
                    case R.id.rb_company:
                        invoice_cate_id = "2";
                        ll_cpmpany_head.setVisibility(View.VISIBLE);
                        break;
                }
            }

        });
    }

    private void initFormData() {
        Bundle bundle = getIntent().getExtras();
        //判断bundle是否为空，以及bundle里是否有"invoiceJson"对应的键值
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("invoiceJson"))) {
            //存在"invoiceJson"时按其内容回填表单
            ifNeedInvoice = true;
            // Uses the same drawable the toggle in onClick sets when ifNeedInvoice turns true, so
            // the switch looks consistent with the state.
            btn_needInvoice.setBackgroundResource(R.drawable.swich_off);
            layout_invoice_info.setVisibility(View.VISIBLE);
            		
            		try {
            		    // getString throws JSONException on a missing key, which stops the refill
            		    // at that point. The catch leaves the fields filled so far in place and
            		    // the rest at their defaults.
            		    JSONObject obj = new JSONObject(bundle.getString("invoiceJson"));
            		    invoice_type_id = obj.getString("invoice_type_id");
            		    invoice_type = obj.getString("invoice_type");
            		    // Only "1" counts as ordinary; any other type id refills the VAT section.
            		    if(invoice_type_id.equals("1")) {
            		        // Checking the radio fires the rg_invoice listener, which resets
            		        // invoice_type to its fixed label. The listener still sees the
            		        // invoice_cate_id held from before, so the holder radio checked below
            		        // sets the company row.
            		        rb_common_invoice.setChecked(true);
            		        invoice_cate_id = obj.getString("invoice_cate_id");
            		        if(invoice_cate_id.equals("1")) {
            		            rb_personal.setChecked(true);
            		        }else {
            		            rb_company.setChecked(true);
            		            // Only company holders get a title restored; for personal holders
            		            // onSave writes 个人 anyway.
            		            ed_invoice_head.setText(obj.getString("invoice_title"));
            		        }
            		    }else {
            		        rb_vat_invoice.setChecked(true);
                           // optJSONObject yields null when invoice_extsion is absent. The
                           // getString calls on it then throw NullPointerException, which catch
                           // Exception also absorbs, so only the company name gets filled.
                           JSONObject invoiceExtsion = obj.optJSONObject("invoice_extsion");
            		        ed_company_name.setText(obj.getString("invoice_title"));
            		        ed_company_taxid.setText(invoiceExtsion.getString("IDcode"));
            		        ed_company_address.setText(invoiceExtsion.getString("register_addr"));
            		        ed_company_phone.setText(invoiceExtsion.getString("register_tel"));
            		        ed_company_bank.setText(invoiceExtsion.getString("bank_name"));
            		        ed_company_account.setText(invoiceExtsion.getString("bank_num"));
            		        ed_receiver_name.setText(invoiceExtsion.getString("receiver_name"));
            		        ed_receiver_phone.setText(invoiceExtsion.getString("tel"));
            		        tv_receiver_district.setText(invoiceExtsion.getString("district"));
            		        ed_receiver_address.setText(invoiceExtsion.getString("address"));
            		        // Restoring the region code lets a save that does not reopen the
            		        // picker still send district_id.
            		        regionId = invoiceExtsion.getString("district_id");
            		    }
            		} catch (Exception e) {
            		    e.printStackTrace();
            		}
        } else {
        	// The form keeps its defaults until the reply reaches the handler.
        	getDefaultInvoice();
        }
    }
    
    
    /**
     * Callable from the request callback because the message is handled on the handler's thread.
     * obtainMessage reuses a pooled Message.
     */
    public void sendToHandler(int message_wht, String message_obj) {
        Message message = handler.obtainMessage();
        message.obj = message_obj;
        message.what = message_wht;
        handler.sendMessage(message);
    }

    /**
     * 获取上次使用了的发票信息接口
     */
    private void getDefaultInvoice() {
        // Each path in the callback below sends code 0, 1 or 106, and each of those handler cases
        // hides this loader.
        showLoading();
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("api_version", "1.550");
        HttpRequest.getInstance().request(Constant.server_url + "order/get_user_default_invoice", "POST", mHashMap,
                this, new AsyncListener() {
                    @Override
                    public void onException(Object exceptionInfo) {
                        sendToHandler(0, "网络异常");
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(String values) {
                        try {
                            // A Gson parse failure, or a null response reaching getErrcode, lands
                            // in the outer catch and is reported as 解析异常.
                            Response<DefaultInvoice> response = (Response<DefaultInvoice>) JsonUtils.fromJson(values,
                                    new TypeToken<Response<DefaultInvoice>>() {
                                    }.getType());
                            if (response.getErrcode() == 0) {
                                defaultInvoice = response.getData();
                                try {
									// The raw reply is parsed again with org.json to read the key
									// names of support_type and content_type, which are then
									// handed to the bean through the setters below.
									JSONObject result = new JSONObject(values);
									JSONObject support_type = result.getJSONObject("data").optJSONObject("support_type");
									JSONObject content_type = result.getJSONObject("data").optJSONObject("content_type");
									// optJSONObject returns null when either object is missing.
									// length() then throws NullPointerException, which the inner
									// JSONException catch does not take, so the outer catch
									// reports 解析异常.
									String[] support = new String[support_type.length()];
									String[] content = new String[content_type.length()];
									// Only key names are kept and values are ignored. For example,
									// support_type {"1":…, "2":…} yields ["1","2"]; setInvoiceData
									// does not depend on the key order.
									Iterator<?> it = support_type.keys();
									int i = 0;
									while (it.hasNext()) {
										String name = it.next().toString();
										support[i] = name;
										i++;
									}
									it = content_type.keys();
									i = 0;
									while (it.hasNext()) {
										String name = it.next().toString();
										content[i] = name;
										i++;
									}
									defaultInvoice.setmSupport_type(support);
									defaultInvoice.setmContent_type(content);
									sendToHandler(1, "");
                                } catch (JSONException e) {
                                	e.printStackTrace();
                                	sendToHandler(0, "解析异常");
                                }
                            } else if (response.getErrcode() == 106) {
                                // The handler's case 106 moves the user to LoginActivity.
                                sendToHandler(106, response.getErrmsg());
                            } else {
                                sendToHandler(0, response.getErrmsg());
                            }
                        } catch (Exception e) {
                            sendToHandler(0, "解析异常");
                        }
                    }

                });
    }
    
    /**
     * 赋值发票详情数据
     */
    private void setInvoiceData() {
    	boolean haveCommonInvoice = false;
    	boolean haveVatInvoice = false;
    	// Codes other than "1" and "2" are ignored. For example, ["2"] hides the ordinary radio,
    	// shows the VAT one and checks it below, and its listener then switches the panels to VAT.
    	for(int i=0;i<defaultInvoice.getmSupport_type().length;i++) {
    		if(defaultInvoice.getmSupport_type()[i].equals("1")) {
    			haveCommonInvoice = true;
    		}else if(defaultInvoice.getmSupport_type()[i].equals("2")){
    			haveVatInvoice = true;
    			rb_vat_invoice.setVisibility(View.VISIBLE);
    		}
    	}
    	if(haveCommonInvoice) {
    		rb_common_invoice.setVisibility(View.VISIBLE);
    	}else {
    		rb_common_invoice.setVisibility(View.GONE);
    	}
    	if(haveVatInvoice) {
    		rb_vat_invoice.setVisibility(View.VISIBLE);
    	}else {
    		rb_vat_invoice.setVisibility(View.GONE);
    	}
    	// When both kinds are offered nothing is checked here, so the type stays as the layout or
    	// an earlier check left it.
    	if(haveVatInvoice && !haveCommonInvoice) {
    		rb_vat_invoice.setChecked(true);
    	}
    	
    	// Only the VAT and receiver fields are refilled; ed_invoice_head and the holder radios
    	// keep their current state.
    	ed_company_name.setText(defaultInvoice.getInvoice_title());
    	ed_company_taxid.setText(defaultInvoice.getInvoice_extsion().getIDcode());
    	ed_company_address.setText(defaultInvoice.getInvoice_extsion().getRegister_addr());
    	ed_company_phone.setText(defaultInvoice.getInvoice_extsion().getRegister_tel());
    	ed_company_bank.setText(defaultInvoice.getInvoice_extsion().getBank_name());
    	ed_company_account.setText(defaultInvoice.getInvoice_extsion().getBank_num());
    	ed_receiver_name.setText(defaultInvoice.getInvoice_extsion().getReceiver_name());
    	ed_receiver_phone.setText(defaultInvoice.getInvoice_extsion().getTel());
    	ed_receiver_address.setText(defaultInvoice.getInvoice_extsion().getAddress());
    	tv_receiver_district.setText(defaultInvoice.getInvoice_extsion().getDistrict());
    	regionId = defaultInvoice.getInvoice_extsion().getDistrict_id();
    }

    /**
     * 发票信息保存检查
     */
    @SuppressLint("NewApi")
    private void onSave() {
        // The no-invoice result is an empty JSON string with the summary 不开发票.
        if (!ifNeedInvoice) {
            invoiceMsg = "不开发票";
            invoiceJson = "";
        } else {
            JSONObject obj = new JSONObject();
            if (invoice_type_id.equals("1")) {
                String invoice_head = ed_invoice_head.getText().toString().trim();
                // Company holders must type a title, and whitespace alone counts as empty after
                // trim. Personal holders get the fixed title 个人 whatever was typed.
                if (invoice_cate_id.equals("2") && invoice_head.isEmpty()) {
                    ToastUtil.showToast(this, "单位名称不能为空");
                    return;
                }
                if (invoice_cate_id.equals("1")) {
                    invoice_head = "个人";
                }
                try {
                    // invoice_info_id and invoice_info are fixed for every invoice, and ordinary
                    // invoices always use open_way "0".
                    obj.put("invoice_info_id", "1");
                    obj.put("invoice_info", "汽配用品");
                    obj.put("invoice_type_id", invoice_type_id);
                    obj.put("invoice_type", invoice_type);
                    obj.put("invoice_title", invoice_head);
                    obj.put("invoice_cate_id", invoice_cate_id);
                    obj.put("open_way", "0");
                    invoiceJson = obj.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, a company title "ACME" gives the summary 汽配用品（普通）-ACME.
                if (invoice_cate_id.equals("1")) {
                    invoiceMsg = "汽配用品（普通）-个人";
                } else {
                    invoiceMsg = "汽配用品（普通）-" + invoice_head;
                }

            } else {
                // The VAT checks run top to bottom and stop at the first failing field, so each
                // save attempt shows one toast.
                String company_name = ed_company_name.getText().toString().trim();
                if (company_name.isEmpty()) {
                    ToastUtil.showToast(this, "单位名称不能为空");
                    return;
                }
                String company_taxid = ed_company_taxid.getText().toString().trim();
                if (company_taxid.isEmpty()) {
                    ToastUtil.showToast(this, "纳税人识别码不能为空");
                    return;
                }
                String company_address = ed_company_address.getText().toString().trim();
                if (company_address.isEmpty()) {
                    ToastUtil.showToast(this, "注册地址不能为空");
                    return;
                }
                String company_phone = ed_company_phone.getText().toString().trim();
                if (company_phone.isEmpty()) {
                    ToastUtil.showToast(this, "注册电话不能为空");
                    return;
                }
                String company_bank = ed_company_bank.getText().toString().trim();
                if (company_bank.isEmpty()) {
                    ToastUtil.showToast(this, "开户银行不能为空");
                    return;
                }
                String company_account = ed_company_account.getText().toString().trim();
                if (company_account.isEmpty()) {
                    ToastUtil.showToast(this, "银行账户格式错误");
                    return;
                }
                String receiver_name = ed_receiver_name.getText().toString().trim();
                if (receiver_name.isEmpty()) {
                    ToastUtil.showToast(this, "收票人姓名不能为空");
                    return;
                }
                String receiver_phone = ed_receiver_phone.getText().toString().trim();
                // Only a minimum length is enforced. For example, "1380013800" (10 digits) is
                // rejected, while 11 or more characters pass.
                if (receiver_phone.isEmpty() || receiver_phone.length() < 11) {
                    ToastUtil.showToast(this, "收票人手机格式错误");
                    return;
                }
                // Validation reads the displayed district text; regionId itself is not checked
                // before being written to district_id.
                String receiver_district = tv_receiver_district.getText().toString().trim();
                if (receiver_district.isEmpty()) {
                    ToastUtil.showToast(this, "收票人地址不能为空");
                    return;
                }
                String receiver_address = ed_receiver_address.getText().toString().trim();
                if (receiver_address.isEmpty()) {
                    ToastUtil.showToast(this, "详细地址不能为空");
                    return;
                }
                try {
                    obj.put("invoice_info_id", "1");
                    obj.put("invoice_info", "汽配用品");
                    obj.put("invoice_type_id", invoice_type_id);
                    obj.put("invoice_type", invoice_type);
                    obj.put("invoice_title", company_name);
                    // The VAT JSON always records holder category 2, written as a number where the
                    // ordinary branch writes a string, and open_way "1".
                    obj.put("invoice_cate_id", 2);
                    obj.put("open_way", "1");
                    JSONObject invoiceExtsion = new JSONObject();
                    invoiceExtsion.put("IDcode", company_taxid);
                    invoiceExtsion.put("register_addr", company_address);
                    invoiceExtsion.put("register_tel", company_phone);
                    invoiceExtsion.put("bank_name", company_bank);
                    invoiceExtsion.put("bank_num", company_account);
                    invoiceExtsion.put("receiver_name", receiver_name);
                    invoiceExtsion.put("tel", receiver_phone);
                    invoiceExtsion.put("district_id", regionId);
                    invoiceExtsion.put("district", receiver_district);
                    invoiceExtsion.put("address", receiver_address);
                    obj.put("invoice_extsion", invoiceExtsion);
                    invoiceJson = obj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, company name "ACME" gives 汽配用品（增值税）-ACME.
                invoiceMsg = "汽配用品（增值税）-" + company_name;
            }
        }
        
        // Both extras go back to the caller; a validation failure above returns early and sets no
        // result.
        Intent intent = new Intent();
        intent.putExtra("invoiceJson", invoiceJson);
        intent.putExtra("invoiceMsg", invoiceMsg);
        setResult(RESULT_OK, intent);
        // Leaves through onBackPressed, so the caller receives the result set just above.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 保存
            case R.id.btn_save:
            	// When no invoice is wanted, the result carries only invoiceMsg with no
            	// invoiceJson extra, and the screen finishes directly.
            	if (!ifNeedInvoice) {
					Intent intent = new Intent();
					intent.putExtra("invoiceMsg", "不开发票");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					onSave();
				}
                break;
            // 地区选择
            case R.id.ll_receiver_district:
                // Opens the region picker with type "address"; its answer arrives in
                // onActivityResult under REQUEST_CODE_REGION.
                Bundle bundle = new Bundle();
                bundle.putString("type","address");
                gotoActivityWithDataForResult(this, ProvinceActivity.class, bundle, REQUEST_CODE_REGION, false);
                break;
            case R.id.btn_needInvoice:
                // Turning the switch off sets a no-invoice result at once without closing the
                // screen, so backing out still reports no invoice. Turning it on sets no result,
                // so an earlier result stays in place until a save.
                ifNeedInvoice = !ifNeedInvoice;
                btn_needInvoice.setBackgroundResource(ifNeedInvoice ? R.drawable.swich_off : R.drawable.swich_on);
                if (ifNeedInvoice) {
                    layout_invoice_info.setVisibility(View.VISIBLE);
                } else {
                    layout_invoice_info.setVisibility(View.GONE);
                    invoiceMsg = "不开发票";
                    invoiceJson = "";
					Intent intent = new Intent();
					intent.putExtra("invoiceJson", invoiceJson);
					intent.putExtra("invoiceMsg", invoiceMsg);
					setResult(RESULT_OK, intent);
                }
                break;
            case R.id.tv_right:
                String note = "1.发票金额不含优惠券优惠部分；\r\n"
                        + "2.如您购买的商品按税法规定属于不得从增值税销项税额中抵扣的项目（例如集体福利或个人消费等），请您选择普通发票；\r\n"
                        + "3.商品发票由卖家开具、寄出，发票内容由卖家决定。";
                // Both button labels are 知道了 and the dialog callbacks are empty, so the dialog
                // just shows the notice.
                SetPasswordDialog.showInvoiceDialog(this, note, false, "知道了", "知道了", true, "发票须知");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's reply is accepted only with result code 2, and that reply must carry the
        // area_name and area_code extras.
        if(requestCode == REQUEST_CODE_REGION && resultCode == 2) {
            tv_receiver_district.setText(data.getStringExtra("area_name"));
            regionId = data.getStringExtra("area_code");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes a View so it can serve as a click handler, and routes to the same back path onSave
     * uses.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }

	/**
	 * Empty: closing the notice dialog needs no action here.
	 */
	@Override
	public void cancel() {
	}

	/**
	 * Empty: this screen asks for no password, so the callback ignores its argument.
	 */
	@Override
	public void comfire(String password) {
	}

}
