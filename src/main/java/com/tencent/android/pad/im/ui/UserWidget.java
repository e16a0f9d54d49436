/*
 * Desktop widget activity that shows the signed-in account's avatar, nickname and signature, the
 * weather for the chosen or located city, and a scrolling notifier. onCreate builds the views,
 * shows the login state and registers two IMClient listeners, one for login state and one for
 * buddy data; onDestroy removes both, and each redraws the avatar.
 * BaseDesktopApplication.loginState decides what a tap on the nickname area does: open a status
 * and profile popup when logged in, or start a login when logged out. From the popup the user sets
 * the IM status, saves the signature, logs out or exits the app. Whenever the package versionCode
 * differs from the stored one, it asks whether to add a desktop shortcut.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.ErrorNotifier;
import com.tencent.android.pad.im.utils.HttpTasks;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.desktop.DesktopWidgetActivity;
import com.tencent.android.pad.paranoid.skin.LinearLayout;
import com.tencent.android.pad.paranoid.skin.QQEditText;
import com.tencent.android.pad.paranoid.skin.TextView;
import com.tencent.android.pad.paranoid.ui.FlipperNotificator;
import com.tencent.android.pad.paranoid.ui.URLImageView;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.io.IOException;
import java.util.List;

public class UserWidget extends DesktopWidgetActivity {

	private static final String TAG = "UserWidget";

	/**
	 * Self avatar, drawn with the online status through FaceDrawable; it is also the anchor of the
	 * status popup.
	 */
	URLImageView avatar;

	/**
	 * The four status check marks are assigned only in setupPopup, so they stay null until the
	 * first popup is built, and updateStatusCheckmarks depends on them.
	 */
	private ImageView onlineCheck;

	private ImageView awayCheck;

	private ImageView hiddenCheck;

	private ImageView offlineCheck;

	/**
	 * Tapping this layout opens the weather popup, which also drops down from it.
	 */
	private LinearLayout weatherLayout;

	ImageView weatherImage;

	TextView cityText;

	Drawable cloudDrawable;

	TextView tempText;

	/** 昵称 */
	private TextView nickText;

	/** 个性签名 */
	private TextView signatureText;

	/**
	 * Its click runs onAvatarClick, which opens the status popup or starts a login.
	 */
	private LinearLayout nickLayout;

	/** 城市选择弹出式的管理 */
	CityPopupManager cityPicker;

	/** 天气弹出窗口 */
	private PopupWindow weatherPopup;

	/** 在线 离开 隐身 离线 部分 弹出窗 */
	PopupWindow statusPopup;

	/** 跑马灯通知器 */
	private FlipperNotificator notificator;

	/** 当前定位城市 */
	String city;

	float[] cornerRadii = new float[] { 3, 3, 3, 3, 3, 3, 3, 3 };

	/**
	 * Kept so that onDestroy can remove the same instance it registered.
	 */
	private IMClient.BuddyDataListener buddyDataListener;

	/** Shows each change of loginState: the IM service sets it before it tells the status. */
	private final ImEventListener loginStateListener = new ImEventListener() {
		// eventType and arg are ignored; the whole view is rebuilt from loginState.
		public void onImStatusChanged(int eventType, int arg) {
			refreshLoginState();
		}
	};

	/** onActivityResult 中比对的请求码 */
	private int quitRequestCode = 1;

	/**
	 * Looks up the views by id, so it must run after setContentView and before refreshLoginState,
	 * which writes to nickText, signatureText and avatar.
	 */
	private void findViews() {
		nickLayout = (LinearLayout) findViewById(R.id.user_widget_nick_layout);
		nickText = (TextView) findViewById(R.id.user_widget_TextView01);
		signatureText = (TextView) findViewById(R.id.user_widget_TextView02);
		avatar = (URLImageView) findViewById(R.id.user_widget_ImageView01);

		weatherLayout = (LinearLayout) findViewById(R.id.weatherLayout);
		weatherImage = (ImageView) findViewById(R.id.weatherImg);
		cloudDrawable = getResources().getDrawable(R.drawable.wether_cloud);
		cityText = (TextView) findViewById(R.id.cityTxt);
		tempText = (TextView) findViewById(R.id.tempTxt);
		notificator = (FlipperNotificator) findViewById(R.id.ScrollerNotificator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent and then wrapped in a FrameLayout, so the 5-pixel padding
		// frames the whole widget.
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_widget, null);
		FrameLayout container = new FrameLayout(this);
		ViewGroup.LayoutParams params = container.getLayoutParams();
		// A newly created FrameLayout has no layout params yet, so this branch normally builds
		// MATCH_PARENT params; the else branch only widens params that are already present.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else
			params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(params);
		container.setPadding(5, 5, 5, 5);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(container);
		findViews();

		// Must exist before loadWeather, which is passed its current city.
		cityPicker = new CityPopupManager();

		// Shows the present login state at once; the listener added next picks up later changes.
		refreshLoginState();
		IMClient.getInstance().addEventListener(loginStateListener);

		// 添加监听器 头像 用户名 头像 签名
		nickLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAvatarClick();
			}
		});

		weatherLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWeatherPopup();
			}
		});

		// A null or empty current city makes loadWeather fall back to the located request, which
		// carries no city.
		loadWeather(cityPicker.getCurrentCity());

		NotificatorRegistry.register(this.notificator);

		// Each buddy data update redraws the avatar from the self face with the current IM status,
		// whatever the login state.
		IMClient.getInstance().addBuddyDataListener(buddyDataListener = new IMClient.BuddyDataListener() {

			public void onBuddyDataUpdate() {
				FaceDrawable faceDrawable = FaceManager.getInstance().getSelfFace();
				faceDrawable.setOnlineStatus(IMClient.getInstance().getImStatus());

				avatar.setImageDrawable(faceDrawable);
			}

		});

		// 询问是否在桌面创建快捷方式
		checkShortcut();
	}

	/** 版本变化时询问是否在桌面创建快捷方式 */
	private void checkShortcut() {
		try {
			// The versionCode of BaseDesktopApplication.basePackage is the key. If that package is
			// not found the exception is only logged and no dialog appears.
			int version = getPackageManager().getPackageInfo(BaseDesktopApplication.basePackage, 0).versionCode;
			String packageName = getPackageName();
			SharedPreferences shared = getSharedPreferences("default", MODE_PRIVATE);
			// 如果是比较老旧的版本，那么都需要在桌面上创建快捷点
			if (shared.getInt("SHORTCUT_CREATE_FLAG", -1) != version) {

				// show() returns without waiting for a button, and the flag is written just below.
				// So whichever button is pressed, the question comes once per version: a stored -1
				// (never set) against version 5 shows the dialog, then 5 is saved and it stays
				// away until versionCode changes.
				new AlertDialog.Builder(this).setMessage("是否要在桌面创建快捷方式").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The launcher puts the app's icon on its desktop.
						Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
						// Tapping the created shortcut starts this package's launch intent.
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getPackageManager().getLaunchIntentForPackage(packageName));
						shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(UserWidget.this, R.drawable.icon));
						sendBroadcast(shortcut);
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				shared.edit().putInt("SHORTCUT_CREATE_FLAG", version).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.error(TAG, e);
		}
	}

	/** 采用LocationManager方式定位 */
	private void requestLocation() {

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		showLocation(location);
		// 位置监听
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 1000, 10, locationListener);

	}

	private void showLocation(Location location) {
		String msg = "";
		if (location != null) {
			double latitude = location.getLatitude();// 纬度
			double longitude = location.getLongitude();// 经度
			msg = "纬度:" + latitude + ";经度:" + longitude + ":";
			Geocoder gc = new Geocoder(this);
			List<Address> address = null;
			try {
				address = gc.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				msg = "无法获取地理信息0";
			}
			if (address != null && address.size() > 0) {
				for (int i = 0; i < address.size(); i++) {
					Address add = address.get(i);
					msg += add.getCountryName() + ";" + add.getLocality();
				}
			}
		} else {
			msg = "无法获取地理信息1";
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 监听方式监听定位的方式 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			showLocation(location);
		}

		public void onProviderDisabled(String provider) {
			Toast.makeText(UserWidget.this, provider + "当前已经不可以用", Toast.LENGTH_SHORT).show();
		}

		public void onProviderEnabled(String provider) {
			Toast.makeText(UserWidget.this, provider + "当前已经可以用了", Toast.LENGTH_SHORT).show();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Fills the popup header from ImManager.getSelfInfo(). Status 100, 101 and 102 get the online,
	 * away and hidden labels, and every other value, 30 included, gets the offline label.
	 */
	final void populateStatusView(View popup, int status) {

		TextView nick = (TextView) popup.findViewById(R.id.user_widget_pop_nick);

		TextView uin = (TextView) popup.findViewById(R.id.user_widget_pop_uin);

		QQEditText sigEditText = (QQEditText) popup.findViewById(R.id.user_widget_pop_sig);

		TextView online = (TextView) popup.findViewById(R.id.user_widget_pop_online);

		nick.setText(ImManager.getSelfInfo().getShowName());
		uin.setText(ImManager.getSelfInfo().getUin());

		sigEditText.setText(ImManager.getSelfInfo().getSignature());
		switch (status) {
		case 100: {
			online.setText("在线");
		}
			break;
		case 101: {
			online.setText("离开");
		}
			break;
		case 102: {
			online.setText("隐身");
		}
			break;
		default: {
			online.setText("离线");
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("result code ", requestCode + ";" + resultCode + ";" + data);
		// Exits only when the request code equals quitRequestCode, the result is RESULT_OK and the
		// quitApp extra is true; a missing extra counts as false.
		if (quitRequestCode == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (data.getBooleanExtra("quitApp", false)) {
					exitApp();
				}

			}
		}
	}

	/**
	 * Wires a newly inflated popup around a ViewFlipper. The online and profile rows call
	 * showNext. The back button and the BACK key call showPrevious while child 1 is displayed, and
	 * otherwise dismiss statusPopup. It also assigns the four check-mark fields.
	 */
	private void setupPopup(final View popup) {
		// The header shows the IM status as it is when the popup is built.
		populateStatusView(popup, IMClient.getInstance().getImStatus());
		final ViewFlipper flipper = (ViewFlipper) popup.findViewById(R.id.user_widget_pop_flipper);
		final Button backButton = (Button) popup.findViewById(R.id.user_widget_pop_back);
		TableRow onlineRow = (TableRow) popup.findViewById(R.id.user_widget_pop_onlinerow);
		TableRow profileRow = (TableRow) popup.findViewById(R.id.user_widget_pop_profilerow);
		Button logoutButton = (Button) popup.findViewById(R.id.user_widget_pop_logoutbutton);
		Button logoutOutButton = (Button) popup.findViewById(R.id.user_widget_pop_logoutbutton_out);
		logoutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// If logout throws ImException, the popup stays open and the error is shown on
					// the clicked view.
					IMClient.getInstance().logout(true);
					statusPopup.dismiss();
				} catch (ImException e) {
					ErrorNotifier.show(v, e);
				}
			}

		});

		logoutOutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaves the whole app through exitApp rather than only logging out.
				exitApp();
			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (flipper.getDisplayedChild() == 1)
					flipper.showPrevious();
				else
					statusPopup.dismiss();
			}

		});

		flipper.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (flipper.getDisplayedChild() == 1)
						flipper.showPrevious();
					else
						statusPopup.dismiss();
					// Returning true consumes BACK, so the key only steps the flipper back or
					// closes the popup; other keys are passed on.
					return true;
				}
				return false;
			}
		});

		onlineCheck = (ImageView) popup.findViewById(R.id.user_widget_pop_online_gou);
		awayCheck = (ImageView) popup.findViewById(R.id.user_widget_pop_away_gou);
		hiddenCheck = (ImageView) popup.findViewById(R.id.user_widget_pop_hidden_gou);
		offlineCheck = (ImageView) popup.findViewById(R.id.user_widget_pop_offline_gou);

		LinearLayout onlineLayout = (LinearLayout) popup.findViewById(R.id.user_widget_pop_online_online_layout);
		LinearLayout awayLayout = (LinearLayout) popup.findViewById(R.id.user_widget_pop_online_away_layout);
		LinearLayout hiddenLayout = (LinearLayout) popup.findViewById(R.id.user_widget_pop_online_hidden_layout);
		LinearLayout offlineLayout = (LinearLayout) popup.findViewById(R.id.user_widget_pop_online_offline_layout);

		// Each row carries its status code as a tag, so one shared listener serves all four rows;
		// the offline row carries 30.
		onlineLayout.setTag(Integer.valueOf(100));
		awayLayout.setTag(Integer.valueOf(101));
		hiddenLayout.setTag(Integer.valueOf(102));
		offlineLayout.setTag(Integer.valueOf(30));

		View.OnClickListener statusClickListener = new View.OnClickListener() {

			public void onClick(View view) {
				try {
					// While the current status is at or below 30, a tap changes nothing and only
					// shows the offline toast. Otherwise, for example, tapping the away row sends
					// 101, moves the check mark to away, relabels the header and flips back to the
					// menu.
					if (IMClient.getInstance().getImStatus() <= 30) {
						Toast.makeText(UserWidget.this, getResources().getString(R.string.offline_toast),
								Toast.LENGTH_SHORT).show();
					} else {
						// setStatus runs first, so if it throws, the check marks and header keep
						// their old state and the error is shown in the popup content.
						IMClient.getInstance().setStatus((Integer) view.getTag());
						updateStatusCheckmarks((Integer) view.getTag());
						populateStatusView(popup, (Integer) view.getTag());
						flipper.showPrevious();
						backButton.setText("我的QQ");
					}
				} catch (ImException e) {
					ErrorNotifier.show(statusPopup.getContentView(), e);
				}
			}

		};

		onlineLayout.setOnClickListener(statusClickListener);
		awayLayout.setOnClickListener(statusClickListener);
		hiddenLayout.setOnClickListener(statusClickListener);
		offlineLayout.setOnClickListener(statusClickListener);

		TextView profile_nick = (TextView) popup.findViewById(R.id.user_widget_pop_profile_nick);
		TextView profile_sex = (TextView) popup.findViewById(R.id.user_widget_pop_profile_sex);
		TextView profile_birthday = (TextView) popup.findViewById(R.id.user_widget_pop_profile_birthday);
		TextView profile_country = (TextView) popup.findViewById(R.id.user_widget_pop_profile_country);
		TextView profile_province = (TextView) popup.findViewById(R.id.user_widget_pop_profile_province);
		TextView profile_city = (TextView) popup.findViewById(R.id.user_widget_pop_profile_city);
		TextView profile_cellphone = (TextView) popup.findViewById(R.id.user_widget_pop_profile_cellphone);
		TextView profile_phone = (TextView) popup.findViewById(R.id.user_widget_pop_profile_phone);
		TextView profile_email = (TextView) popup.findViewById(R.id.user_widget_pop_profile_email);
		TextView profile_homepage = (TextView) popup.findViewById(R.id.user_widget_pop_profile_homepage);
		TextView profile_personal_statement = (TextView) popup
				.findViewById(R.id.user_widget_pop_profile_personal_statement);

		// Profile fields are read once when the popup is built; later changes to self info appear
		// only in a popup built afterwards.
		profile_nick.setText(ImManager.getSelfInfo().getShowName());
		profile_sex.setText(ImManager.getSelfInfo().getGenderAsString());
		profile_birthday.setText(ImManager.getSelfInfo().getBirthdayAsString());
		profile_country.setText(ImManager.getSelfInfo().getCountry());
		profile_province.setText(ImManager.getSelfInfo().getProvince());
		profile_city.setText(ImManager.getSelfInfo().getCity());
		profile_cellphone.setText(ImManager.getSelfInfo().getMobile());
		profile_email.setText(ImManager.getSelfInfo().getEmail());
		profile_phone.setText(ImManager.getSelfInfo().getPhone());
		profile_homepage.setText(ImManager.getSelfInfo().getHomepage());
		profile_personal_statement.setText(ImManager.getSelfInfo().getPersonal());

		// Both rows flip forward and relabel the back button; a status choice sets the label back
		// to 我的QQ.
		onlineRow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				flipper.showNext();
				backButton.setText("状态");
			}

		});

		profileRow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				flipper.showNext();
				backButton.setText("心情");
			}

		});

	}

	/**
	 * Shows exactly one check mark: 100, 101 and 102 select online, away and hidden, and any other
	 * value selects offline. setupPopup must have assigned the check-mark fields first.
	 */
	final void updateStatusCheckmarks(int selected) {
		if (100 == selected) {
			onlineCheck.setVisibility(View.VISIBLE);
			awayCheck.setVisibility(View.INVISIBLE);
			hiddenCheck.setVisibility(View.INVISIBLE);
			offlineCheck.setVisibility(View.INVISIBLE);
		} else if (101 == selected) {
			onlineCheck.setVisibility(View.INVISIBLE);
			awayCheck.setVisibility(View.VISIBLE);
			hiddenCheck.setVisibility(View.INVISIBLE);
			offlineCheck.setVisibility(View.INVISIBLE);
		} else if (102 == selected) {
			onlineCheck.setVisibility(View.INVISIBLE);
			awayCheck.setVisibility(View.INVISIBLE);
			hiddenCheck.setVisibility(View.VISIBLE);
			offlineCheck.setVisibility(View.INVISIBLE);
		} else {
			onlineCheck.setVisibility(View.INVISIBLE);
			awayCheck.setVisibility(View.INVISIBLE);
			hiddenCheck.setVisibility(View.INVISIBLE);
			offlineCheck.setVisibility(View.VISIBLE);
		}
	}

	/** 展示天气弹出方式。 */
	final void showWeatherPopup() {
		// Each call gets a new popup from cityPicker and overwrites weatherPopup.
		weatherPopup = cityPicker.createPopup(this);
		boolean dropLeft = DialogUtils.shouldDropLeft(this);
		if (!weatherPopup.isShowing()) {
			if (dropLeft) {
				int[] xy = new int[2];
				weatherLayout.findViewById(R.id.weatherImg).getLocationInWindow(xy);
				// When dropping left, the popup moves 210dp to the left of the anchor. For
				// example, at density 1.5, 210dp is 315px, so the x offset is 5 - 315 = -310.
				int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources()
						.getDisplayMetrics());
				weatherPopup.showAsDropDown(weatherLayout, 5 - offset, 5);
			} else {
				weatherPopup.showAsDropDown(weatherLayout, 5, 5);
			}
		}
	}

	/** 天气查询地址 */
	public static final String WEATHER_URL = "http://weather.example/cgi/weather/wth/weather.do?retype=1&t=";

	/** 加载当前cityName定位城市的天气信息 */
	public void loadWeather(String cityName) {
		// With a null or empty city, the request carries no city, its reply goes to
		// LocatedWeatherHandler, and WeatherTaskListener is attached. Otherwise the city is shown
		// at once, appended as &city=, and its reply goes to CityWeatherHandler with no listener.
		if (cityName == null || "".equals(cityName)) {
			// System.currentTimeMillis() appended as t gives each request its own URL, for example
			// t=1000 and then t=1002.
			HttpTasks.create(new WeatherTaskListener(this), WEATHER_URL + System.currentTimeMillis(),
					ImManager.getHttpContext(), new LocatedWeatherHandler(this)).execute();
		} else {
			cityText.setText(cityName);
			HttpTasks.create(null, WEATHER_URL + System.currentTimeMillis() + "&city=" + cityName,
					ImManager.getHttpContext(), new CityWeatherHandler(this)).execute();
		}
	}

	/** 点击头像处理事件 */
	final void onAvatarClick() {
		// Only LOGIN and UNLOGIN act; in any other loginState the tap does nothing.
		if (BaseDesktopApplication.loginState == BaseDesktopApplication.LoginState.LOGIN) {
			LinearLayout popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_widget_popup, null);
			setupPopup(popup);
			// The signature is sent when this field loses focus or when an ACTION_DOWN reaches the
			// popup root. Both paths then hide the keyboard using the window token of the imeql
			// view.
			final QQEditText sigText = (QQEditText) popup.findViewById(R.id.user_widget_pop_sig);
			sigText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						try {
							IMClient.getInstance().setSignature(sigText.getText().toString());
						} catch (ImException e) {
							ErrorNotifier.show(v, e);
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(findViewById(R.id.imeql).getWindowToken(), 0);
					}
				}

			});
			sigText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
				public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
					// Done and Send only hide the keyboard; returning false lets the default
					// editor action still run.
					if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_SEND == actionId) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(findViewById(R.id.imeql).getWindowToken(), 0);
					}
					return false;
				}

			});
			
			sigText.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// The field takes focus and asks for the keyboard only when it is not already
					// focused; returning false keeps normal touch handling such as cursor
					// placement.
					if (!v.isFocused()) {
						v.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
					}
					return false;
				}
			});

			popup.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// An ACTION_DOWN that reaches the popup root sends the current signature and
					// hides the keyboard. Returning false leaves the event unconsumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							IMClient.getInstance().setSignature(sigText.getText().toString());
						} catch (ImException e) {
							ErrorNotifier.show(v, e);
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(findViewById(R.id.imeql).getWindowToken(), 0);
						return false;
					}
					return false;
				}

			});
			// Built with no explicit size; setWindowLayoutMode below makes it wrap its content.
			statusPopup = new PopupWindow(popup);
			// A non-null background lets the popup close on an outside touch or BACK.
			statusPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			statusPopup.setAnimationStyle(0);
			statusPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable so that the signature field can take keyboard input and the flipper
			// receives BACK.
			statusPopup.setFocusable(true);
			statusPopup.setOutsideTouchable(true);
			statusPopup.showAsDropDown(avatar, 5, 5);
		} else if (BaseDesktopApplication.loginState == BaseDesktopApplication.LoginState.UNLOGIN) {
			try {
				// 进行登录
				reportAction((short) 1);
				IMClient.getInstance().login();
			} catch (ImException e) {
				Log.error(TAG, e);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes both IMClient listeners registered in onCreate so they no longer reach this
		// activity once it is destroyed.
		IMClient.getInstance().removeEventListener(loginStateListener);
		IMClient.getInstance().removeBuddyDataListener(buddyDataListener);
		super.onDestroy();
	}

	/**
	 * 用{@link BaseDesktopApplication#loginState}来刷新登陆状态
	 */
	public void refreshLoginState() {
		// Only LOGIN and UNLOGIN change the views; any other state leaves them as they are.
		if (BaseDesktopApplication.loginState == BaseDesktopApplication.LoginState.LOGIN) {
			nickText.setVisibility(View.VISIBLE);
			signatureText.setVisibility(View.VISIBLE);
			nickText.setText(ImManager.getSelfInfo().getShowName());
			signatureText.setText(ImManager.getSelfInfo().getSignature());
			FaceDrawable faceDrawable = FaceManager.getInstance().getSelfFace();
			faceDrawable.setOnlineStatus(IMClient.getInstance().getImStatus());

			// When logged in, the avatar is fixed at 40 by 40 pixels, since LayoutParams take
			// pixels, with margins 10, 4, 4 and 10. When logged out, it wraps the unloginface
			// image with the same margins.
			android.widget.LinearLayout.LayoutParams l = new android.widget.LinearLayout.LayoutParams(40, 40);
			l.leftMargin = 10;
			l.bottomMargin = 4;
			l.topMargin = 4;
			l.rightMargin = 10;
			avatar.setLayoutParams(l);
			avatar.setImageDrawable(faceDrawable);
			avatar.invalidate();

		} else if (BaseDesktopApplication.loginState == BaseDesktopApplication.LoginState.UNLOGIN) {
			// Logging out closes an open status popup, whose contents describe the logged-in
			// account.
			if (statusPopup != null && statusPopup.isShowing()) {
				statusPopup.dismiss();
			}
			signatureText.setText("");
			nickText.setText("");
			nickText.setVisibility(View.GONE);
			signatureText.setVisibility(View.GONE);
			android.widget.LinearLayout.LayoutParams l = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			l.leftMargin = 10;
			l.bottomMargin = 4;
			l.topMargin = 4;
			l.rightMargin = 10;
			avatar.setLayoutParams(l);
			avatar.setImageResource(R.drawable.unloginface);
			avatar.invalidate();
		}

	}

	/** 退出应用程序主程序 */
	public void exitApp() {
		// finish() runs in every case, but the process is ended only when desktopHost is null or
		// not attached. Any Throwable from the kill calls is logged, and System.exit(9) in finally
		// still runs.
		finish();
		if (desktopHost == null || !desktopHost.isAttached()) {
			try {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(getPackageName());
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Throwable e) {
				Log.e("DeviceAdapter", "exit error", e);
			} finally {
				System.exit(9);
			}
		}
	}

	@Override
	public void onWidgetConfigurationChanged(Configuration newConfig) {
		// cityPicker exists from onCreate onward, but statusPopup is null until the avatar popup
		// has been opened once, hence the null check.
		if (cityPicker.isShowing()) {
			cityPicker.dismiss();
		}
		if (statusPopup != null && statusPopup.isShowing()) {
			statusPopup.dismiss();
		}
	}

}
