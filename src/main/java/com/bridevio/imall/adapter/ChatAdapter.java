/*
 * Binds a list of chat Message objects to rows of a ListView, choosing one of eleven row layouts
 * from who sent each message and its numeric content type. getItemViewType maps each message to a
 * left (other party), right (current chat user) or middle notice type. getView inflates a shared
 * send or receive template for that type and fills it through a per-type view holder that is
 * cached in the row's tag. Each bind also wires click, long-click and resend listeners that report
 * the row position to the two callback interfaces, and backgroudCheckChange syncs each row with
 * the ListView's multiple-choice state. setChatUser and setListView must be called before the list
 * first asks for rows, because getItemViewType and backgroudCheckChange dereference those fields
 * without a null check.
 */
package com.bridevio.imall.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.bean.Message;
import com.bridevio.imall.bean.UserInfo;
import com.bridevio.imall.imageloader.BridevioImageLoader;
import com.bridevio.imall.util.DateUtils;
import com.bridevio.imall.view.EmojiconTextView;
import com.bridevio.imall.view.ProcessImageView;
import com.bridevio.imall.view.RoundedImageView;
import com.litesuits.android.log.Log;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

public class ChatAdapter extends BaseListAdapter<Message> {

	/**
	 * Used as the Context for the image loader, for color resources and for the placeholder View
	 * in the default branch of getView.
	 */
	Activity mContext;
	/**
	 * Its client id decides the side: messages with an equal client id are drawn on the right.
	 */
	private UserInfo mChatUser;
	/**
	 * Read on every bind to check the choice mode and each row's checked state, so it must be set
	 * before the list first requests rows.
	 */
	private ListView mListView;

	public void setChatUser(UserInfo chatUser) {
		this.mChatUser = chatUser;
	}

	public void setListView(ListView question_list) {
		this.mListView = question_list;
	}

	/**
	 * Receives resend requests from the state icon and URL opens from text taps and link spans.
	 */
	public void setChatStateInterface(IMessageState mIMessageState) {
		this.mIMessageState = mIMessageState;
	}

	/**
	 * Receives image taps and long presses on message content, identified by row position.
	 */
	public void setOnContentClickListener(
			OnContentClickListener onContentClickListener) {
		this.onContentClickListener = onContentClickListener;
	}

	/**
	 * Returned by getItemViewType for content types with no mapping. The value -1 equals
	 * AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle such rows.
	 */
	private static final int ITEM_POSITION = -1;

	/**
	 * Left types 0 to 4 equal the content type of a message from the other party. Right types 5 to
	 * 9 equal content type plus 5 for the chat user's own messages. 10 is the notice type used on
	 * both sides.
	 */
	public static final int TYPE_LEFT_TEXT = 0;
	public static final int TYPE_LEFT_IMAGE = 1;
	public static final int TYPE_LEFT_VOICE = 2;
	public static final int TYPE_LEFT_FILE = 3;
	public static final int TYPE_LEFT_PRODUCT = 4;
	public static final int TYPE_RIGHT_TEXT = 5;
	public static final int TYPE_RIGHT_IMAGE = 6;
	public static final int TYPE_RIGHT_VOICE = 7;
	public static final int TYPE_RIGHT_FILE = 8;
	public static final int TYPE_RIGHT_PRODUCT = 9;
	public static final int TYPE_MIDDLE_NOTICE = 10;

	public ChatAdapter(Activity context) {
		this.mContext = context;
	}

	/**
	 * Inflates a row only when convertView is null. Otherwise it reuses the holder stored in the
	 * tag, which matches because the ListView hands back only views of the same item type. After
	 * that it rebinds every field, since a recycled row still shows the previous message's data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int messageType = getItemViewType(position);
		Log.d("[Chatadapter.getView]",
				data.get(position).getContentType());
		switch (messageType) {
		case TYPE_LEFT_TEXT:
			ViewHolderLeftText leftTextholder = null;
			// A null view means there is nothing to reuse, so the receive template is inflated and
			// the text body layout is nested into its message container.
			if (view == null) {
				leftTextholder = new ViewHolderLeftText();
				view = inflater.inflate(R.layout.message_group_receive_template,
						null);
				leftTextholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				leftTextholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.left_message_layout_messagecontainer);
				leftTextholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				// The body is inflated on its own and added to the container. This lets text,
				// image and product rows share one outer template.
				leftTextholder.mView = inflater.inflate(
						R.layout.message_text, null);
				leftTextholder.mIvLeftAvatar = (RoundedImageView) view
						.findViewById(R.id.left_message_iv_userphoto);
				leftTextholder.mEtvTextContent = (EmojiconTextView) leftTextholder.mView
						.findViewById(R.id.message_etv_msgtext);
				leftTextholder.mLayoutMessageContainer.addView(
						leftTextholder.mView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// Storing the holder lets later binds skip the findViewById calls.
				view.setTag(leftTextholder);
			} else {
				leftTextholder = (ViewHolderLeftText) view.getTag();
			}
			// getSendTime is passed to the Date constructor, so it is read as milliseconds since
			// the epoch.
			leftTextholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			leftTextholder.mEtvTextContent.setText(data.get(position)
					.getMsgContent());
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					leftTextholder.mIvLeftAvatar);

			// A single listener instance serves the click on the text and the long-clicks on both
			// the text and the container.
			ContentClick contentClick_left_0 = new ContentClick(position);
			leftTextholder.mEtvTextContent.setOnClickListener(contentClick_left_0);
			leftTextholder.mEtvTextContent.setOnLongClickListener(contentClick_left_0);
			leftTextholder.mLayoutMessageContainer
					.setOnLongClickListener(contentClick_left_0);
			// Runs after the listeners are attached because in multiple-choice mode it turns
			// clickability back off on the same views.
			backgroudCheckChange(position, leftTextholder.mCheckBox,
					leftTextholder.mLayoutMessageContainer,
					leftTextholder.mEtvTextContent,null);
			break;
		case TYPE_LEFT_IMAGE:
			ViewHolderLeftImage leftImageholder = null;
			if (view == null) {
				leftImageholder = new ViewHolderLeftImage();
				view = inflater.inflate(R.layout.message_group_receive_template,
						null);
				leftImageholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				leftImageholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.left_message_layout_messagecontainer);
				leftImageholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				leftImageholder.mView = inflater.inflate(
						R.layout.message_image, null);
				leftImageholder.mIvLeftAvatar = (RoundedImageView) view
						.findViewById(R.id.left_message_iv_userphoto);
				leftImageholder.mIvImageContent = (ImageView) leftImageholder.mView
						.findViewById(R.id.message_iv_msgimage);
				leftImageholder.mLayoutMessageContainer
						.addView(leftImageholder.mView);
				view.setTag(leftImageholder);
			} else {
				leftImageholder = (ViewHolderLeftImage) view.getTag();
			}
			leftImageholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					leftImageholder.mIvLeftAvatar);

			// The listener resizes the image view to the bitmap's aspect ratio once loading
			// finishes. The other three callbacks do nothing.
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getImgurl(),
					leftImageholder.mIvImageContent,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View view,
								Bitmap bitmap) {

							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							ViewGroup.LayoutParams params = view
									.getLayoutParams();
							// Landscape bitmaps get a width of 480 and portrait or square ones get
							// 320. For example, an 800x600 bitmap becomes 480 wide.
							if (width > height) {
								params.width = 480;
							} else {
								params.width = 320;
							}
							// Scales the height to keep the aspect ratio. Continuing the example,
							// 480*600/800 gives 360, and a 600x900 portrait bitmap becomes 320 by
							// 480.
							params.height = (params.width * height) / width;

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			// The click on the container has no text-view id, so ContentClick reports it through
			// onImageClick.
			leftImageholder.mLayoutMessageContainer
					.setOnClickListener(new ContentClick(position));
			leftImageholder.mLayoutMessageContainer
					.setOnLongClickListener(new ContentClick(position));
			backgroudCheckChange(position, leftImageholder.mCheckBox,
					leftImageholder.mLayoutMessageContainer,
					null, null);
			break;
		case TYPE_LEFT_PRODUCT:
			ViewHolderLeftProduct leftProductholder = null;
			if (view == null) {
				leftProductholder = new ViewHolderLeftProduct();
				view = inflater.inflate(R.layout.message_group_receive_template,
						null);
				leftProductholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				leftProductholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.left_message_layout_messagecontainer);
				leftProductholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				leftProductholder.mView = inflater.inflate(
						R.layout.message_text, null);
				leftProductholder.mIvLeftAvatar = (RoundedImageView) view
						.findViewById(R.id.left_message_iv_userphoto);
				leftProductholder.mEtvTextContent = (EmojiconTextView) leftProductholder.mView
						.findViewById(R.id.message_etv_msgtext);
				leftProductholder.mLayoutMessageContainer.addView(
						leftProductholder.mView);
				view.setTag(leftProductholder);
			} else {
				leftProductholder = (ViewHolderLeftProduct) view.getTag();
			}
			leftProductholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			leftProductholder.mEtvTextContent.setText(data.get(position)
					.getMsgContent());
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					leftProductholder.mIvLeftAvatar);

			ContentClick contentClick_left_1 = new ContentClick(position);
			leftProductholder.mEtvTextContent.setOnClickListener(contentClick_left_1);
			leftProductholder.mEtvTextContent.setOnLongClickListener(contentClick_left_1);
			leftProductholder.mLayoutMessageContainer
					.setOnLongClickListener(contentClick_left_1);
			backgroudCheckChange(position, leftProductholder.mCheckBox,
					leftProductholder.mLayoutMessageContainer,
					leftProductholder.mEtvTextContent,null);
			break;
		// Right image rows reuse ViewHolderRightText, whose mIvImageContent is a ProcessImageView
		// that can draw upload progress.
		case TYPE_RIGHT_IMAGE:
			ViewHolderRightText righrImageholder = null;
			if (view == null) {
				righrImageholder = new ViewHolderRightText();
				view = inflater.inflate(R.layout.message_group_send_template,
						null);
				righrImageholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				righrImageholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.right_message_layout_messagecontainer);
				righrImageholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				righrImageholder.mView = inflater.inflate(
						R.layout.message_image, null);
				righrImageholder.mImgState = (ImageView) view
						.findViewById(R.id.img_chatstate);
				righrImageholder.mIvRightAvatar = (RoundedImageView) view
						.findViewById(R.id.right_message_iv_userphoto);
				righrImageholder.mIvImageContent = (ProcessImageView) righrImageholder.mView
						.findViewById(R.id.message_iv_msgimage);
				righrImageholder.mLayoutMessageContainer
						.addView(righrImageholder.mView);
				view.setTag(righrImageholder);
			} else {
				righrImageholder = (ViewHolderRightText) view.getTag();
			}

			righrImageholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					righrImageholder.mIvRightAvatar);

			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getImgurl(),
					righrImageholder.mIvImageContent,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View view,
								Bitmap bitmap) {

							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							ViewGroup.LayoutParams params = view
									.getLayoutParams();
							if (width > height) {
								params.width = 480;
							} else {
								params.width = 320;
							}
							params.height = (params.width * height) / width;

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			// Progress is rebound on every call, so a refresh of the list shows the message's
			// current value.
			righrImageholder.mIvImageContent.setProgress(data.get(position)
					.getProgress());
			// Status 0 hides both the state icon and the progress overlay. Status 1 shows the
			// state icon, which is tapped to resend. Any other status shows the progress overlay.
			if (data.get(position).getStatus() == 0) {
				righrImageholder.mImgState.setVisibility(View.GONE);
				righrImageholder.mIvImageContent
						.setProgressVisibility(false);
			} else if (data.get(position).getStatus() == 1) {
				righrImageholder.mImgState
						.setVisibility(View.VISIBLE);
				righrImageholder.mIvImageContent
						.setProgressVisibility(false);
			} else {
				righrImageholder.mImgState.setVisibility(View.GONE);
				righrImageholder.mIvImageContent
						.setProgressVisibility(true);
			}

			// Tapping the state icon asks mIMessageState to resend the message at this position.
			righrImageholder.mImgState
					.setOnClickListener(new IMessageStateOnClick(position));

			ContentClick contentClick_right_2 = new ContentClick(position);
			righrImageholder.mLayoutMessageContainer.setOnClickListener(contentClick_right_2);
			righrImageholder.mLayoutMessageContainer.setOnLongClickListener(contentClick_right_2);
			backgroudCheckChange(position, righrImageholder.mCheckBox,
					righrImageholder.mLayoutMessageContainer,
					null, righrImageholder.mImgState);
			break;
		case TYPE_RIGHT_TEXT:
			ViewHolderRightText rightTextholder = null;
			if (view == null) {
				rightTextholder = new ViewHolderRightText();
				view = inflater.inflate(R.layout.message_group_send_template,
						null);
				rightTextholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				rightTextholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.right_message_layout_messagecontainer);
				rightTextholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				rightTextholder.mView = inflater.inflate(
						R.layout.message_text, null);
				rightTextholder.mImgState = (ImageView) view
						.findViewById(R.id.img_chatstate);
				rightTextholder.mImgSending = (ImageView) view
						.findViewById(R.id.img_sending);
				rightTextholder.mIvRightAvatar = (RoundedImageView) view
						.findViewById(R.id.right_message_iv_userphoto);
				rightTextholder.mEtvTextContent = (EmojiconTextView) rightTextholder.mView
						.findViewById(R.id.message_etv_msgtext);
				rightTextholder.mLayoutMessageContainer.addView(
						rightTextholder.mView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setTag(rightTextholder);
			} else {
				rightTextholder = (ViewHolderRightText) view.getTag();
			}
			// Same status rule as image rows, but an animated sending spinner takes the place of
			// the progress overlay. The animation is stopped whenever the spinner is hidden, so a
			// recycled row does not keep animating.
			if (data.get(position).getStatus() == 0) {
				rightTextholder.mImgState
						.setVisibility(View.GONE);
				rightTextholder.mImgSending
						.setVisibility(View.GONE);
				stopAnim(rightTextholder.mImgSending);
			} else if (data.get(position).getStatus() == 1) {
				rightTextholder.mImgState
						.setVisibility(View.VISIBLE);
				rightTextholder.mImgSending
						.setVisibility(View.GONE);
				stopAnim(rightTextholder.mImgSending);
			} else {
				rightTextholder.mImgState
						.setVisibility(View.GONE);
				rightTextholder.mImgSending
						.setVisibility(View.VISIBLE);

				startAnim(rightTextholder.mImgSending);
			}

			rightTextholder.mImgState
					.setOnClickListener(new IMessageStateOnClick(position));

			rightTextholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			rightTextholder.mEtvTextContent.setText(data.get(position)
					.getMsgContent());
			// Own-message text is drawn in white. Left rows never set a color, so they keep the
			// layout's default.
			rightTextholder.mEtvTextContent.setTextColor(mContext.getResources().getColor(R.color.white));

			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					rightTextholder.mIvRightAvatar);
			
			ContentClick contentClick_right_0 = new ContentClick(position);
			rightTextholder.mEtvTextContent.setOnClickListener(contentClick_right_0);
			rightTextholder.mEtvTextContent.setOnLongClickListener(contentClick_right_0);
			rightTextholder.mLayoutMessageContainer
					.setOnLongClickListener(contentClick_right_0);
			// Unlike the other text rows, this row also passes the state icon, so the icon's taps
			// are disabled in multiple-choice mode.
			backgroudCheckChange(position, rightTextholder.mCheckBox,
					rightTextholder.mLayoutMessageContainer,
					rightTextholder.mEtvTextContent,rightTextholder.mImgState);
			break;
		case TYPE_RIGHT_PRODUCT:
			ViewHolderRightProduct rightProductholder = null;
			if (view == null) {
				rightProductholder = new ViewHolderRightProduct();
				view = inflater.inflate(R.layout.message_group_send_template,
						null);
				rightProductholder.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				rightProductholder.mLayoutMessageContainer = (LinearLayout) view
						.findViewById(R.id.right_message_layout_messagecontainer);
				rightProductholder.mCheckBox = (CheckBox) view
						.findViewById(R.id.message_check_btn);
				rightProductholder.mView = inflater.inflate(
						R.layout.message_text, null);
				rightProductholder.mIvRightAvatar = (RoundedImageView) view
						.findViewById(R.id.right_message_iv_userphoto);
				rightProductholder.mEtvTextContent = (EmojiconTextView) rightProductholder.mView
						.findViewById(R.id.message_etv_msgtext);
				rightProductholder.mLayoutMessageContainer
						.addView(rightProductholder.mView);
				view.setTag(rightProductholder);
			} else {
				rightProductholder = (ViewHolderRightProduct) view.getTag();
			}
			rightProductholder.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			// The color and underline below are applied on each bind. The underline flag is added
			// to the paint's existing flags.
			rightProductholder.mEtvTextContent.setText(data.get(position).getMsgContent().toString());
			//定义文字颜色
			rightProductholder.mEtvTextContent.setTextColor(mContext.getResources().getColor(R.color.white));
			//设置下划线
			rightProductholder.mEtvTextContent.getPaint().setFlags(
					rightProductholder.mEtvTextContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			
			BridevioImageLoader.getLoaer(mContext).displayImage(
					data.get(position).getAvater(),
					rightProductholder.mIvRightAvatar);
			ContentClick contentClick_right_1 = new ContentClick(position);
			rightProductholder.mEtvTextContent.setOnClickListener(contentClick_right_1);
			rightProductholder.mEtvTextContent.setOnLongClickListener(contentClick_right_1);
			rightProductholder.mLayoutMessageContainer.setOnLongClickListener(contentClick_right_1);
			backgroudCheckChange(position, rightProductholder.mCheckBox,
					rightProductholder.mLayoutMessageContainer,
					rightProductholder.mEtvTextContent,null);
			break;
		// Notice rows use their own layout with no avatar, checkbox or click listeners, and they
		// skip backgroudCheckChange.
		case TYPE_MIDDLE_NOTICE:
			ViewHolderMiddleMsg mViewHolderMiddleMsg = null;
			if (view == null) {
				mViewHolderMiddleMsg = new ViewHolderMiddleMsg();
				view = inflater.inflate(R.layout.message_middle_notice, null);
				mViewHolderMiddleMsg.mHtvTimeStampTime = (TextView) view
						.findViewById(R.id.message_timestamp_htv_time);
				mViewHolderMiddleMsg.mMiddleText = (TextView) view
						.findViewById(R.id.tv_middle_notice);
				view.setTag(mViewHolderMiddleMsg);
			}else {
				mViewHolderMiddleMsg = (ViewHolderMiddleMsg) view.getTag();
			}
			mViewHolderMiddleMsg.mHtvTimeStampTime.setText(DateUtils
					.getTimestampString(new Date(data.get(position)
							.getSendTime())));
			// The timestamp is filled in but hidden on every bind, so it never shows for notices.
			mViewHolderMiddleMsg.mHtvTimeStampTime.setVisibility(View.GONE);
			// The line shows the sender's name followed by a fixed suffix string.
			mViewHolderMiddleMsg.mMiddleText.setText(data.get(position).getSenderName()+":为你服务 ");
			break;
		// Any type without a case above, including the -1 fallback, gets an empty View. It is
		// created only when nothing is being reused.
		default:
			if (view == null) {
				view = new View(mContext);
			}
			break;

		}

		return view;
	}

	/**
	 * Works only when the TextView already holds Spannable text. It copies the text, clears every
	 * span from the copy, and then puts a MyURLSpan over each former URLSpan range. Link taps
	 * therefore reach mIMessageState.toUrl instead of the default URL handling. Text that is not
	 * Spannable is left unchanged.
	 */
	private void setLinkClickable(final TextView tv) {  
		Log.e("[chat adapter]", "setLinkClickable");
		CharSequence text = tv.getText();
		if(text instanceof Spannable){
		    int end = text.length();
		    Spannable sp = (Spannable)tv.getText();
		    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		    SpannableStringBuilder style = new SpannableStringBuilder(text);
		    style.clearSpans();//should clear old spans
		    for(URLSpan url : urls){
		        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
		        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the link's end extends the span,
		        // while text inserted at its start does not.
		        style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    }
		    tv.setText(style);
		    // Without LinkMovementMethod, a TextView does not dispatch taps to its ClickableSpans.
		    tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/**
	 * A clickable span that holds one URL and passes it to mIMessageState when the span is tapped.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Log.e("[chat adapter]", "MyURLSpan onclick");
			mIMessageState.toUrl(mUrl);
		}

		/**
		 * Calling only super keeps ClickableSpan's default link color and underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
		}
	}

	/**
	 * Compares the chat user's client id with the message's to pick a side, then maps content type
	 * 0 to 5. For example, content type 4 from the chat user gives 9 (right product) and from
	 * anyone else gives 4. Content type 5 gives 10 on either side, and any other value gives -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = ITEM_POSITION;
		Message msg = data.get(position);
		// messages sent by the current chat user are shown on the right
		if (mChatUser.getClient_id().equals(msg.getClient_id())) {

			switch (msg.getContentType()) {
			case 0:
				type = TYPE_RIGHT_TEXT;
				break;
			case 1:
				type = TYPE_RIGHT_IMAGE;
				break;
			case 2:
				type = TYPE_RIGHT_VOICE;
				break;
			case 3:
				type = TYPE_RIGHT_FILE;
				break;
			case 4:
				type = TYPE_RIGHT_PRODUCT;

				break;
			case 5:
				
				type = TYPE_MIDDLE_NOTICE;
				break;
			default:
				break;
			}
		} else {

			switch (msg.getContentType()) {
			case 0:
				type = TYPE_LEFT_TEXT;
				break;
			case 1:
				type = TYPE_LEFT_IMAGE;
				break;
			case 2:
				type = TYPE_LEFT_VOICE;
				break;
			case 3:
				type = TYPE_LEFT_FILE;
				break;
			case 4:
				type = TYPE_LEFT_PRODUCT;
				break;
			case 5:
				
				type = TYPE_MIDDLE_NOTICE;
				break;
			default:
				break;
			}
		}
		return type;
	}

	/**
	 * ListView requires every non-negative type to be below this count. All types produced here, 0
	 * to 10, are below 12.
	 */
	@Override
	public int getViewTypeCount() {
		return 6 * 2;// 可以设置的消息类型6种*2（左右）
	}

	/**
	 * 点击内容图片放大
	 * 
	 */
	private class ContentClick implements View.OnClickListener,View.OnLongClickListener {

		/**
		 * The position is captured when the row is bound and is rebound on every getView call, so
		 * it follows the row as it is recycled.
		 */
		int position;

		public ContentClick(int position) {
			this.position = position;
		}

		/**
		 * A tap on the message text view sends the whole visible text to toUrl. A tap on any other
		 * view, such as the image container, reports the position through onImageClick.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.message_etv_msgtext) {
				TextView tv = (TextView) v;
				mIMessageState.toUrl(tv.getText().toString());
			}else if (onContentClickListener != null) {
				onContentClickListener.onImageClick(position);
			}
			
		}

		/**
		 * Long presses are reported only when a content listener is set.
		 */
		@Override
		public boolean onLongClick(View arg0) {
			if(onContentClickListener != null) {
				onContentClickListener.onContentLongClick(position);
			}
			// Returning true consumes the long press, even with no listener, so no normal click
			// follows it.
			return true;
		}

	}

	/**
	 * 点击发送失败图标重发
	 * 
	 */
	private class IMessageStateOnClick implements View.OnClickListener {
		/**
		 * Position of the message to resend, captured at bind time.
		 */
		int position;

		public IMessageStateOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (mIMessageState != null) {
				mIMessageState.onReSend(position);
			}
		}
	}

	/**
	 * The host implements this interface to resend the message at a row position and to open a URL
	 * taken from message text or a link span.
	 */
	public interface IMessageState {
		public void onReSend(int position);

		public void toUrl(String url);
	}

	/**
	 * The host implements this interface for taps on image or product containers and for long
	 * presses on any message content.
	 */
	public interface OnContentClickListener {
		public void onImageClick(int position);
		public void onContentLongClick(int postion);
	}

	private OnContentClickListener onContentClickListener;
	private IMessageState mIMessageState;

	/**
	 * 左侧文字类型
	 * 
	 * 
	 */
	private class ViewHolderLeftText {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		private ImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		private TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
	}

	/**
	 * 左侧图片类型
	 * 
	 */
	private class ViewHolderLeftImage {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		private ImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		private TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
	}

	/**
	 * 左侧物品信息
	 * 
	 * 
	 */
	private class ViewHolderLeftProduct {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		private ImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		private TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
	}

	/**
	 * 中间通知信息
	 * 
	 * 
	 */
	private class ViewHolderMiddleMsg {
		private TextView mHtvTimeStampTime;
		private TextView mMiddleText;
	}

	/**
	 * 右侧文字类型
	 * 
	 */
	public static class ViewHolderRightText {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		/**
		 * Public and typed as ProcessImageView so right image rows can set progress and show the
		 * progress overlay through this holder.
		 */
		public ProcessImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		public TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
		/**
		 * The status icon shown for status 1 and used as the resend button.
		 */
		private ImageView mImgState;
		/**
		 * Used only by right text rows. Its drawable is started or stopped as an
		 * AnimationDrawable.
		 */
		private ImageView mImgSending;
	}

	/**
	 * 右侧图片类型
	 * 
	 */
	private class ViewHolderRightImage {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		private ImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		private TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
		private ImageView mImgState;
	}

	/**
	 * 右侧物品信息
	 * 
	 * 
	 */
	private class ViewHolderRightProduct {
		private TextView mHtvTimeStampTime;
		private LinearLayout mLayoutMessageContainer;
		private CheckBox mCheckBox;
		private View mView;
		private RoundedImageView mIvLeftAvatar;
		private EmojiconTextView mEtvTextContent;
		private ImageView mIvImageContent;
		private RoundedImageView mIvRightAvatar;
		private TextView mHtvLoadingProcess;
		private ImageView mIvVoiceImage;
	}

	/**
	 * The ImageView's drawable must be an AnimationDrawable. Any other drawable makes the cast
	 * throw ClassCastException.
	 */
	private void startAnim(ImageView v) {
		AnimationDrawable animationDrawable = (AnimationDrawable) v
				.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Same cast requirement as startAnim. Stopping an animation that is not running is allowed.
	 */
	private void stopAnim(ImageView v) {
		AnimationDrawable animationDrawable = (AnimationDrawable) v
				.getDrawable();
		animationDrawable.stop();
	}

	/**
	 * Switches a row between normal and selection mode and mirrors the list's checked state into
	 * the row's checkbox. The text and view arguments may be null when a row has no text view or
	 * no state icon.
	 */
	private void backgroudCheckChange(int position, CheckBox checkBox,
			LinearLayout mView,TextView text ,ImageView view) {
		// In multiple-choice mode the checkbox is shown and the content views stop taking clicks,
		// so taps pass through to the ListView row and toggle its selection rather than opening
		// content.
		if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			checkBox.setVisibility(View.VISIBLE);
			mView.setClickable(false);
			mView.setLongClickable(false);
			if(text != null) {
				
				text.setClickable(false);
				text.setLongClickable(false);
			}
			if(view != null) {
				view.setClickable(false);
				view.setLongClickable(false);
			}
		} else {
			checkBox.setVisibility(View.GONE);
			mView.setClickable(true);
			mView.setLongClickable(true);
			if(text != null) {
				
				text.setClickable(true);
				text.setLongClickable(true);
			}
			if(view != null) {
				view.setClickable(true);
				view.setLongClickable(true);
			}
		}
		// The checkbox is always set from the ListView's own checked state, so a recycled row
		// never keeps the check mark of an earlier position.
		if (mListView.isItemChecked(position)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
	}
}
