/*
 * Receives JPush broadcasts and turns order-related pushes into notifications or opened screens
 * for the signed-in user. onReceive dispatches on the intent action: registration, rich-push and
 * connection-change broadcasts are only logged. Custom messages, received notifications and opened
 * notifications all parse a JSON payload with user_id, type, id and content. Each of those three
 * paths checks that the stored user id appears in user_id, then maps type express, service_order
 * or refund to MyOrderDetailActivity, InstallOrderDetailActivity or MyRefundActivity, passing id
 * as the order_id extra. Custom messages are acted on only when isApplicationBroughtToTop, backed
 * by isProcessForeground, reports the app is not in front.
 */
package com.bridevio.imall.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bridevio.imall.activity.R;
import com.bridevio.imall.activity.my.InstallOrderDetailActivity;
import com.bridevio.imall.activity.my.MyOrderDetailActivity;
import com.bridevio.imall.activity.my.MyRefundActivity;
import com.bridevio.imall.application.MyApplication;
import com.bridevio.imall.chatting.utils.NotificationUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Notify id 1 for notifications built from custom messages, so each new one replaces the one
	 * shown before; the notification-received path also hands it to
	 * NotificationUtil.buildNotification as an argument.
	 */
	public static final int CCP_NOTIFICATOIN_ID_CALLING = 0X01;
	/**
	 * Id 35 is both the PendingIntent request code and the notify id in the notification-received
	 * path; because it differs from 1, a notification from that path and one from the
	 * custom-message path can be shown at the same time.
	 */
	public static final int NOTIFY_ID_PUSHCONTENT = 35;

	/**
	 * Picks one branch by intent action and reads the extras bundle up front for the branches that
	 * need it. In the three payload branches, JSONObject.getString throws JSONException for an
	 * absent user_id, type, id or content key or a non-JSON payload; the catch only prints it, so
	 * such a push produces no notification and no screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Registration only logs the id JPush assigned; this receiver keeps nothing from it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			System.out.println("-----------"
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			System.out
					.println("-----------"
							+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// Custom messages carry their JSON in EXTRA_MESSAGE, while the two notification
			// branches further down read EXTRA_EXTRA.
			System.out.println("-----------收到消息"
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			System.out.println("-------------" + MyApplication.getInstance().getSharedPreferences().getString("user_id"));
			//程序非前台运行，通知
			if (!isApplicationBroughtToTop(context)) {
				try {
					// Payload shape expected here is {user_id, type, id, content}; a type other
					// than express, service_order or refund matches no case and nothing is shown.
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_MESSAGE));
					
					//收货人id包含，多个
					if (jsonObject.getString("user_id").contains(",")) {
						// The loop keeps going after a match, so "34,34" notifies twice; both
						// posts use id 1, so the second simply replaces the first.
						for (int i = 0; i < jsonObject.getString("user_id")
								.split(",").length; i++) {
							if (jsonObject.getString("user_id").split(",")[i].equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
								
								if (jsonObject.getString("type").equals("express")) {
									// Built with the Notification constructor: icon, ticker text
									// and timestamp go in here, then title, body and tap action
									// are set through setLatestEventInfo.
									NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
											.getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notification = new Notification(
											R.drawable.logo, "卖家已发货",
											System.currentTimeMillis());
									// Tapping opens the order detail screen; the payload's id
									// becomes the order_id extra.
									Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyOrderDetailActivity.class);
									notificationIntent.putExtra("order_id", jsonObject.getString("id"));
									// 设置PendingIntent
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									// Html.fromHtml(...).toString() strips markup from content, so
									// the body shows plain text.
									notification
											.setLatestEventInfo(
													MyApplication
															.getInstance()
															.getApplicationContext(),
													"卖家已发货",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(),
													contentIntent);
									// Id 1 is shared by all three types, so a newer shipment,
									// store-visit or after-sales message replaces whatever this
									// path showed before.
									mNotificationManager.notify(
											CCP_NOTIFICATOIN_ID_CALLING,
											notification);
								}else if (jsonObject.getString("type").equals("service_order")) {
									// Same steps as the express case, with the store-visit title
									// and InstallOrderDetailActivity as the target.
									NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
											.getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notification = new Notification(
											R.drawable.logo, "到店通知",
											System.currentTimeMillis());
									Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), InstallOrderDetailActivity.class);
									notificationIntent.putExtra("order_id", jsonObject.getString("id"));
									// 设置PendingIntent
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									notification
											.setLatestEventInfo(
													MyApplication
															.getInstance()
															.getApplicationContext(),
													"到店通知",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(),
													contentIntent);
									mNotificationManager.notify(
											CCP_NOTIFICATOIN_ID_CALLING,
											notification);
								}else if (jsonObject.getString("type").equals("refund")) {
									// Same steps again for after-sales messages, opening
									// MyRefundActivity.
									NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
											.getSystemService(Context.NOTIFICATION_SERVICE);
									Notification notification = new Notification(
											R.drawable.logo, "售后服务",
											System.currentTimeMillis());
									Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyRefundActivity.class);
									notificationIntent.putExtra("order_id", jsonObject.getString("id"));
									// 设置PendingIntent
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

									notification
											.setLatestEventInfo(
													MyApplication
															.getInstance()
															.getApplicationContext(),
													"售后服务",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(),
													contentIntent);
									mNotificationManager.notify(
											CCP_NOTIFICATOIN_ID_CALLING,
											notification);
								}
							}
						}
						
						
						//只包含一个用户
					}else if (jsonObject.getString("user_id").equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
						// Single-recipient case: the whole user_id must equal the stored id; the
						// three type cases below repeat the list case one for one.
						if (jsonObject.getString("type").equals("express")) {
							System.out.println("----------快递");
							NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.logo, "卖家已发货",
									System.currentTimeMillis());
							// Request code 0 with FLAG_UPDATE_CURRENT yields one shared
							// PendingIntent per target activity and overwrites its extras, so an
							// earlier pending tap to the same screen now carries the latest
							// order_id.
							Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyOrderDetailActivity.class);
							notificationIntent.putExtra("order_id", jsonObject.getString("id"));
							// 设置PendingIntent
							PendingIntent contentIntent = PendingIntent
									.getActivity(
											MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							notification
									.setLatestEventInfo(
											MyApplication
													.getInstance()
													.getApplicationContext(),
											"卖家已发货",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(),
											contentIntent);
							mNotificationManager.notify(
									CCP_NOTIFICATOIN_ID_CALLING,
									notification);
						}else if (jsonObject.getString("type").equals("service_order")) {
							NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.logo, "到店通知",
									System.currentTimeMillis());
							Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), InstallOrderDetailActivity.class);
							notificationIntent.putExtra("order_id", jsonObject.getString("id"));
							// 设置PendingIntent
							PendingIntent contentIntent = PendingIntent
									.getActivity(
											MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							notification
									.setLatestEventInfo(
											MyApplication
													.getInstance()
													.getApplicationContext(),
											"到店通知",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(),
											contentIntent);
							mNotificationManager.notify(
									CCP_NOTIFICATOIN_ID_CALLING,
									notification);
						}else if (jsonObject.getString("type").equals("refund")) {
							NotificationManager mNotificationManager = (NotificationManager) MyApplication.getInstance().getApplicationContext()
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.logo, "售后服务",
									System.currentTimeMillis());
							Intent notificationIntent = new Intent(MyApplication.getInstance().getApplicationContext(), MyRefundActivity.class);
							notificationIntent.putExtra("order_id", jsonObject.getString("id"));
							// 设置PendingIntent
							PendingIntent contentIntent = PendingIntent
									.getActivity(
											MyApplication.getInstance().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							notification
									.setLatestEventInfo(
											MyApplication
													.getInstance()
													.getApplicationContext(),
											"售后服务",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(),
											contentIntent);
							mNotificationManager.notify(
									CCP_NOTIFICATOIN_ID_CALLING,
									notification);
						}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// This path has no foreground check, so it runs whether or not the app is in front.
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			System.out.println("-------------"
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			try {
				// Payload comes from EXTRA_EXTRA but has the same keys and the same recipient
				// matching as the custom-message path.
				JSONObject jsonObject = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));
							//收货人id包含，多个
					if (jsonObject.getString("user_id").contains(",")) {
						for (int i = 0; i < jsonObject.getString("user_id")
								.split(",").length; i++) {
							if (jsonObject.getString("user_id").split(",")[i].equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
								if (jsonObject.getString("type").equals(
										"express")) {
									
									// Opens the order detail screen for a shipment notice, with
									// the payload id as order_id.
									Intent it = new Intent(context,
											MyOrderDetailActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									// With CLEAR_TOP and SINGLE_TOP together, if the target screen
									// is already in the task, the activities above it are closed
									// and the existing instance receives the intent instead of a
									// new copy being stacked.
									it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// Request code 35 is used for all three targets here;
									// FLAG_UPDATE_CURRENT keeps one PendingIntent per target class
									// and refreshes its order_id on each push.
									PendingIntent pendingIntent = PendingIntent
											.getActivity(
													context,
													NOTIFY_ID_PUSHCONTENT,
													it,
													PendingIntent.FLAG_UPDATE_CURRENT);

									// The body passes through Html.fromHtml(...).toString() as in
									// the message path, so markup is stripped before it reaches
									// buildNotification.
									Notification notification = NotificationUtil
											.buildNotification(
													context,
													R.drawable.logo,
													CCP_NOTIFICATOIN_ID_CALLING,
													true,
													"卖家已发货",
													"卖家已发货",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(), null,
													pendingIntent);
									// FLAG_AUTO_CANCEL is ORed in rather than assigned, so the
									// notification is removed once tapped while any flags
									// buildNotification already set are kept.
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									NotificationManager notifyMgr = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									// Posted under id 35, it replaces an earlier notification from
									// this path but leaves one posted under id 1 in place.
									notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
											notification);
								} else if (jsonObject.getString("type").equals(
										"service_order")) {
									// Store-visit notice, routed to InstallOrderDetailActivity
									// with the same flags and request code as above.
									Intent it = new Intent(context,
											InstallOrderDetailActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PendingIntent pendingIntent = PendingIntent
											.getActivity(
													context,
													NOTIFY_ID_PUSHCONTENT,
													it,
													PendingIntent.FLAG_UPDATE_CURRENT);

									Notification notification = NotificationUtil
											.buildNotification(
													context,
													R.drawable.logo,
													CCP_NOTIFICATOIN_ID_CALLING,
													true,
													"到店通知",
													"到店通知",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(), null,
													pendingIntent);
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									NotificationManager notifyMgr = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
											notification);
								
								}else if (jsonObject.getString("type").equals("refund")) {
									// After-sales notice, routed to MyRefundActivity the same way.
									Intent it = new Intent(context,
											MyRefundActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									PendingIntent pendingIntent = PendingIntent
											.getActivity(
													context,
													NOTIFY_ID_PUSHCONTENT,
													it,
													PendingIntent.FLAG_UPDATE_CURRENT);

									Notification notification = NotificationUtil
											.buildNotification(
													context,
													R.drawable.logo,
													CCP_NOTIFICATOIN_ID_CALLING,
													true,
													"售后服务",
													"售后服务",
													Html.fromHtml(
															jsonObject
																	.getString("content"))
															.toString(), null,
													pendingIntent);
									notification.flags |= Notification.FLAG_AUTO_CANCEL;
									NotificationManager notifyMgr = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
											notification);
								
								}
							}
						}
						
						
						//只包含一个用户
					}else if (jsonObject.getString("user_id").equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
						// Single-recipient case for received notifications; the three type cases
						// mirror the list case above.
						if (jsonObject
								.getString("type").equals("express")) {
							Intent it = new Intent(context,
									MyOrderDetailActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											context,
											NOTIFY_ID_PUSHCONTENT,
											it,
											PendingIntent.FLAG_UPDATE_CURRENT);

							Notification notification = NotificationUtil
									.buildNotification(
											context,
											R.drawable.logo,
											CCP_NOTIFICATOIN_ID_CALLING,
											true,
											"卖家已发货",
											"卖家已发货",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(), null,
											pendingIntent);
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							NotificationManager notifyMgr = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
									notification);
						} else if (jsonObject.getString("type").equals(
								"service_order")) {
							Intent it = new Intent(context,
									InstallOrderDetailActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											context,
											NOTIFY_ID_PUSHCONTENT,
											it,
											PendingIntent.FLAG_UPDATE_CURRENT);

							Notification notification = NotificationUtil
									.buildNotification(
											context,
											R.drawable.logo,
											CCP_NOTIFICATOIN_ID_CALLING,
											true,
											"到店通知",
											"到店通知",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(), null,
											pendingIntent);
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							NotificationManager notifyMgr = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
									notification);
						
						}else if (jsonObject.getString("type").equals(
								"refund")) {
							Intent it = new Intent(context,
									MyRefundActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pendingIntent = PendingIntent
									.getActivity(
											context,
											NOTIFY_ID_PUSHCONTENT,
											it,
											PendingIntent.FLAG_UPDATE_CURRENT);

							Notification notification = NotificationUtil
									.buildNotification(
											context,
											R.drawable.logo,
											CCP_NOTIFICATOIN_ID_CALLING,
											true,
											"售后服务",
											"售后服务",
											Html.fromHtml(
													jsonObject
															.getString("content"))
													.toString(), null,
											pendingIntent);
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							NotificationManager notifyMgr = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notifyMgr.notify(NOTIFY_ID_PUSHCONTENT,
									notification);
						
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// When the user opens a notification, the target screen is started directly instead of
			// posting anything.
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			System.out.println("-------------打开"
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			try {
				// Same payload keys and recipient matching as the two paths above, read from
				// EXTRA_EXTRA.
				JSONObject jsonObject = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));

				{
						//收货人id包含，多个
					if (jsonObject.getString("user_id").contains(",")) {
						for (int i = 0; i < jsonObject.getString("user_id")
								.split(",").length; i++) {
							// Each list entry equal to the stored id starts the target activity
							// once, since the loop does not stop at the first match.
							if (jsonObject.getString("user_id").split(",")[i].equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
								if (jsonObject.getString("type").equals("express")) {
									Intent it = new Intent(context,
											MyOrderDetailActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									// NEW_TASK is needed because a receiver's context is not an
									// activity; setFlags replaces any earlier flags, and
									// EXCLUDE_FROM_RECENTS keeps the opened screen out of the
									// recent-apps list.
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									context.startActivity(it);

								}else if (jsonObject.getString("type").equals("service_order")) {
									Intent it = new Intent(context,
											InstallOrderDetailActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									context.startActivity(it);
								
								}else if (jsonObject.getString("type").equals("refund")) {
									Intent it = new Intent(context,
											MyRefundActivity.class);
									it.putExtra("order_id", jsonObject.getString("id"));
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									context.startActivity(it);
								
								}
							}
						}
						
						
						//只包含一个用户
					}else if (jsonObject.getString("user_id").equals(MyApplication.getInstance().getSharedPreferences().getString("user_id"))) {
						// Single-recipient case for opened notifications, with the same three
						// targets and flags as the list case.
						if (jsonObject.getString("type").equals("express")) {
							Intent it = new Intent(context,
									MyOrderDetailActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							context.startActivity(it);

						}else if (jsonObject.getString("type").equals("service_order")) {
							Intent it = new Intent(context,
									InstallOrderDetailActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							context.startActivity(it);
						
						}else if (jsonObject.getString("type").equals("refund")) {
							Intent it = new Intent(context,
									MyRefundActivity.class);
							it.putExtra("order_id", jsonObject.getString("id"));
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							context.startActivity(it);
						
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			// Rich-push callbacks are only logged with their extra payload.
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// If the extra is absent the value defaults to false, so the log reports a
			// disconnected state.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			// Any other JPush action is logged and otherwise ignored.
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 判断App是否在前台运行
	 */
	public boolean isApplicationBroughtToTop(Context context) {
		// Treats the app as foreground only when the top activity of the first running task
		// belongs to this package and this process runs at foreground importance.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most the single most recent task; an empty list skips the check and the
		// method returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			// Only the first entry's top activity is inspected, and its package is compared with
			// this app's package name.
			ComponentName topActivity = tasks.get(0).topActivity;
			// Both conditions must hold: a matching package alone still returns false when this
			// process is not at foreground importance.
			if (topActivity.getPackageName().equals(context.getPackageName())
					&& isProcessForeground(am)) {
				System.out.println("--------前台运行");
				return true;

			}
			// Printed when the top task belongs to another package or this process is not in the
			// foreground, just before returning false.
			System.out.println("----------后台");
		}
		return false;
	}

	/**
	 * Scans the running processes for this process's pid and returns true only when its importance
	 * is IMPORTANCE_FOREGROUND; a null list or no entry for the pid gives false.
	 */
	private boolean isProcessForeground(ActivityManager am) {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Pids identify processes, so the first entry with this pid settles the answer and the
			// loop returns right away.
			if (info.pid == android.os.Process.myPid()) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
