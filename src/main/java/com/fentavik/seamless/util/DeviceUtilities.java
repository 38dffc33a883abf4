package com.fentavik.seamless.util;

import com.fentavik.seamless.model.Device;

/**
 * Holds the shared, lazily created device instance.
 */
public class DeviceUtilities
{
	/**
	 * Created on first use without locking, so two threads racing on the first call can each build
	 * a separate Device.
	 */
	private static Device currentDevice = null;
	
	public static Device getCurrentDevice()
	{
		if (currentDevice == null )
		{
			currentDevice = new Device();
		}
		
		return currentDevice;
	}
	
}
