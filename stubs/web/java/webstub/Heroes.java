/*
 * Web stand-in, heroes, items, abilities and guides: backend methods.
 */
package webstub;

final class Heroes {

	static void register(WebStub s) {
	}
}
