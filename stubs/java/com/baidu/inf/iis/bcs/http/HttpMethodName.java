// Stand-in for the BCS SDK's HTTP method names.
package com.baidu.inf.iis.bcs.http;

public enum HttpMethodName {
	GET
}
