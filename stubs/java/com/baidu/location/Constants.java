// Stand-in for the Baidu location SDK's constants: the scan period of ScanRunnable.
package com.baidu.location;

class Constants {

	static final long scanInterval = 1000;
}
