/*
 * Callbacks that report component updates, loop ticks and results by view id.
 */
package com.tools.runin.model.factory;

public interface ModelListener {
	public void notifyUpdate(Integer id);

	public void notifyLoop(Integer id);

	public void notifyTestResult(Integer id, boolean result);

	public void notifyStopAllComponent();

}
