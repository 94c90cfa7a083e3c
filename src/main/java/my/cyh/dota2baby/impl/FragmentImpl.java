/*
 * Single-method callback that passes a string result through onFragment to its implementer.
 */
package my.cyh.dota2baby.impl;

public interface FragmentImpl {
	void onFragment(String result);
}
