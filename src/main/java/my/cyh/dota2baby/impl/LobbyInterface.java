/*
 * Two callbacks: one signals with no data, the other passes a statistics text.
 */
package my.cyh.dota2baby.impl;

public interface LobbyInterface {
	public void resultFromInfo();
	public void resultFromStatistics(String text);
}
