/*
 * Web stand-in, match history and inventory: the dotamax.com player and match pages and the steamcommunity.com inventory.
 */
package webstub;

final class History {

	static void register(WebStub s) {
	}
}
