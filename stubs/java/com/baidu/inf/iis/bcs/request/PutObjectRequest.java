// Stand-in for the BCS SDK's upload request: a file to store under bucket and object.
package com.baidu.inf.iis.bcs.request;

import java.io.File;

public class PutObjectRequest {

	private final String bucket;
	private final String object;
	private final File file;

	public PutObjectRequest(String bucket, String object, File file) {
		this.bucket = bucket;
		this.object = object;
		this.file = file;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}

	public File getFile() {
		return file;
	}
}
