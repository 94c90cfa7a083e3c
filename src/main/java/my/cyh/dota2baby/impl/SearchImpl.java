/*
 * Single-method callback that delivers a search result string to its implementer.
 */
package my.cyh.dota2baby.impl;

public interface SearchImpl {
	void onSearch(String result);
}
