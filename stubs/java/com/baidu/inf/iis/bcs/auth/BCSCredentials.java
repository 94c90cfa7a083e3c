// Stand-in for the Baidu cloud storage (BCS) SDK's credentials: the storage stand-in asks for no
// signature, so the keys are only kept.
package com.baidu.inf.iis.bcs.auth;

public class BCSCredentials {

	private final String accessKey;
	private final String secretKey;

	public BCSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
