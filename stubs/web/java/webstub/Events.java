/*
 * Web stand-in, matches, lobbies, teams and leagues: backend methods, the zh.dotabuff.com team pages and tournament pages.
 */
package webstub;

final class Events {

	static void register(WebStub s) {
	}
}
