/*
 * A chat input bar that inflates its layout into this LinearLayout and switches between the soft
 * keyboard, an emoji panel and an attachment chooser (image or camera), all opened inside one
 * bottom FrameLayout. The flags isShowSmileyPanel and isShowTypePanel record which panel is open,
 * and each button click reads and flips them before changing visibilities. A text watcher swaps
 * the send button and the attach button depending on whether the input is empty. Send, image,
 * camera and edit events go to the listener given to setLinstener, which must be set before the
 * user taps, because onClick calls it directly.
 */
package com.bridevio.imall.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevio.imall.activity.R;

public class ChattingFooter extends LinearLayout implements View.OnClickListener,
		TextWatcher {
	/**
	 * Mode values for mChattingMode; displaySmileyPanel sets keyboard mode when the emoji panel
	 * opens.
	 */
	public static final int CHATTING_MODE_KEYBORD = 1;
	public static final int CHATTING_MODE_VOICE = 2;
	private View mChattingFooterView;
	/**
	 * True while the emoji panel is open; the smiley button reads it to choose between opening and
	 * closing.
	 */
	public boolean isShowSmileyPanel = false;
	/**
	 * True while the attachment chooser (layout_type) is open; the attach button reads it to
	 * toggle.
	 */
	public boolean isShowTypePanel = false;
	/**
	 * Container that the emoji panel is added into; it is made visible whenever either panel opens
	 * and hidden when panels close.
	 */
	FrameLayout mChattingBottomPanel;
	private LinearLayout layout_type;
	// 表情图片
	private ImageButton mBiaoqing, mChattingAttach, mChattingModeButton;
	private EmojiconEditText mEditText;
	private Button mChattingSend, mVoiceRecord;
	private LinearLayout mTextPanel;
	private int mChattingMode;
	TextView tv_image ,tv_camera;

	/**
	 * Last icon state applied to the smiley button, so setBiaoqingEnabled can skip swapping to the
	 * drawable already shown.
	 */
	private boolean mBiaoqingEnabled;

	/***
	 * 输入法管理类，用于控制键盘显示或隐藏
	 */
	private InputMethodManager mInputMethodManager;

	// 表情面板
	private ChatFooterPanel mChatFooterPanel;
	OnChattingFooterLinstener linstener;

	public void setLinstener(OnChattingFooterLinstener linstener) {
		this.linstener = linstener;
	}

	public ChattingFooter(Context context) {
		this(context, null);
	}

	public ChattingFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChattingFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// The input method manager is fetched first because the panel toggles hide and show the
		// keyboard through it.
		mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initChatFooter(context);
	}

	private void initChatFooter(Context context) {
		System.currentTimeMillis();
		// Inflating with this as root attaches the layout's children to this view, so the
		// following findViewById calls on this find them.
		mChattingFooterView = inflate(context, R.layout.chatting_footer, this);
		mEditText = (EmojiconEditText) this
				.findViewById(R.id.chatting_content_et);
		mTextPanel = (LinearLayout) this.findViewById(R.id.text_panel_ll);
		mChattingAttach = (ImageButton) this
				.findViewById(R.id.chatting_attach_btn);
		mChattingSend = (Button) this.findViewById(R.id.chatting_send_btn);
		mVoiceRecord = (Button) findViewById(R.id.voice_record_bt);

		mChattingBottomPanel = (FrameLayout) this
				.findViewById(R.id.chatting_bottom_panel);

		mChattingModeButton = (ImageButton) this
				.findViewById(R.id.chatting_mode_btn);

		tv_image = (TextView) this.findViewById(R.id.tv_image);
		tv_image.setOnClickListener(this);
		tv_camera = (TextView) this.findViewById(R.id.tv_camera);
		tv_camera.setOnClickListener(this);
		mChattingSend.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		mChattingAttach.setOnClickListener(this);

		mEditText.addTextChangedListener(this);
		mBiaoqing = (ImageButton) this.findViewById(R.id.chatting_smiley_btn);
		mBiaoqing.setOnClickListener(mChattingSmileyClickListener);
       layout_type=(LinearLayout) findViewById(R.id.layout_type);

		// Runs after the lookups above because it adds the emoji panel into mChattingBottomPanel.
		initChattingFooterPanel();

	}

	/**
	 * Keeps the text panel shown and the voice button hidden, opens the bottom panel with the
	 * emoji panel resumed, hides the chooser, then hides the keyboard so the panel takes its
	 * place.
	 */
	public void displaySmileyPanel() {
		isShowSmileyPanel = true;
		mChattingMode = CHATTING_MODE_KEYBORD;
		mTextPanel.setVisibility(View.VISIBLE);
		mVoiceRecord.setVisibility(View.GONE);

		mChattingBottomPanel.setVisibility(View.VISIBLE);
		mChatFooterPanel.onResume();
		mChatFooterPanel.setVisibility(View.VISIBLE);
		layout_type.setVisibility(View.GONE);
		mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clears both flags because the whole bottom panel is collapsed, then pauses and hides the
	 * emoji panel.
	 */
	public final void hideSmileyPanel() {
		isShowTypePanel = false;
		isShowSmileyPanel = false;
		mTextPanel.setVisibility(View.VISIBLE);
		mVoiceRecord.setVisibility(View.GONE);
		mChattingBottomPanel.setVisibility(View.GONE);
		mChatFooterPanel.onPause();
		mChatFooterPanel.setVisibility(View.GONE);
	}

	private OnClickListener mChattingSmileyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isShowSmileyPanel) {
				hideSmileyPanel();
			} else {
				// The chooser flag is cleared because displaySmileyPanel hides layout_type.
				isShowTypePanel=false;
				displaySmileyPanel();
			}
		}
	};

	private final EmojiGrid.OnEmojiItemClickListener mEmojiItemClickListener = new EmojiGrid.OnEmojiItemClickListener() {
		@Override
		public void onEmojiItemClick(final int emojiid, final String emojiName) {
			input(mEditText, emojiName);
		}

		@Override
		public void onEmojiDelClick() {
			// A DEL key down and up pair is sent through the input connection so the delete cell
			// acts like the keyboard's backspace.
			mEditText.getInputConnection().sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			mEditText.getInputConnection().sendKeyEvent(
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
	};

	/**
	 * The emoji panel starts hidden and fills the container's width with its own height.
	 */
	private void initChattingFooterPanel() {
		mChatFooterPanel = new SmileyPanel(getContext(), null);
		mChatFooterPanel.setOnEmojiItemClickListener(mEmojiItemClickListener);
		if (mChatFooterPanel != null) {
			mChatFooterPanel.setVisibility(View.GONE);
		}

		if (mChattingBottomPanel != null) {
			mChattingBottomPanel.addView(mChatFooterPanel,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		if (mEditText.getText().length() <= 0) {
		}
	}

	/**
	 * Collapses the bottom panel and emoji panel and shows the smiley icon in its disabled look.
	 */
	private void hideChatFooterPanel() {
		mChattingBottomPanel.setVisibility(View.GONE);
		if (mChatFooterPanel != null) {
			mChatFooterPanel.setVisibility(View.GONE);
		}
		setBiaoqingEnabled(false);
	}

	/**
	 * Switches the smiley button icon when the enabled state changes.
	 * 
	 * @param enabled
	 *            whether the smiley button is shown as enabled
	 */
	private void setBiaoqingEnabled(boolean enabled) {
		if (mBiaoqing == null) {
			return;
		}
		// True only when the requested state differs from the stored one: stored false and enabled
		// true stores true and swaps the drawable, while stored true and enabled true returns at
		// once.
		if (!((mBiaoqingEnabled == true) && (enabled == true) || ((mBiaoqingEnabled == false) && (enabled == false)))) {
			mBiaoqingEnabled = enabled;
		} else {
			return;
		}
		if (enabled) {
			mBiaoqing.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.chatting_biaoqing_operation_enabled));
		} else {
			mBiaoqing.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.chatting_setmode_biaoqing_btn));
		}
	}

	/**
	 * Does nothing if either argument is null.
	 */
	public void input(final EditText editText, final String emojiName) {
		if (editText != null && emojiName != null) {
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			// A negative selection start means no cursor, so the name is appended at the end.
			if (start < 0) {
				editText.append(emojiName);
			} else {
				// Replaces the selected range with the emoji name; min and max handle a selection
				// made backwards, so start 5 and end 2 replace the range 2 to 5.
				editText.getText().replace(Math.min(start, end),
						Math.max(start, end), emojiName, 0, emojiName.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the input notifies the listener, shows the keyboard and closes the emoji panel.
		case R.id.chatting_content_et:
			linstener.OnEditting();
			mInputMethodManager.showSoftInput(mEditText, 0);
			// 隐藏表情面板
			hideSmileyPanel();
			break;
		case R.id.chatting_attach_btn:
			// Opening the chooser hides the keyboard and the emoji panel; closing it collapses the
			// bottom panel, so the emoji panel set visible there stays unseen inside the hidden
			// container.
			if (!isShowTypePanel) {
				isShowTypePanel = true;
				isShowSmileyPanel = false;
				mInputMethodManager.hideSoftInputFromWindow(
						mEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				 mChattingBottomPanel.setVisibility(View.VISIBLE);
				 mChatFooterPanel.setVisibility(View.GONE);
				layout_type.setVisibility(View.VISIBLE);
			}else{
				isShowTypePanel=false;
				 mChattingBottomPanel.setVisibility(View.GONE);
				 mChatFooterPanel.setVisibility(View.VISIBLE);
				layout_type.setVisibility(View.GONE);
			}
			break;
		case R.id.chatting_send_btn:
			// 发送文本消息
			linstener.OnSendTextMessageRequest(mEditText
					.getEmojiconTextString());
			// Clearing the text fires onTextChanged, which brings back the attach button.
			mEditText.setText("");
			break;
		// The image and camera choices close the chooser the same way the attach button does, then
		// notify the listener.
		case R.id.tv_image:
			isShowTypePanel=false;
			 mChattingBottomPanel.setVisibility(View.GONE);
			 mChatFooterPanel.setVisibility(View.VISIBLE);
			layout_type.setVisibility(View.GONE);
			linstener.OnImageRequest();
			break;
		case R.id.tv_camera:
			isShowTypePanel=false;
			 mChattingBottomPanel.setVisibility(View.GONE);
			 mChatFooterPanel.setVisibility(View.VISIBLE);
			layout_type.setVisibility(View.GONE);
			linstener.OnCameraRequest();
			// 拍照
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		// Checks the edit text's whole content, so typing "a" shows the send button and deleting
		// it shows the attach button again.
		if (!TextUtils.isEmpty(mEditText.getText().toString())) {
			mChattingSend.setVisibility(View.VISIBLE);
			mChattingAttach.setVisibility(View.GONE);
		} else {
			mChattingSend.setVisibility(View.GONE);
			mChattingAttach.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Callbacks from the footer to its host: send text, pick an image, take a photo, start
	 * editing.
	 */
	public interface OnChattingFooterLinstener {
		void OnSendTextMessageRequest(CharSequence text);

		void OnImageRequest();

		void OnCameraRequest();

		void OnEditting();
	}

}
