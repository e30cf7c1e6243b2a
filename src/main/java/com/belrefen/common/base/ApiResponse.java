package com.belrefen.common.base;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrefen.util.http.RequestContext;
import com.belrefen.util.http.RequestThread;

/**
 * common api parser.
 */
public abstract class ApiResponse extends RequestThread {

	/**
	 * type mask
	 */
	public static final short TYPE_MASK = 0X7000;
	/**
	 * code mask
	 */
	public static final short CODE_MASK = 0XFFF;
	/**
	 * success
	 */
	public static final short TYPE_SUCCESS = 0X0;
	/**
	 * network error
	 */
	public static final short TYPE_NET_ERROR = 0X1000;
	/**
	 * server error type
	 */
	public static final short TYPE_SERVER_ERROR = 0X2000;
	/**
	 * user auth error
	 */
	public static final short TYPE_AUTH_ERROR = 0X3000;
	/**
	 * data parse error
	 */
	public static final short TYPE_DATA_ERROR = 0X4000;

	/**
	 * status key in the api
	 */
	protected static final String KEY_STATUS = "status";
	/**
	 * data key in the api
	 */
	protected static final String KEY_DATA = "data";
	/**
	 * message key in the api
	 */
	protected static final String KEY_RET = "ret";

	/**
	 * status code in the api
	 */
	public int code;
	/**
	 * return message in the api
	 */
	public String message;

	/**
	 * Result type of the last parse. It is ORed into requestCode's upper bits.
	 */
	private short status = TYPE_SUCCESS;

	/**
	 * @param requestCode request code, must not be greater than {@link #CODE_MASK}
	 */
	public ApiResponse(RequestContext ctx, short requestCode) {
		super(ctx, requestCode);
		// The low 12 bits hold the request code and bits 12 to 14 hold the type, so a larger code
		// would collide with the type. For example, 0x005 with TYPE_AUTH_ERROR gives 0x3005.
		if (requestCode > CODE_MASK) {
			throw new IllegalArgumentException("The code cannot be greater than " + CODE_MASK);
		}
	}

	@Override
	protected final void onBytes(byte[] bytes) throws Exception {
	}

	@Override
	protected final void onText(String text) throws Exception {
		if (TextUtils.isEmpty(text)) {
			status = TYPE_DATA_ERROR;
		}
		JSONObject json = null;
		try {
			// Unparseable text leaves json null, and the result becomes TYPE_DATA_ERROR.
			json = new JSONObject(text);
		} catch (JSONException e) {
			status = TYPE_DATA_ERROR;
		}
		// Key names go through this map so subclasses can rename the status, ret and data fields.
		Map<String, String> keyMap = keyNames();
		if (json != null) {
			code = json.optInt(keyMap.get(KEY_STATUS));
			message = json.optString(keyMap.get(KEY_RET));
			// Status codes missing from the map become TYPE_NET_ERROR. Only codes mapped to
			// TYPE_SUCCESS reach parseData. For example, 101 gives TYPE_AUTH_ERROR.
			status = (short) statusTypes().get(code, TYPE_NET_ERROR);
			if (status == TYPE_SUCCESS) {
				String dataStr = json.optString(keyMap.get(KEY_DATA));
				parseData(dataStr);
			}
		} else {
			status = TYPE_DATA_ERROR;
		}
		// Callers split the combined value again with getCode and getType.
		requestCode |= status;
	}

	/**
	 * an unreachable server or a failed read is reported as {@link #TYPE_DATA_ERROR}, the
	 * network-error type the callers check
	 */
	@Override
	protected void onError(Exception e) {
		status = TYPE_DATA_ERROR;
		requestCode |= status;
	}

	/**
	 * 这里暂时先支持三个键值的变更 {@link #KEY_DATA} {@link #KEY_STATUS}{@link #KEY_RET}<br>
	 * 如果还需要其他的变动的话请重写改方法 请不要修改 super.keyNames()所放回的内容
	 *
	 * @return 各字段在接口中对应的键名
	 */
	protected Map<String, String> keyNames() {
		// Identity mapping: each logical key uses the same name in the response.
		Map<String, String> map = new ArrayMap<>();
		map.put(KEY_RET, KEY_RET);
		map.put(KEY_STATUS, KEY_STATUS);
		map.put(KEY_DATA, KEY_DATA);
		return map;
	}

	/**
	 * constant mapper
	 *
	 * @return the type mapper.
	 */
	protected SparseIntArray statusTypes() {
        final SparseIntArray map = new SparseIntArray();
		map.put(100, TYPE_SUCCESS);
        map.put(200, TYPE_SUCCESS);
        map.put(3500, TYPE_SUCCESS);
        map.put(101, TYPE_AUTH_ERROR);
        map.put(104, TYPE_SERVER_ERROR);
        map.put(105, TYPE_SERVER_ERROR);
        map.put(999, TYPE_SERVER_ERROR);
        return map;
	}

	/**
	 * @param data the short.
	 */
	public static final short getCode(short data) {
		// For example, 0x3005 gives code 0x005, and getType gives 0x3000.
		return (short) (data & CODE_MASK);
	}

	/**
	 * @param data the short.
	 */
	public static final short getType(short data) {
		return (short) (data & TYPE_MASK);

	}

	/**
	 * parse the data json.
	 */
	protected abstract void parseData(String data) throws Exception;

}
