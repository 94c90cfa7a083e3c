/*
 * Single-method callback that hands one string result to whatever implements it.
 */
package my.cyh.dota2baby.impl;

public interface DialogImpl {
	void onDialog(String result);
}
