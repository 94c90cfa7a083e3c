/*
 * Web stand-in, forum threads and posts: backend methods.
 */
package webstub;

final class Forum {

	static void register(WebStub s) {
	}
}
