/*
 * decrypt ignores both its data and key arguments and has only an exception path, which callers
 * must catch as GeneralSecurityException.
 */
package my.cyh.dota2baby.utils.encoder;

import java.security.GeneralSecurityException;

/**
 * DES 解密. 应用的离线数据 (assets data/*.txt) 是加密隐藏的, 本项目不还原它, 也不提供可用的解密:
 * decrypt 总是失败, InitializationTask 因此返回 false, 英雄、物品、技能改由服务器获取.
 */
public class DesUtil {

	public String decrypt(String data, String key) throws GeneralSecurityException {
		throw new GeneralSecurityException("离线数据不可解密");
	}
}
