/*
 * Callback a host activity implements to receive a string, here the action bar title.
 */
package my.cyh.dota2baby.impl;

public interface ActionbarImpl {
	public void onActionbar(String result);
}
