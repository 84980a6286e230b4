/*
 * Settings screen that opens the mode, Bluetooth pairing, about and personal center screens, and
 * shows the last stored version string. When its view is created, it registers a broadcast
 * receiver that redraws the version on a received-message broadcast. It also creates an upgrade
 * handler and registers that handler's receivers. onDestroy unregisters both, so it relies on
 * onCreateView having run first. Each resume asks the Bluetooth manager for a sync packet when
 * Bluetooth is on, then redraws the version from preferences, and the received-message broadcast
 * can redraw it again later.
 */
package com.gn.nazapad.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.view.PersonalCenterActivity;
import com.gn.nazapad.helper.BackPressHandler;
import com.gn.nazapad.helper.ExitConfirmHelper;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.PrefUtils;
import com.garsazo.lib.upgrade.UpGradeMcuHandler;
import com.garsazo.lib.upgrade.UpgradeStatusListener;

/**
 * 设置界面
 */
public class SettingFragment extends Fragment implements View.OnClickListener, BackPressHandler {
	static {
		// Runs once when the class is initialized, before any instance exists; if the library is
		// not packaged, loading throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("upgrademcu");// 加载动态库
	}
	private Context context;
	private UpGradeMcuHandler upgradeHandler;
	private TextView versionText;
	private BroadcastReceiver receiver;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setting, container,false);

		bindClicks(view);
		// Kept in a field because onClick and onDestroy use it to start activities and to
		// unregister the receiver.
		context = getContext();

		versionText = (TextView) view.findViewById(R.id.version);
		view.findViewById(R.id.rl_bleversion).setOnClickListener(this);// 蓝牙版本号
		// Only the received-message action does anything; a stop-connect broadcast reaches the
		// receiver and changes nothing.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Constants.ACTION_STOP_CONNECT)) {
				} else {
					if (action.equals(Constants.ACTION_RECEIVE_MESSAGE)) {
						showVersion();
					}
				}

			}
		};
		// One receiver object is registered under two filters, so it gets both actions, and the
		// single unregisterReceiver call in onDestroy removes both registrations.
		context.registerReceiver(receiver, new IntentFilter(Constants.ACTION_RECEIVE_MESSAGE));
		context.registerReceiver(receiver, new IntentFilter(Constants.ACTION_STOP_CONNECT));
		initUpgrade();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A Bluetooth failure is only printed, so the stored version below is still shown.
		try {
			if (BleManager.getInstance().isBluetoothEnabled()) {
				BleManager.getInstance().sendPacket(Constants.CMD_QUERY_SYNC);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showVersion();
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one screen; the Bluetooth version row opens the personal center
		// screen.
		switch (v.getId()) {
		case R.id.rl_mode:// 选择模式
			startActivity(new Intent(context, ActivityMode.class));
			break;
		case R.id.rl_ble:// 匹配蓝牙设备
			startActivity(new Intent(context, BleActivity.class));
			break;
		case R.id.rl_aboutus:// 关于我们
			startActivity(new Intent(context, ActivityAboutus.class));
			break;
			
		case R.id.rl_bleversion:// 蓝牙版本号
			startActivity(new Intent(context, PersonalCenterActivity.class));
			break;

		default:
			break;
		}
		
		
	}

	@Override
	public boolean handleBackPress() {
		return ExitConfirmHelper.handle(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both calls undo registrations made in onCreateView and initUpgrade, so those must have
		// run on this instance.
		context.unregisterReceiver(receiver);
		upgradeHandler.unregisterReceivers();
	}

	/**
	 * - 初始化升级
	 */
	private void initUpgrade() {
		// Every listener callback is empty, so this fragment reacts to no upgrade event.
		upgradeHandler = new UpGradeMcuHandler(getActivity(), new UpgradeStatusListener() {

			@Override
			public void onCommand(String command) {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onStatusChanged(String status) {
			}
		});
		upgradeHandler.registerReceivers();
	}

	private void bindClicks(View view) {
		view.findViewById(R.id.rl_mode).setOnClickListener(this);
		view.findViewById(R.id.rl_ble).setOnClickListener(this);
		view.findViewById(R.id.rl_aboutus).setOnClickListener(this);
	}

	private void showVersion() {
		// A null default means nothing is written when no version is stored, and the current text
		// stays. Example: "V1.2#80" shows "V1.2", and a string without '#' is shown whole.
		String version = PrefUtils.getString(Constants.KEY_LAST_VERSION_POWER_LEVEL, null);
		if (version != null) {
			// 只显示 # 前的第一段
			versionText.setText(version.split("#")[0]);
		}
	}

}
