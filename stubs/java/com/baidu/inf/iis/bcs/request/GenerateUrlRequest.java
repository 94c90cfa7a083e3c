// Stand-in for the BCS SDK's request for an object's URL.
package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.auth.BCSSignCondition;
import com.baidu.inf.iis.bcs.http.HttpMethodName;

public class GenerateUrlRequest {

	private final HttpMethodName method;
	private final String bucket;
	private final String object;
	private BCSSignCondition signCondition;

	public GenerateUrlRequest(HttpMethodName method, String bucket, String object) {
		this.method = method;
		this.bucket = bucket;
		this.object = object;
	}

	public void setBcsSignCondition(BCSSignCondition signCondition) {
		this.signCondition = signCondition;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}
}
