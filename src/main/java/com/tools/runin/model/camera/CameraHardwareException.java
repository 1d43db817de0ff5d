/*
 * Checked exception that carries a lower-level camera failure as its cause.
 */
package com.tools.runin.model.camera;

public class CameraHardwareException extends Exception {
	public CameraHardwareException(Throwable throwable) {
		super(throwable);
	}
}
