/*
 * Holds the app's shared constants: preference keys, the FFF0 service and characteristic UUIDs,
 * Handler message codes, broadcast actions, file paths and URLs, and the byte commands and replies
 * exchanged with the pen. BleManager compares whole notifications with the reply arrays through
 * Arrays.equals, so a reply array must match the pen's bytes in length as well as content.
 * Compile-time constants such as the String keys and int codes are inlined where used, while the
 * byte arrays and paths are plain static fields read at run time.
 */
package com.gn.nazapad.utils;

import com.gn.nazapad.IApplication;

public class Constants {

	public final static String PREFS_NAME = "nazasp";

	public final static String PDF_TYPE = "pdf_type";
	public final static String PDF_TYPE_USE = "pdf_type_use";
	public final static String PDF_TYPE_INTRODUCE = "pdf_type_introduce";

	public final static String NOTE_TIME = "jn_note_time";

	/** 上次同步时间 key */
	public static final String KEY_LAST_SYNC_TIME = "SP_BLE_LASTSYNCHRONIZETIME";
	/** 上次点读笔版本/电量 key */
	public static final String KEY_LAST_VERSION_POWER_LEVEL = "SP_BLE_LASTVERSIONNPOWERLEVEL";
	/** 点读笔名称/地址键 */
	public static final String KEY_DEVICE_NAME_AND_MAC = "SP_BLE_DEVICENAMEANDMAC";
	/** 使用手册PDF大小键 */
	public static final String KEY_FILESIZE_USE = "sp_filesize_use";
	/** 简介PDF大小键 */
	public static final String KEY_FILESIZE_INTRODUCE = "sp_filesize_introduce";
	/** 智能点读包大小键 */
	public static final String EXTRA_SMART_PAGE_DATE_SIZE = "intent.extra.long.ble.smart.page.date.size";
	/** APK文件下载链接地址键 */
	public static final String APK_URL = "apk.url";
	/**
	 * BleManager both parses this with UUID.fromString and compares it to UUID.toString() ignoring
	 * case, so it must stay in the full 8-4-4-4-12 form.
	 */
	public static final String SERVICE_UUID_FFF0 = "0000fff0-0000-1000-8000-00805f9b34fb"; // 服务UUID
	public static final String CHARACTERISTIC_UUID_FFE1 = "0000ffe1-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	/**
	 * Holds the same UUID as CHARACTERISTIC_UUID_FFE1.
	 */
	public static final String CHARACTERISTIC_UUID_FFE1_ALT = "0000ffe1-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID（备用）
	public static final String CHARACTERISTIC_UUID_FFF4 = "0000fff4-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	public static final String CHARACTERISTIC_UUID_FFF5 = "0000fff5-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	public static final String CHARACTERISTIC_UUID_FFF1 = "0000fff1-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	/**
	 * BleManager enables notifications on this characteristic after discovery and writes command
	 * packets to it through sendPacket and writePacket.
	 */
	public static final String CHARACTERISTIC_UUID_FFF6 = "0000fff6-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	/**
	 * sendString writes its text to this characteristic.
	 */
	public static final String CHARACTERISTIC_UUID_FFF7 = "0000fff7-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	/**
	 * Standard Bluetooth SIG characteristic UUIDs for heart rate measurement and temperature
	 * measurement.
	 */
	public static final String HEART_RATE_MEASUREMENT_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
	public static final String TEMPERATURE_MEASUREMENT_UUID = "00002a1c-0000-1000-8000-00805f9b34fb";
	public static final String CHARACTERISTIC_UUID_FFA6 = "0000ffa6-0000-1000-8000-00805f9b34fb"; // 点读笔特征UUID
	/************************************** 文件传输 ********************************************/
	public static final String SDCARD_DIR = "/sdcard/nazapad/";
	public static final String UPDATE_APK_NAME = "UPDATE.apk";
	public static final String OS_NAME = "Android";
	public static final int MSG_STATE_1 = 1;
	public static final String SERVER_URL = "http://203.0.113.10:80";
	public static final int MAX_RETRY_COUNT = 8;
	/**
	 * 2000 * 1024 = 2,048,000 bytes.
	 */
	public static final int MAX_FILE_SIZE = 2000 * 1024;
	public static final int MSG_DEVICE_FOUND = 2;
	public static final int MSG_STATE_3 = 3;
	public static final int MSG_STATE_4 = 4;
	/**
	 * Handler codes from BleManager: MSG_DEVICE_FOUND with a found BluetoothDevice in obj,
	 * MSG_CONNECTED with a Bundle of address and name, MSG_DISCONNECTED with no payload. They must
	 * stay distinct from each other and from the 101 to 105 responses.
	 */
	public static final int MSG_DISCONNECTED = 5;
	public static final int MSG_STATE_6 = 6;
	public static final int MSG_STATE_7 = 7;
	public static final int MSG_CONNECTED = 9;
	public static final int MSG_STATE_10 = 10;
	/**
	 *	已和手机对接，后续指令 
	 */
	public static final int MSG_BIND_SUCCESS = 101;

	/**
	 * BleManager posts 101 for CMD_DEVICE_ID_RESPONSE, 102 for CMD_DEVICE_ID_RESPONSE_ALT and 103
	 * to 105 for CMD_RESPONSE_13_0, _1 and _2, each only on an exact whole-notification match.
	 */
	public static final int MSG_BIND_FAIL = 102;

	public static final int MSG_UNBIND_SUCCESS = 103;

	public static final int MSG_UNBIND_FAIL = 104;

	public static final int MSG_UNBIND_NULL = 105;

	public static final int MSG_RESPONSE_106 = 106;

	public static final int MSG_RESPONSE_107 = 107;
	public static final String ACTION_UPDATE_DEVICE_LIST = "action.update.device.list";
	public static final String ACTION_CONNECTED_ONE_DEVICE = "action.connected.one.device";
	/**
	 * BleManager sends this broadcast with no extras right after saving version and battery data
	 * under KEY_LAST_VERSION_POWER_LEVEL.
	 */
	public static final String ACTION_RECEIVE_MESSAGE = "action.receive.message";
	/** 停止连接广播 */
	public static final String ACTION_STOP_CONNECT = "action.stop.connect";
	/** 蓝牙连接成功后停止搜索广播 */
	public static final String ACTION_STOP_BLESCAN = "action.stop.blescan";
	/** 点读笔智能盒数据广播 */
	public static final String ACTION_RECEIVE_SMART_PAGE_DATE = "action.receive.ble.smartpage.date";
	/** 解绑失败 */
	public static final String ACTION_UNBIND_FAIL = "action.ble.command.unbind.fail";
	/** 解绑为空 */
	public static final String ACTION_UNBIND_NULL = "action.ble.command.unbind.null";
	/** 绑定成功 */
	public static final String ACTION_BIND_SUCCESS = "action.ble.command.bind.success";
	/** 绑定失败 */
	public static final String ACTION_BIND_FAIL = "action.ble.command.bind.fail";

	/************************************** 文件路径 ********************************************/
	public static String NOTE_DIR_PATH = IApplication.getAppContext()
			.getFilesDir().getAbsolutePath() + "/nazapad/";
	/**
	 * These fields are set when the class initializes, which happens on first use of a
	 * non-constant field such as this path or a command array and calls
	 * IApplication.getAppContext(), so that context must exist before then.
	 */
	public static String USE_PDF_PATH = NOTE_DIR_PATH + "/use.pdf";
	public static String INTRODUCE_PDF_PATH = NOTE_DIR_PATH + "/introduce.pdf";
	/**
	 * Ends with an open type= parameter, so the full address needs a value appended.
	 */
	public static String ABOUT_USE_URL = "http://203.0.113.10:80/about/aboutUse?type=";
	public static String ABOUT_HAOXIE_URL = "http://203.0.113.10:80/about/aboutHaoXie?type=";
	public static String JD_SHOW_URL = "https://howshow.jd.com";
	public static String STORE_URL = "https://store.shop.example/";

	/************************************** 命令 ********************************************/
	/** 设置模式（模式0） */
	public static final byte[] CMD_SET_MODE_0 = new byte[] { (byte) 0xA5, 0x11,
			0x01, 0x00, 0x00, (byte) 0xB7 };
	/** 设置模式（模式1） */
	public static final byte[] CMD_SET_MODE_1 = new byte[] { (byte) 0xA5, 0x11,
			0x01, 0x01, 0x00, (byte) 0xB8 };
	/** 查询同步位 */
	public static final byte[] CMD_QUERY_SYNC = new byte[] { (byte) 0xA5, 0x14,
			0x00, 0x00, (byte) 0xB9 };
	/** 查询版本号 */
	public static final byte[] CMD_QUERY_VERSION = new byte[] { (byte) 0xA5,
			0x13, 0x00, 0x00, (byte) 0xB8 };
	/** 智能点读包ACK响应 */
	public static final byte[] CMD_SMART_PAGE_ACK = new byte[] { (byte) 0xA5,
			0x19, 0x01, (byte) 0xAA, 0x00, 0x69 };
	/** 状态查询 */
	public static final byte[] CMD_STATUS_QUERY = new byte[] { (byte) 0xA5,
			0x19, 0x01, 0x00, 0x00, (byte) 0xBF };
	/** 数据同步 */
	public static final byte[] CMD_SYNC_DATA = new byte[] { (byte) 0xA5, 0x1A,
			0x01, 0x1A, 0x00, (byte) 0xDA };
	/** 已和手机对接，后续指令响应 1（绑定） */
	public static final byte[] CMD_DEVICE_ID_RESPONSE = new byte[] {
			(byte) 0xA5, 0x0E, 0x01, 0x00, 0x00, (byte) 0xB4 };
	/** 已和手机对接，后续指令响应（备用） */
	public static final byte[] CMD_DEVICE_ID_RESPONSE_ALT = new byte[] {
			(byte) 0xA5, 0x0E, 0x01, 0x01, 0x00, (byte) 0xB5 };
	/** 13号消息响应 00 */
	public static final byte[] CMD_RESPONSE_13_0 = new byte[] { (byte) 0xA5,
			0x0D, 0x01, 0x00, 0x00, (byte) 0xB3 };
	/** 13号消息响应 01 */
	public static final byte[] CMD_RESPONSE_13_1 = new byte[] { (byte) 0xA5,
			0x0D, 0x01, 0x01, 0x00, (byte) 0xB4 };
	/** 13号消息响应 02 */
	public static final byte[] CMD_RESPONSE_13_2 = new byte[] { (byte) 0xA5,
			0x0D, 0x01, 0x02, 0x00, (byte) 0xB5 };

}
