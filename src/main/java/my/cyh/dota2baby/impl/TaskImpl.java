/*
 * Single-method callback that reports a task's string value to its implementer.
 */
package my.cyh.dota2baby.impl;

public interface TaskImpl {
	void onTaskResult(String value);
}
