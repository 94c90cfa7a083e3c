// Stand-in for the BCS SDK's sign condition of a generated URL: an empty condition, and the
// storage stand-in serves objects unsigned.
package com.baidu.inf.iis.bcs.auth;

public class BCSSignCondition {
}
