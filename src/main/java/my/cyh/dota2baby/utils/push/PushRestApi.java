package my.cyh.dota2baby.utils.push;

/**
 * 百度推送的应用参数
 */
public class PushRestApi {
	/** 推送服务的 API Key (不是密钥, 只标明本应用) */
	public static String mApiKey = "dota2baby_push_api_key";
}
